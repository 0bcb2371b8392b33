package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageLoader {

    private static Callback.EmptyCallback defaultOptions = new Callback.EmptyCallback() {
    };

    public interface ImageLoadListener {
        void onLoaded();
        void onFailed();
    }

    /**
     * Load Image Options, placeholder set into both error and placeholder drawable type
     * @param context context to be sent
     * @param url url to be sent
     * @param placeholder placeholder is used to display until content is ready and to display if error occured
     * @param target is a imageview
     */
    public static void loadImage(Context context, String url, int placeholder, ImageView target,
                                 final ImageLoadListener listener) {

        // Only non-empty URLs are passed through encodeSpaces. A null or empty url reaches the
        // loader unchanged.
        if(!StringUtil.isEmpty(url)) {
            url = AppUtils.encodeSpaces(url);
        }

        // listener must be non-null, because both result callbacks call it without a check.
        Picasso.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .into(target, new Callback() {
                    @Override
                    public void onSuccess() {
                        listener.onLoaded();
                    }

                    @Override
                    public void onError() {
                       listener.onFailed();
                    }
                });
    }
}
