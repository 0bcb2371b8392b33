/*
 * Shows the signed-in pay screen for the stored loyalty card: the balance, the tail of the card
 * number, the card artwork, and buttons to scan, reload or change the card. When the host activity
 * reports fragment id 0, onResume registers on event bus channel 1 and, unless a flag says to skip
 * it, sends a USER request through WebServices. Results come back through eventNotify and
 * handleOperationResult. They write the card to the host activity or the profile store, then
 * redraw the views on the UI thread with updateBalanceViews. The flags loginRequested,
 * operationFailed and skipResumeCheck each let exactly one later onResume skip the refresh. The
 * listener is removed in onPause, in onDestroy and before the reload screen opens.
 */
package com.jaldara.mena.ui.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.GetCustomerAPIRequest;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.GetCustomerAPIResponse;
import com.jaldara.mena.response.bean.NewCardClientResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.HomeActivity;
import com.jaldara.mena.ui.QRCodeBackgroundActivity;
import com.jaldara.mena.ui.ReloadActivity;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.CountryCache;
import app.util.DeviceInfo;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.ImageLoader;
import app.util.LocaleHelper;
import app.util.LoyaltyCardDao;
import app.util.UserProfileDao;

/**
 * Fragment associated with "PAY" view.
 * 
 */
public class PayBaseFragment extends Fragment implements View.OnClickListener, EventHandler, ImageLoader.ImageLoadListener {

    /**
     * Log tag, taken at runtime from the simple class name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Formatted card amount taken when the view is created.
     */
    private String balance;
    private String currencySymbol;
    /**
     * Currency symbol and amount joined with no space; written by updateBalanceViews.
     */
    private String balanceText;
    /**
     * Plain formatted amount of the latest stored card, later compared with formattedBalance.
     */
    private String balanceString;



    private View rootView;
    private HomeActivity homeActivity;
    /**
     * Set when the QR screen is launched; the next successful USER result clears it and asks the
     * host for card details again.
     */
    private boolean awaitingQrReturn = false;
    /**
     * When true, the next qualifying onResume sends no customer request, then the flag is cleared.
     */
    private boolean skipResumeCheck = false;
    /**
     * Set on a failed operation so that the onResume after the error dialog does not request
     * again.
     */
    private boolean operationFailed = false;
    /**
     * Set when reload or change is pressed while offline, so that the onResume after the alert
     * does not refresh.
     */
    private boolean loginRequested = false;
    /**
     * Value returned by AppPrefs.setBalance for the last balance; parsed as the start value of the
     * balance animation.
     */
    private String formattedBalance;

    public PayBaseFragment() {
    }

    /**
     * Lets the creator turn off the first resume refresh, for example when card data was just
     * loaded.
     */
    public PayBaseFragment(boolean skipLoyaltyCardResume) {
        skipResumeCheck = skipLoyaltyCardResume;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logInfo(tag, "paybasefrag on create");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();     
        unregisterEventListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        AppLogger.logInfo(tag, "paybasefrag on create view");
        rootView = inflater.inflate(R.layout.pay_authenticated_view, container, false);

        // A screen-view hit is sent each time the view is created, not only once per fragment.
        StarbucksApplication application = (StarbucksApplication) getActivity().getApplication();
    	Tracker tracker = application.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
    	tracker.setScreenName("PayAuthenticatedView");
    	tracker.send(new HitBuilders.ScreenViewBuilder().build());
    	
        return rootView;
       
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.logInfo(tag, "paybasefrag on view created");
        
        currencySymbol = CountryCache.getCurrencySymbol();        
        GetCardDetailClient card = LoyaltyCardDao.getLoyaltyCard();
        if(card != null) 
        {
            balance = AppUtils.formatAmount(card.getBalance());
            // Seeds formattedBalance so that updateBalanceViews below can parse it as the old
            // balance.
            formattedBalance = AppPrefs.setBalance(balance);
        }
        
        if (card != null) {
            
            CustomTextView balanceText = (CustomTextView) rootView
                    .findViewById(R.id.barcode_view_public_balance_zone);
            
            String appLang = LocaleHelper.getCurrentLocale();
            if (balanceText != null) {
            	// In the ar-KW locale the symbol follows the amount: an amount "5.00" with symbol
            	// S shows "5.00 S", and elsewhere it shows "S 5.00".
            	if("ar-KW".equals(appLang)){
		            balanceText.setText(AppUtils.formatAmount(card.getBalance())+" "+CountryCache.getCurrencySymbol()); 
            	}else{
		            balanceText.setText(
		                    CountryCache.getCurrencySymbol() + " " + AppUtils.formatAmount(card.getBalance()));		
            	}
            }
        }
        // At creation the old and new balances are the same card's amount, so the animation runs
        // from a value to itself.
        updateBalanceViews();
    }

