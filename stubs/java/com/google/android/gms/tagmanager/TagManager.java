// Stand-in for com.google.android.gms.tagmanager.TagManager (Tag Manager v4): there is no network here,
// so a container always comes from the default container resource the app names (a JSON raw resource).
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class TagManager {
    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verboseLoggingEnabled;

    private TagManager(Context context) {
        this.context = context;
    }

    /** One instance per application (a new application, as in each Robolectric test, gets its own). */
    public static synchronized TagManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new TagManager(application);
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verboseLoggingEnabled = enabled;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /**
     * The result reaches the callback on the looper of the thread that sets it: a holder with the
     * default container, or a failed status when the resource is missing or not a JSON object.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(final String containerId,
                                                                       final int defaultContainerResourceId) {
        return new PendingResult<ContainerHolder>() {
            @Override
            public void setResultCallback(final ResultCallback<? super ContainerHolder> callback, long time,
                                          TimeUnit units) {
                // The time and units are ignored, and the resource is read on the calling thread
                // at each call, whereas the real pending result loads in the background and
                // reports a timeout status if the wait runs out.
                final ContainerHolder holder = loadDefaultContainer(containerId, defaultContainerResourceId);
                new Handler(Looper.myLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(holder);
                    }
                });
            }
        };
    }

    private ContainerHolder loadDefaultContainer(String containerId, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            Container container = new Container(containerId, new JSONObject(bytes.toString("UTF-8")));
            if (verboseLoggingEnabled) {
                Log.v("GoogleTagManager", "Loaded default container " + containerId);
            }
            return new DefaultContainerHolder(container, Status.RESULT_SUCCESS);
        } catch (Exception e) {
            Log.w("GoogleTagManager", "Failed to load default container " + containerId, e);
            return new DefaultContainerHolder(null, new Status(13));
        }
    }

    private static class DefaultContainerHolder implements ContainerHolder {
        private final Container container;
        private final Status status;
        private ContainerAvailableListener containerAvailableListener;

        DefaultContainerHolder(Container container, Status status) {
            this.container = container;
            this.status = status;
        }

        @Override
        public Container getContainer() {
            return container;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        /** Kept; with no network no newer container ever arrives to report. */
        @Override
        public void setContainerAvailableListener(ContainerAvailableListener listener) {
            containerAvailableListener = listener;
        }
    }
}
