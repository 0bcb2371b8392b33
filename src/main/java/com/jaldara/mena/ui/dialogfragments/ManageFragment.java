/*
 * Shows a card-management menu with the stored card's balance and rows that open other screens.
 * onCreateView reads the stored loyalty card and formats its balance with the cached currency
 * symbol, which goes after the amount for the ar-KW locale and before it otherwise. The
 * remove_card_row row opens DialogBackgroundActivity with dialog type 7 and the transfer row opens
 * AddCardTransferBalanceActivity; each then dismisses this fragment. The fragment subscribes to
 * EventBus channel 1 when its view is created, stays subscribed until onDestroy, and dismisses
 * itself on event 19.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaldara.mena.R;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.ui.AddCardTransferBalanceActivity;
import com.jaldara.mena.ui.components.CustomTextView;

import app.util.AppUtils;
import app.util.CountryCache;
import app.util.LoyaltyCardDao;
import app.util.LocaleHelper;
import app.util.EventHandler;
import app.util.EventBus;

public class ManageFragment extends BaseDialogFragment 
	implements OnClickListener, EventHandler {
	

	private CustomTextView titleView;
	private CustomTextView balanceView;
	private RelativeLayout detailsRow;
	private RelativeLayout transferRow;
	/**
	 * Set by newInstance and cleared in onDestroy; because it is static it refers to the most
	 * recently created instance.
	 */
	private static ManageFragment instance = null;
	private View rootView;
	public boolean enabled = false;
	/**
	 * Static, so it is shared by all instances and replaced on each onCreateView with a handler
	 * bound to the creating thread.
	 */
	private static Handler handler;

	public static ManageFragment newInstance(boolean showAsDialog) {
		instance = new ManageFragment();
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
		rootView = inflater.inflate(R.layout.fragment_manage_card, container, false);
		
		titleView = (CustomTextView) rootView.findViewById(R.id.head_textview);
		titleView.setText(getString(R.string.manage_card_title));
		balanceView = (CustomTextView) rootView.findViewById(R.id.card_balance_textview);
		balanceView.setVisibility(View.VISIBLE);
		
		GetCardDetailClient storedCard = LoyaltyCardDao
				.getLoyaltyCard();
		String language = LocaleHelper.getCurrentLocale();
		if (storedCard != null) {
			
			// With amount A from formatAmount and symbol S, ar-KW gives "A S" and every other
			// locale gives "S A"; with no stored card the view keeps the layout's text.
			if("ar-KW".equals(language)){
				
				String smallCurrencyBalance = AppUtils
						.formatAmount(storedCard.getBalance())
						+ " " + CountryCache.getCurrencySymbol();
				balanceView.setText(smallCurrencyBalance);
			}else{

				String smallCurrencyBalance = CountryCache.getCurrencySymbol()+ " " +  AppUtils
						.formatAmount(storedCard.getBalance())
						;
				balanceView.setText(smallCurrencyBalance);
				
			}
				
		}
		
		handler = new Handler();
		// Registered when the view is created but unregistered only in onDestroy, so events can
		// arrive after onDestroyView.
		this.registerListeners();
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		detailsRow = (RelativeLayout) view.findViewById(R.id.details_row);
		detailsRow.setOnClickListener(this);			
		transferRow = (RelativeLayout) view.findViewById(R.id.transfer_balance_row);
		transferRow.setOnClickListener(this);
		// The row that opens the low-balance reminder (dialog type 7) in onClick.
		view.findViewById(R.id.remove_card_row).setOnClickListener(this);
		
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
		this.unregisterListeners();
		if(instance != null){
			instance = null;
		}
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.details_row:
			openDetails();
			break;

		case R.id.remove_card_row:
			openBackgroundDialog();
			break;

		case R.id.transfer_balance_row:
			openTransferBalance();
			break;
			
			
		default:
			break;
			
		}
		
	}
	
	private void openDetails(){
		
		getActivity();
	}

	private void openBackgroundDialog(){

		Activity activity = getActivity();

		if(activity != null){
			// The intent is started only while attached; dialog type 7 tells
			// DialogBackgroundActivity which dialog to show.
			Intent intent = new Intent(activity, DialogBackgroundActivity.class);
			intent.putExtra("dialog_type", 7);
			activity.startActivity(intent);
		}

		// Runs even when detached and nothing was started.
		dismiss();
	}

	private void openTransferBalance() {
		Activity activity = getActivity();

		if (activity != null) {
			Intent intent = new Intent(activity, AddCardTransferBalanceActivity.class);
			// Passes 2 under AddTransferScr for AddCardTransferBalanceActivity to read.
			intent.putExtra("AddTransferScr", 2);
			activity.startActivity(intent);
		}
	
		dismiss();		

	}
	
	@Override
	public int eventNotify(int eventType, Object obj) {
		int retVal = 3;
		
		// Captured when the event arrives, so the posted dismiss checks that same activity and is
		// skipped if it is gone or finishing.
		final Activity activity = getActivity();
		
		switch (eventType) {
		case 19:
			retVal = 2;
			handler.post(new Runnable() {

				@Override
				public void run() {

					if (activity != null && !activity.isFinishing()) {
						dismissSelf();
					}
				}
			});

			break;

		}
		// Returns 2 only for event 19; every other event returns 3.
		return retVal;
	}
	
	public void registerListeners(){

		// Subscribes on channel 1 only, with 500 as the second argument; unregisterListeners
		// removes it from that channel.
		EventBus.getInstance().getOrCreate(1).addObserver(this, 500);
		
	}


	public void unregisterListeners(){

		EventBus.getInstance().getOrCreate(1).removeObserver(this);
		
	}
	
}