    /**
     * Re-reads the stored card and does nothing if there is none; otherwise it animates the
     * balance, sets the timestamp, card number, listeners and artwork, and picks the highlighted
     * button.
     */
    private void updateBalanceViews() {
        GetCardDetailClient card = LoyaltyCardDao.getLoyaltyCard(); 
        if (card != null) {
            CustomTextView balanceText = (CustomTextView) rootView
                    .findViewById(R.id.barcode_view_public_balance_zone);
            
            this.balanceText = currencySymbol + AppUtils.formatAmount(card.getBalance());
            balanceString = AppUtils.formatAmount(card.getBalance());
            // Both strings must parse as floats; for example, an old "10.00" and a new "7.50"
            // animate from 10 to 7.5 over 1.5 seconds.
            final float oldBalance = Float.parseFloat(formattedBalance);
            final float newBalance = Float.parseFloat(balanceString);
            // Saved before the animation, so a later call starts from this balance.
            formattedBalance = AppPrefs.setBalance(balanceString);
            animateBalance(oldBalance, newBalance, balanceText);  
            updateBalanceTimestamp(card);

            CustomTextView numberText = (CustomTextView) rootView
                    .findViewById(R.id.barcode_view_public_card_number);
            if (numberText != null) {
                // Shows the characters from index 12 on, so the card number must have at least 12
                // characters; a 16-character number shows its last 4.
                String number = card.getCardNumber().substring(12);
                numberText.setText(getResources().getString(R.string.dashboard_my_loyalty_card_label)
                        + " ( "+number+" )");                
            }

            CustomButton scanButton = (CustomButton) rootView
                    .findViewById(R.id.dahsboard_select_public_scan_button);

            if (scanButton != null)
            {
                // Scan, reload and change-card buttons all route to this fragment's onClick.
                scanButton.setOnClickListener(this);
            }

            CustomButton reloadButton = (CustomButton) rootView
                    .findViewById(R.id.dahsboard_select_public_reload_button);

            if (reloadButton != null)
            {
                reloadButton.setOnClickListener(this);
            }
            
            CustomButton changeCardButton = (CustomButton) rootView
                    .findViewById(R.id.dahsboard_select_public_change_button);
            if (changeCardButton != null)
            {
            	changeCardButton.setOnClickListener(this);
            }

            ImageView cardBackground = (ImageView) rootView
                    .findViewById(R.id.barcode_view_public_card_background);

            if (cardBackground != null) {
                String artworkUrl = card.getArtworkURL();
                // Artwork loads only when a URL exists; this fragment is the listener, so onFailed
                // can swap in the fallback image.
                if (artworkUrl != null)
                    ImageLoader.loadImage(getActivity(), artworkUrl, R.drawable.card_default,
                            cardBackground, this);

                cardBackground.setOnClickListener(this);
            }

            View refreshLayout = rootView.findViewById(R.id.progress_layout);
            // Hides the progress layout that resetCardDetails shows.
            refreshLayout.setVisibility(View.INVISIBLE);
            
             // A balance at or above the threshold highlights scan, and a lower one highlights
             // reload; with threshold 5 and balance 3, reload is highlighted.
             if( card.getThresholdForPrimaryAction() <= card.getBalance()){
                 scanButton.setBackgroundResource(R.drawable.btn_landing_retangular_left_selected);
                 reloadButton.setBackgroundResource(R.drawable.bg_yellow_border_retangular_button);
             }else{
                 reloadButton.setBackgroundResource(R.drawable.btn_landing_retangular_left_selected);
                 scanButton.setBackgroundResource(R.drawable.bg_yellow_border_retangular_button);
             }  

        }
    }

