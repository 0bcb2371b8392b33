package com.jaldara.mena.ui;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.NewCardClientRequest;
import com.jaldara.mena.response.bean.Card;
import com.jaldara.mena.ui.fragments.CardArtChooserFragment;

import app.util.AnalyticsTracker;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.NewCardState;

/**
 * A Class to provides a UI for selecting a card art for the card.
 *
 **/

public class CardArtChooserActivity extends BaseActivityWithoutDrawer implements EventHandler {

    private boolean noCardMode;
    private boolean cardRequested;
    private CardArtChooserFragment chooserFragment;

    @Override
	public void onCreate(Bundle savedInstanceState) {

        // The title falls back to shared_with_me when there is no intent or no ACTIVITY_TITLE
        // extra.
        Intent intent = getIntent();
        int activityTitle = R.string.shared_with_me;
        if (intent != null) {
            activityTitle = intent.getIntExtra("ACTIVITY_TITLE", R.string.shared_with_me);
        }

		super.initWithTitleRes(savedInstanceState, activityTitle);
        super.setLayoutMode(514);

        final Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            // The noCardScreen extra switches card taps from browsing to creating a new card.
            if (bundle.containsKey("noCardScreen")) {
                noCardMode = bundle.getBoolean("noCardScreen");
            }
        }

        checkPermissions();
        setupFragment();
    }

    protected void setupFragment() {
        chooserFragment = new CardArtChooserFragment();
        super.showFragment(chooserFragment);
    }

    /**
     * In noCardMode a tap sends operation 37 to create a card with this design, zero amount,
     * pay-with 0, an empty payment id and the device's currency and country, then closes at once.
     * Otherwise taps with a negative category index are ignored.
     */
    @Override
    protected void onCardSelected(Card card, int categoryIndex, int cardIndex) {
        if (noCardMode) {
            NewCardState.isNewCard = true;
            cardRequested = true;

            showProgress("");
            final NewCardClientRequest request = new NewCardClientRequest();
            request.setCurrencyCode(DeviceInfo.getCurrencyCode());
            request.setCountryCode(DeviceInfo.getCountryCode());
            request.setCardDesignId(card.getCardDesignId());
            request.setPayWith(0);
            request.setPaymentId("");
            request.setAmount(AppUtils.formatAmount(0f));
            Operation operation = new Operation(37, new Object[]{request});
            WebServices.getInstance().sendRequest(operation);
            finish();
        }
        else {
            if (categoryIndex >= 0) {
                chooserFragment.onCardSelected(card, categoryIndex, cardIndex);
            }
        }
    }

    /**
     * Only notification type 0 carrying operation 37 is handled, and it returns 2; everything else
     * returns 3. On success the finish and the postEvent call run on the UI thread and the add
     * is sent to both trackers. On error the server's title and message are shown and progress is
     * hidden.
     */
    @Override
    public int eventNotify(int notificationType, Object object) {
        switch (notificationType) {
            case 0:
                Operation operation = (Operation) object;
                if (operation == null) break;
                switch (operation.operationType) {

                    case 37:
                        final Operation operationNew = (Operation) object;
                        // The answer to this chooser's request: it stops listening now.
                        unregisterListeners();

                        if (operationNew.getErrorCode() == 0) {
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    StarbucksApplication.postEvent(14, 20, null);
                                }
                            });
                            AnalyticsTracker.getInstance(this).logEvent("CardAdd");
                            ((StarbucksApplication)StarbucksApplication.appContext).getTracker(StarbucksApplication.TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Events").setAction("CardAdd").build());
                        }
                        else {
                            int[] buttons = {R.string.ok};
                            AppHelper.showDialog(this, operationNew.getErrorTitle(), operationNew.getError(),buttons,7,true);
                            dismissProgress();
                        }

                        return 2;
                }
            break;
        }
        return 3;
    }

    /**
     * A chooser that sent a new card request keeps listening after it has closed, until the
     * answer comes; any other leaves the channels here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!cardRequested) {
            unregisterListeners();
        }
    }

    private void unregisterListeners() {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);
        EventBus.getInstance().getOrCreate(14).removeObserver(this);
    }

    /**
     * This registers the activity on event channels 1 and 14; no permission is requested
     * here.
     */
    public void checkPermissions() {
        EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(14).addObserver(this, 1000);

    }
}
