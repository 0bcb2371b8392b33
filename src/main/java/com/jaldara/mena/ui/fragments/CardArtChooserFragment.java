/*
 * Lets the user pick a card design from categories fetched from the server and returns the choice
 * to the calling activity. onCreate registers on the event bus, sends the design-category request
 * and reads any previous selection from the launching intent. The response comes back through
 * eventNotify, which builds a ViewPager with one CardsListFragment per category. When a card is
 * picked, onCardSelected puts the design id, image url and indices into the result and finishes
 * the activity. The fragment only works inside CardArtChooserActivity, which it casts to in
 * onAttach.
 */
package com.jaldara.mena.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldara.mena.R;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.response.bean.Card;
import com.jaldara.mena.response.bean.CardCategory;
import com.jaldara.mena.response.bean.CardDesignCategoryResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.CardArtChooserActivity;
import com.jaldara.mena.ui.CardsListFragment;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.CountryCache;
import app.util.EventBus;
import app.util.EventHandler;

public class CardArtChooserFragment extends Fragment implements View.OnClickListener, EventHandler {

	private View rootView;
	/**
	 * Set in onAttach, which runs before onCreate, so onCreate can already use it for the progress
	 * dialog and the intent.
	 */
	private CardArtChooserActivity activity;
	private ViewPager viewPager;
	private CardDesignCategoryResponse cardDesignResponse;
	private CardArtPagerAdapter pagerAdapter;
	/**
	 * Both are -1 when the launching intent lacks the extras; they are written back under the same
	 * keys by setResultAndFinish.
	 */
	private int selectedCardIndex, selectedCategoryIndex;
	private final String logTag = this.getClass().getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		registerListeners();
		// The response arrives later through eventNotify with event type 0, so the listeners are
		// registered first.
		requestCardDesigns();
		Intent intent = activity.getIntent();
		if(intent != null) {
			selectedCategoryIndex = intent.getIntExtra("cardCategoryIndex", -1);
			selectedCardIndex = intent.getIntExtra("cardIndex", -1);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_card_art_chooser, container, false);

