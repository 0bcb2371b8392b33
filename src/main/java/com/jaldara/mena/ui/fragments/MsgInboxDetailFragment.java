/*
 * Shows one inbox message at a time in a WebView and lets the user page through the list. The host
 * intent gives the message count and starting position. requestMessage takes the id at the current
 * position from InboxManager and marks it shown, while the fragment listens on EventBus channels
 * 10 and 2. A detail event stores the response and posts to DetailHandler, which loads its URL. An
 * error event shows a dialog and either closes the screen or restores the previous position. Page
 * links can redeem a coupon or close the screen with a reload flag.
 */
package com.jaldara.mena.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldara.mena.R;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.MessageDetailClientResponse;
import com.jaldara.mena.ui.MsgInboxDetailActivity;
import com.jaldara.mena.ui.components.SBProgressIndicator;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import java.lang.ref.WeakReference;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.Encryptor;
import app.util.InboxManager;
import app.util.LoyaltyCardDao;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.ObserverList;
import app.util.StringUtil;

/**
 * Message Inbox Fragment is display details of message into webview And Load Message details in
 * WebView
 */
public class MsgInboxDetailFragment extends Fragment implements EventHandler,
    View.OnClickListener {
  private View rootView;

  private MessageDetailClientResponse messageDetail;
  private MsgInboxDetailActivity activity;
  private WebView webView;
  private WebSettings webSettings;
  private Message message;
  private DetailHandler handler;
  /**
   * Static so DetailHandler can reach it; setupWebView reassigns it for each new view.
   */
  private static SBProgressIndicator progressIndicator;
  private ObserverList channel;
  private long messageId;
  /**
   * The paging methods keep currentPosition between 0 and totalMessages minus 1; previousPosition
   * is restored when a paged request fails.
   */
  private int totalMessages, currentPosition, previousPosition;
  /**
   * True only for the first request from onCreateView, so an error then closes the screen instead
   * of leaving it empty.
   */
  private boolean closeOnError;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // activity is already set because onAttach precedes onCreate; the handler binds to the calling
    // thread's looper, here the main thread.
    handler = new DetailHandler(activity);
    Intent intent = activity.getIntent();
    if (intent != null) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        // Missing extras leave both at 0, and then neither paging direction moves.
        totalMessages = extras.getInt("total_msg");
        currentPosition = extras.getInt("current_msg");
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.screen_sb_inbox_detailsui, container, false);
    setupWebView();
    requestMessage(true);
    return rootView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = (MsgInboxDetailActivity) getActivity();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    unregisterListeners();
  }

  @Override
  public void onResume() {
    super.onResume();
    activity.updateToolbarButtons(515);
    activity.setPageIndicator(currentPosition, totalMessages);
  }

  private void requestMessage(boolean canClose) {
    closeOnError = canClose;
    messageId = InboxManager.getInstance().getMessageIdAt(currentPosition);
    InboxManager.getInstance().markShown(messageId);
  }

  @Override
  public int eventNotify(int notificationId, Object dataObject) {
    // Every event first posts a hide-loading message, whatever its id.
    hideLoading();
    // Returns 2 for the ids handled below and 3 for any other.
    int result = 3;
    switch (notificationId) {
      case 10:
        result = 2;
        messageDetail = (MessageDetailClientResponse) dataObject;
        // Posts the load rather than calling loadDetailUrl, so the WebView is used on the
        // handler's thread.
        scheduleDetailLoad();
        break;
      case 13:
        result = 2;
        Operation operation = (Operation) dataObject;
        if (operation == null) {
          break;
        }
        int[] buttons = new int[] {R.string.dialog_button_ok};
        AppHelper.showDialog(activity, operation.getErrorTitle(),
            operation.getError(),
            buttons, 7, true);
        if (closeOnError) {
          activity.finish();
        } else {
          // Example: paging from 2 to 3 and failing puts the position back to 2 and redraws the
          // indicator, while the WebView keeps the old page.
          currentPosition = previousPosition;
          activity.setPageIndicator(currentPosition, totalMessages);
        }
        break;
      case 1000:
        result = 2;
        int event_server = (Integer) dataObject;
        switch (event_server) {
          default:
        }
        break;
    }

    return result;
  }

  public void registerListeners() {
    // Called from setupWebView, so each new view registers again; onDetach removes the fragment
    // from both channels.
    channel = EventBus.getInstance().getOrCreate(10);
    channel.addObserver(this, 500);
    channel = EventBus.getInstance().getOrCreate(2);
    channel.addObserver(this, 500);
  }

  public void unregisterListeners() {
    channel = EventBus.getInstance().getOrCreate(10);
    channel.removeObserver(this);
    channel = EventBus.getInstance().getOrCreate(2);
    channel.removeObserver(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_prev:
        showPreviousMessage();
        break;
      case R.id.btn_next:
        showNextMessage();
        break;
    }
  }

  public void showPreviousMessage() {
    // At position 0 nothing happens.
    if (currentPosition > 0) {
      previousPosition = currentPosition;
      currentPosition--;
      showLoading();
      requestMessage(false);
      activity.setPageIndicator(currentPosition, totalMessages);
    }
  }

  public void showNextMessage() {
    // Example: with 5 messages, position 4 does nothing, while position 3 moves to 4, remembers 3
    // for error recovery and shows the loader.
    if (currentPosition < (totalMessages - 1)) {
      previousPosition = currentPosition;
      currentPosition++;
      showLoading();
      requestMessage(false);
      activity.setPageIndicator(currentPosition, totalMessages);
    }
  }

  private void showLoading() {
    message = Message.obtain(handler, 0);
    message.what = 1;
    message.sendToTarget();
  }

  private void hideLoading() {
    message = Message.obtain(handler, 0);
    message.what = 2;
    message.sendToTarget();
  }

  /**
   * Code 1 shows and code 2 hides the static indicator, code 3 loads the current detail URL, and
   * other codes are ignored.
   */
  class DetailHandler extends Handler {
    private final WeakReference<MsgInboxDetailActivity> activityRef;

    public DetailHandler(MsgInboxDetailActivity activity) {
      activityRef = new WeakReference<MsgInboxDetailActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      MsgInboxDetailActivity activity = activityRef.get();
      switch (msg.what) {
        case 1:
          progressIndicator.setVisibility(View.VISIBLE);
          break;
        case 2:
          progressIndicator.setVisibility(View.GONE);
          break;
        case 3:
          loadDetailUrl();
          break;
      }
    }
  }

  /**
   * Setup Web view
   */
  private void setupWebView() {
    // Assigned before showLoading because the handler reads this static field when the message is
    // processed.
    progressIndicator = (SBProgressIndicator) rootView.findViewById(R.id.progress_layout);
    showLoading();
    webView = (WebView) rootView.findViewById(R.id.msg_details_web_view);
    webSettings = webView.getSettings();
    webSettings.setDomStorageEnabled(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDefaultFontSize(20);
    // Message pages are always fetched again instead of served from the WebView cache.
    webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    webView.setWebViewClient(new DetailWebViewClient());
    registerListeners();

  }

  class DetailWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      hideLoading();
      super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      showLoading();
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning true stops the WebView from loading the link; the redeem link must equal the
      // string resource exactly.
      if (url.equals(getString(R.string.redeem_coupon_url))) {
        AppLogger.log(Log.DEBUG, "url clicked in Webview= " + url);
        redeemCoupon();
        return true;
      } else if (url
          .equals("reload://captureFromInboxDetail")) {
        AppLogger.log(Log.DEBUG, "reload button clicked in Webview= " + url);
        Intent intent = new Intent();
        intent.putExtra("RELOAD_BUTTON_CLICKED_IN_WEBVIEW", true);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        return true;
      }
      return false;
    }
  }

  /**
   * Redeem coupon Display dialog fragmnet for activity
   * 
   */
  private void redeemCoupon() {
    // Redeeming needs a stored loyalty card with a number and a loaded message with a coupon
    // serial; otherwise an alert with dialog id 16 appears.
    GetCardDetailClient card = LoyaltyCardDao.getLoyaltyCard();
    int[] buttons = new int[] {R.string.dialog_button_ok};
    if (card != null && !StringUtil.isNullOrEmpty(card.getCardNumber())) {
      if (messageDetail != null
          && !StringUtil.isNullOrEmpty(messageDetail.getCouponSerialNumber())) {
        String couponNum = messageDetail.getCouponSerialNumber();
        // The serial is encrypted before it goes to DialogBackgroundActivity with dialog type 11.
        String encrypted = Encryptor.getInstance().encrypt(couponNum);
        Intent intent = new Intent(activity, DialogBackgroundActivity.class);
        intent.putExtra("dialog_type", 11);
        intent.putExtra("redeem_coupon", encrypted);
        startActivity(intent);
      } else {
        AppHelper.showDialog(activity, getString(R.string.sb_alert),
            getString(R.string.inavlid_coupon),
            buttons, 16, true);
      }
    } else {
      AppHelper.showDialog(activity, getString(R.string.sb_alert),
          getString(R.string.no_card_register),
          buttons, 16, true);
    }

  }

  public void returnToList() {
    Intent result = new Intent();
    // Reports the position reached by paging back to the caller.
    result.putExtra("viewed_msg_position", currentPosition);
    activity.setResult(Activity.RESULT_OK, result);
    activity.finish();
  }

  /**
   * Load Url of message detail
   * 
   */
  public void loadDetailUrl() {
    // Does nothing until a detail response has arrived, or when its URL is null or empty.
    if (messageDetail != null) {
      String url = messageDetail.getDetailURL();
      if (!StringUtil.isNullOrEmpty(url)) {
        webView.loadUrl(url);
      }
    }
  }

  /**
   * Schedules Handler in UI to load
   */
  private void scheduleDetailLoad() {
    message = Message.obtain(handler, 0);
    message.what = 3;
    message.sendToTarget();
  }

}