    /**
     * Parses the card's as-of time as GMT in the pattern yyyy-MM-dd'T'HH:mm:ss and shows it as
     * dd/MM/yyyy in the device time zone after the localized label.
     */
    private void updateBalanceTimestamp(GetCardDetailClient card){
        
        CustomTextView timeStampText = (CustomTextView) rootView
                .findViewById(R.id.barcode_view_public_balance_timestamp_view);
        if (timeStampText != null) {
            // This also hides the progress layout, so a failed card fetch still clears the
            // spinner.
            View refreshLayout = rootView.findViewById(R.id.progress_layout);
            refreshLayout.setVisibility(View.INVISIBLE);
            
            try {
                String balanceAsOfDate = card.getBalanceAsOfDate();
                Locale mylocale= new Locale("en","UK");
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("GMT")); 
                Date myDate = null;
                try {
                    // A parse failure leaves myDate null, and the text is then left as it was.
                    myDate = format.parse(balanceAsOfDate);
                } catch (ParseException e) {
                }
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy",mylocale);
                formatter.setTimeZone(TimeZone.getDefault());
                if(myDate != null){             
                    String formattedTimeString = formatter.format(myDate);
                    timeStampText.setText(getString(R.string.dashboard_balance_at)+" "+formattedTimeString);
                }
                

            } catch (Exception ex) {
                // Any other exception, such as a null card passed from the failure path, logs it
                // and shows the label alone.
                AppLogger.logDebug(tag, "PayBaseFragment.setTimeStampString: " + ex.toString());
                timeStampText.setText(R.string.dashboard_balance_at);
            }  
        }   
    }

    @Override
    public void onClick(View v) {
        // Tapping the card artwork acts the same as the scan button; reload and change-card first
        // check the network.
        switch (v.getId()) {
            case R.id.dahsboard_select_public_scan_button:
            case R.id.barcode_view_public_card_background:
                openQrCodeActivity();
                break;
            case R.id.dahsboard_select_public_reload_button:
            	if (!StarbucksApplication.isNetworkAvailable()) {
            		// Marks the next onResume to skip the refresh, since the alert can pause and
            		// resume this fragment; 25 selects the alert shown.
            		loginRequested = true;
    				FragmentActivity myActivity = getActivity();
    				if (myActivity != null) {
                        AppHelper.showAlert(myActivity, 25);
    				}
    				break;
                }
                openReloadScreen();
                break;
            case R.id.dahsboard_select_public_change_button:
            	if (!StarbucksApplication.isNetworkAvailable()) {
            		loginRequested = true;
    				FragmentActivity myActivity = getActivity();
    				if (myActivity != null) {
                        AppHelper.showAlert(myActivity, 25);
    				}
    				break;
                }
            	openHomeSection();
            	break;
            default:
            	break;
        }
    }

    /**
     * launches QRCodeBackgroundActivity for the loyalty card
     */
    private void openQrCodeActivity() {
        // Started from the host activity with request code 207, so the result goes to the activity
        // rather than to this fragment.
        Intent qrCodeIntent = new Intent(getActivity(), QRCodeBackgroundActivity.class);
        awaitingQrReturn = true;
        getActivity().startActivityForResult(qrCodeIntent, 207);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLogger.logInfo(tag, "paybasefrag on attach");

        try {
            // The host must be a HomeActivity; any other activity makes attach throw again after
            // logging.
            homeActivity = (HomeActivity) activity;
        } catch (ClassCastException e) {
            AppLogger.logError(getClass().getSimpleName(),
                    "ShowDialog interface needs to be     implemented by Activity.");
            throw (e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the null checks before host calls stop calls after detach.
        homeActivity = null;

    }

    @Override
    public void onDestroyView() {
        // Dismisses any progress the host shows before the view is torn down.
        homeActivity.dismissProgress();
        super.onDestroyView();
    }

    /**
     * Used by the change-card button; the host shows its background dialog.
     */
    private void openHomeSection(){
    	if(homeActivity!=null){
    		homeActivity.showBackgroundDialog();
    	}
    }
    
    /**
     * registers to listen to eventbus messages
     */
    public void registerEventListener()
    { 
        // Subscribes to bus channel 1, where operation results arrive as event code 0.
        EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);
    }

    /**
     * unregisters from eventbus
     */
    public void unregisterEventListener()
    {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);
    }

    /**
     * event notify function. Is invoked when an event in the eventbus occurs
     */
    @Override
    public int eventNotify(int eventCode, Object obj)
    {
    	// Progress is dismissed for every event, handled or not.
    	homeActivity.dismissProgress();
        // Returns 2 on success, 1 on a failed operation, and 3 for event codes or operation types
        // not handled here.
        int status = 3;

        AppLogger.logDebug(tag, "PayBaseFragment: eventNotify: eventType->" + eventCode); 
        switch (eventCode)
        {
            // operation result
            case 0:
                status = handleOperationResult(obj);
                break;
            default:
                status = 3;
        }
        return status;
    }

    private int handleOperationResult(Object obj)
    {
        int status = 3;
        // The payload of event 0 must be an Operation.
        Operation operation = (Operation) obj;          

        int operationType = operation.getOperationType();
        if (operationType == OperationType.GET_CARD_DETAILS)
        {

            if (operation.getErrorCode() == 0)
            {

                NewCardClientResponse response = (NewCardClientResponse) ResponseUtil
                        .getResponse(operation);
                
                AppLogger.logInfo(tag, "Operation GET_CARD_DETAILS  Operation.SUCCESS");
                
                if(homeActivity!=null){
                    
                    // The host gets the new card first, so updateBalanceViews below reads the
                    // updated stored card.
                    homeActivity.onNewCardResponse(response);
                    
                    homeActivity.runOnUiThread(new Runnable(){
                           public void run(){
                               updateBalanceViews();
                               // Compares the value setBalance returned with the plain formatted
                               // amount; onAction(1011) runs only when they differ.
                               if(!formattedBalance.equalsIgnoreCase(balanceString)) {
                                   homeActivity.onAction(1011);   
                               }
                           }
                       });  
                }  

                status = 2;
            }
            else
            {
                // Lets the onResume after the error dialog skip a new request; the timestamp
                // redraw also hides the progress layout.
                operationFailed = true;
                if(homeActivity!=null){
                    homeActivity.runOnUiThread(new Runnable(){
                           public void run(){                          
                            updateBalanceTimestamp(LoyaltyCardDao.getLoyaltyCard());   
                           }
                       });  
                }             

                AppLogger.logInfo(tag, "Operation GET_CARD_DETAILS  Operation.FAILED : "
                        + operation.getErrorTitle() + "    " + operation.getError());
                int[] actionIds = { R.string.ok_button_caption };
                boolean isError = true;
                // Shows the operation's error title and message with a single OK action; 7 is the
                // dialog code passed through.
                AppHelper.showDialog(getActivity(), operation.getErrorTitle(), operation.getError(),
                        actionIds, 7, isError);

                status = 1;
            }
        }
        else if(operationType == OperationType.USER){
            if(operation.getErrorCode() == 0){
                // After a return from the QR screen, the first successful USER result also
                // triggers a fresh card-details request.
                if(awaitingQrReturn){
                    awaitingQrReturn = false; 
                    resetCardDetails();
                }
                handleCustomerResponse(operation);
                status = 2;
            }
            else{
                operationFailed = true;
                int[] actionIds = { R.string.ok_button_caption };
                boolean isError = true;
                AppHelper.showDialog(getActivity(), operation.getErrorTitle(), operation.getError(),
                        actionIds, 7, isError);
                status = 1;
            }
        }
        
        return status;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results of the reload screen (202) are looked at, and each outcome is just logged.
        if(requestCode == 202){
            if(resultCode == 1001){
                AppLogger.logInfo(tag,"ActivityResult PAYMENT SUCCESS");
            }
            else if(resultCode == 1002){
                AppLogger.logInfo(tag,"ActivityResult PAYMENT FAILED");
            }
            else if(resultCode == 1003){
                AppLogger.logInfo(tag,"ActivityResult PAYMENT CANCELLED");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void openReloadScreen() {
        // Stops event handling while the reload screen is open; the next qualifying onResume
        // registers again.
        unregisterEventListener();
        Intent reloadActivity = new Intent(getActivity(), ReloadActivity.class);
        getActivity().startActivityForResult(reloadActivity, 202);
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onFailed() {
        // Replaces the card art with a fixed fallback when the artwork fails to load.
        ImageView cardBackground = (ImageView) rootView
                .findViewById(R.id.barcode_view_public_card_background);

        cardBackground.setImageResource(R.drawable.card_onfailed);
    }   

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLogger.logInfo(tag, "paybasefrag onSaveInstanceState");      
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {        
        // Does nothing beyond super unless the host's current fragment id is 0.
        if( homeActivity.getCurrentFragmentId() != 0){
            super.onResume();
            return;
        }
        homeActivity.setToolbarMode(500);
        registerEventListener();
        AppLogger.logInfo(tag, "paybasefrag on resume");
        // The checks run in order: loginRequested, then operationFailed, then skipResumeCheck, and
        // the first one set is cleared and ends the check. After an offline alert, for example,
        // only loginRequested is cleared and no request is sent.
        if (loginRequested) {
            loginRequested = false;
        } else {
            if (operationFailed) {
                operationFailed = false;
            } else {
                if (!skipResumeCheck) {

                    if (!LoyaltyCardDao.hasLoyaltyCard()) {
                        // With no stored card the host rebuilds its home fragment; otherwise
                        // progress is shown until eventNotify dismisses it.
                        homeActivity.reloadHomeFragment(true);
                    } else {
                        homeActivity.showProgress(getResources().getString(R.string.select_empty_list_message));
                        requestCustomerDetails();
                    }
                } else {
                    skipResumeCheck = false;
                }
            }
        }
        super.onResume();
    }

    /**
     * Asks for the card again, shows the progress layout and blanks the timestamp until the next
     * balance update hides it again.
     */
    public void resetCardDetails(){
        homeActivity.requestCardDetails();
        // Before onCreateView, rootView is null and only the request is sent.
        if (rootView != null) {
            View refreshLayout = rootView.findViewById(R.id.progress_layout);
            refreshLayout.setVisibility(View.VISIBLE);
            
            CustomTextView timeStampText = (CustomTextView) rootView
                    .findViewById(R.id.barcode_view_public_balance_timestamp_view);
            if (timeStampText != null) {
                timeStampText.setText("");
            }  
        }
       
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Clears items left by other fragments before inflating this page's menu.
        menu.clear();
        AppLogger.logDebug("PayBaseFragment", "onCreateOptionsMenu called.");
        inflater.inflate(R.menu.in_store_page, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Consumes every menu selection without acting on it.
        return true;
    }   

    /**
     * Sends a USER request with the device country code; the reply comes back through eventNotify
     * as event code 0.
     */
    private void requestCustomerDetails() {
        GetCustomerAPIRequest request = new GetCustomerAPIRequest();
        String currentCode = DeviceInfo.getCountryCode();
        request.setCountryCode(currentCode);
        Operation operation = new Operation(OperationType.USER, new Object[] {
                request
        });
        WebServices.getInstance().sendRequest(operation);
    }

    /**
     * Saves the returned profile. If it holds a card, the host is updated and the screen redrawn
     * only when the card or balance changed; if it holds none, the stored card is cleared.
     */
    private void handleCustomerResponse(Operation operation) {
        if (operation.getErrorCode() == 0) {
              GetCustomerAPIResponse response = (GetCustomerAPIResponse) ResponseUtil
                      .getResponse(operation);
              if (response != null) {
                  UserProfileDao.saveCustomerProfile(response);
                  GetCardDetailClient card = response.getCardDetails(); 
                  if (card!=null) {
                      if(homeActivity != null){
                          NewCardClientResponse newCard = new NewCardClientResponse(card);
                          GetCardDetailClient oldCard = LoyaltyCardDao.getLoyaltyCard();
                          // The stored card number is compared with the encrypted form of the new
                          // one, so both are matched in encrypted form.
                          String cardNumber = Encryptor.getInstance().encrypt(newCard.getCardNumber());
                          boolean isSameCard = oldCard.getCardNumber().equalsIgnoreCase(cardNumber);
                          // Balances must match exactly.
                          boolean isSameBalance = oldCard.getBalance() == newCard.getBalance();
                          if(!isSameCard || !isSameBalance){  
                              homeActivity.onNewCardResponse(newCard);
                              homeActivity.runOnUiThread(new Runnable(){
                                 public void run(){
                                     updateBalanceViews();
                                     homeActivity.onAction(1011);
                                 }
                             });   
                          }                                                      
                      }                      
                  }
                  else{
                      // A profile with no card empties the LoyaltyCard table and sends the user
                      // back through the home fragment.
                      LoyaltyCardDao.clearTable("LoyaltyCard");
                      homeActivity.reloadHomeFragment(true);
                  }
              }
        }        
    }   
    
    @Override
    public void onPause() {
        AppLogger.logInfo(tag, "paybasefrag on pause");
        // Pairs with onResume: progress is dismissed and events stop while paused.
        homeActivity.dismissProgress();
        unregisterEventListener();
        super.onPause();
    }   

    @Override
    public void onStart() {
        AppLogger.logInfo(tag, "paybasefrag on start");
        super.onStart();
    }

    /**
     * Counts the balance from old to new over 1.5 seconds, formatting each frame with the same
     * symbol placement as onViewCreated.
     */
    public void animateBalance(float oldBalance,float newBalance, final TextView balanceTextView) 
    {
            ValueAnimator vAnimator=ValueAnimator.ofFloat(oldBalance, newBalance);
            vAnimator.setDuration(1500);
            vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) 
                {
                    Float value=(Float) animation.getAnimatedValue();
                    String balanceString = AppUtils.formatAmount(value.floatValue());
                    String appLang = LocaleHelper.getCurrentLocale();                    
                    if("ar-KW".equals(appLang)){
                    	balanceTextView.setText(balanceString+" "+CountryCache.getCurrencySymbol());
                    }else{
                        balanceTextView.setText(CountryCache.getCurrencySymbol() + " " + balanceString);            
                    }

                }
            });
            vAnimator.start();
    }

}
