/*
 * Shows the digital terms and conditions page in a WebView inside a dialog fragment and covers
 * each page load with a progress dialog. onCreateView loads the remote address held in a string
 * resource, sets zoom, wide-viewport and scrollbar options, and installs TermsWebViewClient. That
 * client turns each page start and finish into a message with what 100 or 101, sent to
 * ProgressHandler. The handler shows or hides the single ProgressDialog built in onCreateView. The
 * static instance is set by newInstance and cleared again in onDestroy.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.components.CustomTextView;

import java.lang.ref.WeakReference;

public class DigitalTermsConditionFragment extends BaseDialogFragment {

	/**
	 * Holds the fragment most recently made by newInstance; onDestroy sets it back to null.
	 */
	private static DigitalTermsConditionFragment instance = null;
	private View rootView;
	private WebView webView;
	private WebSettings webSettings;
	private Message message;
	private Handler handler;
	private CustomTextView titleText;
	public boolean termsAccepted = false;

	ProgressDialog progressDialog = null;

	/**
	 * Builds a new fragment on each call, replacing the static instance, and keeps show_as_dialog
	 * in the arguments bundle so the flag outlives re-creation by the framework.
	 */
	public static DigitalTermsConditionFragment newInstance(boolean showAsDialog) {
		instance = new DigitalTermsConditionFragment();
		Bundle args = new Bundle();
		args.putBoolean("show_as_dialog", showAsDialog);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.digital_terms_condition, container, false);
		titleText = (CustomTextView) rootView.findViewById(R.id.title_digital_term_use);
		titleText.setText(this.getString(R.string.digitalterms_title));
		webView = (WebView) rootView.findViewById(R.id.termsWebView);
		String remoteURL = getString(R.string.digital_terms_remote);
		webView.loadUrl(remoteURL);
		webSettings = webView.getSettings();
		webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadsImagesAutomatically(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setWebViewClient(new TermsWebViewClient());
		// Message progress handler
		handler = new ProgressHandler(this);
		// One dialog serves every page load; it is only shown and hidden, never rebuilt.
		progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage (getString(R.string.msg_loading));
        
		return rootView;
	}

	/**
	 * Every page start shows the progress dialog and every finish hides it, so each navigation
	 * inside the WebView is covered, not only the first load.
	 */
	class TermsWebViewClient extends WebViewClient {

		private TermsWebViewClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgress();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgress();
			super.onPageStarted(view, url, favicon);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance != null) {
			instance = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		

	}
	
	@Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);    
    }
	
	/**
	 * Shows the dialog by posting what 100 to the handler rather than directly, so the show runs
	 * in the handler's queue after the current callback returns; the 0 given to obtain is
	 * overwritten at once.
	 */
	private void showProgress() {
        message = Message.obtain(handler, 0);
        message.what = 100;
        message.sendToTarget();
    }

    private void hideProgress() {
        message = Message.obtain(handler, 0);
        message.what = 101;
        message.sendToTarget();
    }
    
    /**
     * Holds the fragment only through a weak reference, so a message still queued after the
     * fragment is collected is ignored instead of keeping it alive.
     */
    class ProgressHandler extends Handler {

        private final WeakReference<DigitalTermsConditionFragment> fragmentRef;

        public ProgressHandler(DigitalTermsConditionFragment f) {
            this.fragmentRef = new WeakReference<DigitalTermsConditionFragment>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            DigitalTermsConditionFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            // The isShowing checks make repeats harmless: two starts in a row show the dialog
            // once, and a finish with no dialog showing does nothing.
            switch (msg.what) {
            case 100:
            	// show progress
            	if (progressDialog != null && !progressDialog.isShowing()) {
            		progressDialog.show();
            	}
                break;
            case 101:
            	// hide progress
            	if (progressDialog != null && progressDialog.isShowing()) {
           		progressDialog.hide();
            	}
                break;
            default:
                // nothing
            	break;
            }
        }
    };
}
