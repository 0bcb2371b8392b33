/*
 * Shows one web page in a WebView with JavaScript turned on, taking its URL from the fragment
 * arguments under web_url. A progress bar shows while the first load runs and hides when any page
 * finishes. A load error shows its description in a toast, and a null or empty URL shows an error
 * text instead. shouldOverrideUrlLoading handles link taps and sends mailto and tel links to other
 * apps.
 */
package com.jaldara.mena.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.WebViewActivity;

public class WebViewFragment extends Fragment {

    /**
     * Public keys for the arguments bundle; this class reads only webUrlKey.
     */
    public static String    webUrlKey         = "web_url";
    public static String    webUrlTitleKey    = "web_url_title";
    /**
     * Host activity from onAttach, used as the Toast context.
     */
    private WebViewActivity activity;
    private View            rootView;
    private ProgressBar     progressBar;
    private String          url;

    /** For the system, which rebuilds the fragment with its saved arguments. */
    public WebViewFragment() {
    }

    /**
     * The URL is kept in the arguments, so it outlives a recreation. Null or empty shows the error
     * text instead of loading.
     */
    public WebViewFragment(String url) {
        Bundle args = new Bundle();
        args.putString(webUrlKey, url);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate, so the value holds for every view created afterward.
            url = getArguments().getString(webUrlKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        WebView webView = (WebView) rootView.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the description only; it neither hides the progress bar nor shows the
                // error text.
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page, including pages loaded through
                // shouldOverrideUrlLoading.
                WebViewFragment.this.hideProgressBar();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in every branch means the WebView never handles a URL on its own.
                // mailto opens a compose screen, tel opens the dialer (either does nothing on a
                // device without such an app), and anything else is reloaded here by loadUrl.
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        WebViewFragment.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        WebViewFragment.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    // After the dial attempt the current page reloads, which the mailto branch
                    // does not do.
                    view.reload();
                    return true;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        if (TextUtils.isEmpty(this.url)) {
            showErrorView();
        } else {
            webView.loadUrl(this.url);
            showProgressBar();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a WebViewActivity, or this cast throws.
        this.activity = (WebViewActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        // Looked up only when needed, since the error text shows only when there is no URL.
        TextView textView = (TextView) rootView.findViewById(R.id.error_text_view);
        textView.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }


}
