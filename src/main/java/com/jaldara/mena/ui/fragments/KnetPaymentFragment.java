/*
 * Shows a KNET payment page in a WebView and turns the pages it reaches into an activity result.
 * The host activity's intent extras supply the start URL, amount, payment id and flow flags, and
 * onCreateView loads the URL. PaymentWebViewClient tracks redirects in two static flags and posts
 * show and hide messages to ScreenHandler, which toggles the shared progress indicator. It also
 * compares each finished URL with the KNET URLs from ServerSettings: a success URL sets result
 * 1001 and reports the purchase, and a failure URL sets 1002 and finishes the activity.
 */
package com.jaldara.mena.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.ServerSettings;
import com.jaldara.mena.ui.KnetPaymentScreen;
import com.jaldara.mena.ui.components.SBProgressIndicator;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Currency;

import app.util.AnalyticsTracker;
import app.util.CountryCache;

/**
 * KnetPaymentFragment This fragment loads KNET payment pages into webview
 */
public class KnetPaymentFragment extends Fragment{

 

  private Message message;
  private FragmentActivity activity;
  private WebView webView;
  /**
   * Static so the static ScreenHandler can reach it; each onCreateView replaces it with the newest
   * layout's indicator.
   */
  private static SBProgressIndicator progressIndicator;
  private KnetPaymentFragment.ScreenHandler handler;
  /**
   * Shared by every instance. It is false from the moment a load starts until a finish that is not
   * part of a redirect.
   */
  static boolean pageFinishedFlag = true;
  /**
   * Set when a new URL load begins before the previous page finished; the next onPageFinished
   * clears it.
   */
  static boolean redirectFlag = false;
  private String url;
  private int amount;
  private String paymentId;
  private boolean isTopUp;
  private boolean composeGift, createCard;
 
 
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Extras come from the host activity's intent, not fragment arguments; absent keys leave the
    // fields at false, 0 or null.
    Bundle args = getActivity().getIntent().getExtras();
    url = args.getString("url");
    if(args != null){
      if(args.containsKey("amount")){
        amount = args.getInt("amount");
      }
      if(args.containsKey("isTopUp")){ //Top Up card flow
        isTopUp = args.getBoolean("isTopUp");
      }
      if(args.containsKey("paymentId")){
        paymentId = args.getString("paymentId");
      }
      
    }
    if(args.containsKey("compose_gift")){
      composeGift = args.getBoolean("compose_gift");
    }
    if(args.containsKey("create_card")){
      createCard = args.getBoolean("create_card");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.screen_knet_payment, container,false);
    progressIndicator = (SBProgressIndicator) view.findViewById(R.id.progress_layout);
    // onAttach always runs before onCreateView, so activity is already set here; the cast requires
    // the host to be a KnetPaymentScreen.
    handler = new ScreenHandler((KnetPaymentScreen) activity);
    webView = (WebView) view.findViewById(R.id.payment_web_view);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(url);
    webView.setWebViewClient(new PaymentWebViewClient());
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = getActivity();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * Notify payment result
   */
  private void onPaymentFailure() {
    activity.setResult(1002);
    activity.finish();
  }

  /**
   * The result is set before reporting, so a failure while reporting leaves it in place. The two
   * flags are checked separately, so with both set one purchase is reported twice. Example: amount
   * 5 with compose_gift sends one eGift product priced 5, quantity 1, under paymentId.
   */
  private void onPaymentSuccess(){
    activity.setResult(1001);
    String currentCurrencyCode = CountryCache.getCurrencyCode();
      if(composeGift){
        try{
          Product product = new Product().setName("DebitCardPurchase").setCategory("eGift")
              .setPrice(amount).setQuantity(1);
          ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
              .setTransactionId(paymentId);
          HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product)
              .setProductAction(productAction);
          StarbucksApplication application = (StarbucksApplication) StarbucksApplication.appContext;
          Tracker tracker = application.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
          tracker.set("&cu", currentCurrencyCode);//set Currency
          tracker.send(builder.build());
          // Currency.getInstance throws on a null or unknown code; the catch below then drops the
          // whole report for this flow.
          AnalyticsTracker.getInstance(getActivity()).trackPurchase(BigDecimal.valueOf(amount),
              Currency.getInstance(currentCurrencyCode));
        }
        catch (Exception e){
        }

      }
      if(isTopUp){
        try{
          Product product = new Product().setName("DebitCardPurchase").setCategory("TopUp")
              .setPrice(amount).setQuantity(1);
          ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
              .setTransactionId(paymentId);
          HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product)
              .setProductAction(productAction);
          StarbucksApplication application = (StarbucksApplication) StarbucksApplication.appContext;
          Tracker tracker = application.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
          tracker.set("&cu", currentCurrencyCode);//set Currency
          tracker.send(builder.build());
          AnalyticsTracker.getInstance(getActivity()).trackPurchase(BigDecimal.valueOf(amount),
              Currency.getInstance(currentCurrencyCode));
        }
        catch (Exception e){
        }
      }

  }
  
  private void showProgress(){
    // The explicit what overrides obtain's argument: 0 means show and 1 means hide in
    // ScreenHandler.
    message = Message.obtain(handler, 0);
    message.what = 0;
    message.sendToTarget();
  }
  
  private void hideProgress(){
    message = Message.obtain(handler, 0);
    message.what = 1;
    message.sendToTarget();
  }

  /**
   * Holds only a weak reference, so queued messages do not keep the screen alive; once it is gone,
   * messages are ignored.
   */
  static class ScreenHandler extends Handler {
    private final WeakReference<KnetPaymentScreen> screenRef;

    public ScreenHandler(KnetPaymentScreen screen) {
      screenRef = new WeakReference<KnetPaymentScreen>(screen);
    }

    @Override
    public void handleMessage(Message msg) {
      KnetPaymentScreen screen = screenRef.get();
      switch (msg.what) {
        case 0:
          if (screen != null) {
            progressIndicator.setVisibility(View.VISIBLE);
          }
          break;
        case 1:
          if (screen != null) {
            progressIndicator.setVisibility(View.GONE);
          }
          break;
      }
    }
  }
  
  /**
   * PaymentWebViewClient to respond the web view loading state
   */
  class PaymentWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A load starting while the previous page is unfinished counts as a redirect.
      if (pageFinishedFlag == false) {
        redirectFlag = true;
      }
      pageFinishedFlag = false;
      // The default returns false, so the WebView itself loads the URL.
      return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Example: page A starts and redirects to B before finishing. A's finish sees redirectFlag,
      // keeps pageFinishedFlag false, skips hiding and clears the flag. B's finish then sets
      // pageFinishedFlag and hides the indicator.
      if (redirectFlag != true) {
        pageFinishedFlag = true;
      }

      if (pageFinishedFlag && (redirectFlag != true)) {
        hideProgress();
      } else {
        redirectFlag = false;
      }
      ServerSettings settings=ServerSettings.getInstance();
      // Matching is by substring, so any URL containing the configured success URL counts; success
      // is tested before both failure URLs.
      if (url.contains(settings.getKnetSuccessUrl())) {
        onPaymentSuccess();
      } else if (url.contains(settings.getKnetFailureUrl())
          ||url.contains(settings.getKnetPaymentFailureUrl())) {
        onPaymentFailure();
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      // Hides the indicator after a load error; no payment result is set.
      hideProgress();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      pageFinishedFlag = false;
      showProgress();
    }

  }
}