		findViews();
		return rootView;
	}

	@Override
	public void onAttach(Context context) {

		super.onAttach(context);
		activity = (CardArtChooserActivity) getActivity();
	}

	@Override
	public void onDetach() {

		super.onDetach();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Removing the observers here stops events from reaching the fragment after it is
		// destroyed.
		unregisterListeners();
	}

	private void requestCardDesigns() {
		
		activity.showProgress(getResources().getString(R.string.prompt_please_wait));
		Object[] data = new Object[1];
		data[0] = CountryCache.getCountryCode();
		Operation operation = new Operation(OperationType.GET_DIGITAL_CARD_DESIGN_CATEGORIES, data);
		WebServices.getInstance().sendGetRequest(operation);

	}
	
	private void findViews() {
		
		viewPager = (ViewPager) rootView.findViewById(R.id.card_category_viewpager);
	}
	
	private void setResultAndFinish(String cardDesignId, String cardDesignUrl, int categoryIndex,
			int cardIndex) {
		
		Intent intent = new Intent();
		intent.putExtra("card_design_id", cardDesignId);
		intent.putExtra("card_design_url", cardDesignUrl);
		intent.putExtra("cardCategoryIndex", categoryIndex);
		intent.putExtra("cardIndex", cardIndex);
		// 1001 is the result code the caller receives together with the design id, url and the two
		// indices.
		activity.setResult(1001, intent);
		activity.finish();
		
	}
	
	private void setupViewPager() {
		
		CardCategory[] cardCategories = cardDesignResponse.getDesignCategories();
		if(cardCategories != null) {
			// A limit equal to the category count keeps every page alive; with 5 categories, all 5
			// CardsListFragments stay created while swiping.
			viewPager.setOffscreenPageLimit(cardCategories.length);
			pagerAdapter = new CardArtPagerAdapter(activity.getSupportFragmentManager());
			// A stored card index of 0 or -1 leaves the adapter's initial position at -1, so no
			// scroll target is set.
			if(selectedCardIndex > 0) {
				pagerAdapter.setInitialPosition(selectedCardIndex, selectedCategoryIndex); 
			}
			viewPager.setAdapter(pagerAdapter);
		}
	}

	@Override
	public int eventNotify(int eventType, final Object eventData) {

		// Unhandled event types return 3. A matching design response returns 1, and event types 19
		// and 1000 return 2.
		int result = 3;
		switch (eventType) {

			case 0:
				result = handleCardDesignResponse(eventData);
				break;
		
			case 19:
				result = 2;
				activity.finish();
				break;
				
			case 1000:

				result = 2;

				// 7 is the id given to the error dialog in handleCardDesignResponse, so this
				// closes the chooser after that dialog.
				switch ((Integer) eventData) {

					case 7:
						activity.dismissProgress();
						activity.finish();
						break;
				}

				break;
		}
		return result;
	}
	
	private int handleCardDesignResponse(Object eventData) {

		int result = 3;
		Operation operation = (Operation) eventData;
		if(operation.getOperationType() == OperationType.GET_DIGITAL_CARD_DESIGN_CATEGORIES) {
			result = 1;
			activity.dismissProgress();
			if(operation.getErrorCode() == 0) {
				cardDesignResponse = (CardDesignCategoryResponse) ResponseUtil.getResponse(operation);
				// Pager setup touches views, so it is posted to the UI thread rather than run on
				// the thread that delivered the event.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setupViewPager();
						// The index from the intent may be -1 or beyond the categories returned,
						// and the categories may be missing, so it is range-checked first.
						if (selectedCategoryIndex >= 0 && cardDesignResponse.getDesignCategories() != null
								&& selectedCategoryIndex < cardDesignResponse.getDesignCategories().length) {
							viewPager.setCurrentItem(selectedCategoryIndex);
						}
					}
				});
			} else {
				// On a server error, no pager is built; the dialog carries id 7, which eventNotify
				// later handles under event 1000.
				int buttonCaptions[] = { R.string.btn_ok };
				AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(),
						buttonCaptions, 7, true);
			}
		}
		return result;
		
	}
	

	
	public void registerListeners() {

		// Both subscriptions are undone in unregisterListeners from onDestroy, so they cover the
		// whole lifetime from onCreate.
		EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);
		EventBus.getInstance().getOrCreate(2).addObserver(this, 500);
	
	}

	
	public void unregisterListeners() {
		
		EventBus.getInstance().getOrCreate(1).removeObserver(this);
		EventBus.getInstance().getOrCreate(2).removeObserver(this);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			
		}
	}
	
	class CardArtPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Stays -1 unless setupViewPager passes a card index above 0.
		 */
		private int initialPosition = -1;
		public CardArtPagerAdapter(FragmentManager fm) {

			super(fm);
		}

		private void setInitialPosition(int position, int categoryIndex) {

			initialPosition = position;
		}
		
		@Override
		public Fragment getItem(int position) {

			// Each page gets its category by pager position, so position 2 shows the third
			// category from the response.
			CardsListFragment cardsListFragment = new CardsListFragment(cardDesignResponse.getDesignCategories()[position], position, 60);
			// Applied to every page the adapter creates, not just the selected category; the
			// category index is passed along with the card position.
			if(initialPosition > 0 && selectedCategoryIndex >= 0) {
				cardsListFragment.setScrollTarget(initialPosition, selectedCategoryIndex);
			}
			return cardsListFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return cardDesignResponse.getDesignCategories()[position].getName();
		}

		@Override
		public int getCount() {

			// Called only after setupViewPager has checked that the categories array is non-null.
			return cardDesignResponse.getDesignCategories().length;
		}

	}

	public void onCardSelected(Card card, int categoryIndex,
							   int cardIndex) {
		String cardDesignId = card.getCardDesignId();
		String cardDesignUrl = card.getImage640x442();
		AppLogger.debug(logTag, cardDesignId);
		// Ends the chooser at once, so a single tap both records the choice and closes the screen.
		setResultAndFinish(cardDesignId, cardDesignUrl, categoryIndex, cardIndex);
	}
	
}
