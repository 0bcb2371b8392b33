/*
 * Shows the report-lost screen for the stored loyalty card. onCreateView reads the card and, when
 * one exists, binds the balance, the masked card digits, the zero-balance text and the profile
 * email, then starts loading the card artwork. The "ar-KW" locale puts the amount before the
 * currency code, and every other locale puts it after. The host activity is cast in onAttach and
 * cleared in onDetach, and bindCardDetails passes it to the image loader. A tap on the report row
 * opens a dialog activity, while the event and image callbacks only return or do nothing.
 */
package com.jaldara.mena.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldara.mena.R;
import com.jaldara.mena.response.bean.Country;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.GetCustomerAPIResponse;
import com.jaldara.mena.ui.ReportLostActivity;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import app.util.AppLogger;
import app.util.AppUtils;
import app.util.CardDataStore;
import app.util.CountryCache;
import app.util.ImageLoader;
import app.util.LocaleHelper;
import app.util.LoyaltyCardDao;
import app.util.EventHandler;
import app.util.UserProfileDao;

public class ReportLostFragment extends Fragment implements View.OnClickListener,
        EventHandler, ImageLoader.ImageLoadListener {
    private View rootView;
    private ReportLostActivity activity;
    /**
     * Static, so every instance shares one Handler. Each onCreateView replaces it with a new
     * Handler bound to the looper of the calling thread.
     */
    private static Handler handler;
    /**
     * Holds two different values during bindCardDetails: first the combined amount-and-code text,
     * and later just the bare currency code.
     */
    private String currencyCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_lost, container, false);
        GetCardDetailClient loyaltyCard = LoyaltyCardDao.getLoyaltyCard();
        // With no stored card, the texts and image keep their layout defaults, but the click
        // listener below is still set.
        if (loyaltyCard != null) {
            bindCardDetails(loyaltyCard);
        }
        rootView.findViewById(R.id.rl_report_lost_card).setOnClickListener(this);
        initViews();
        handler = new Handler();
        return rootView;
    }

    private void bindCardDetails(GetCardDetailClient loyaltyCard) {
        currencyCode = CountryCache.getCurrencyCode();
        String locale = LocaleHelper.getLocale();
        // For "ar-KW" the amount comes first; otherwise the code comes first. With amount text A
        // and code C, this gives "A C" or "C A".
        if ("ar-KW".equals(locale)) {
            currencyCode = AppUtils.formatAmount(loyaltyCard.getBalance()) + " " + currencyCode;
        } else {
            currencyCode = currencyCode + " " + AppUtils.formatAmount(loyaltyCard.getBalance());
        }
        setFormattedText(R.id.tv_report_lost_txt, R.string.your_starbucks_step_up, currencyCode);
        String cardNumber = loyaltyCard.getCardNumber();
        if (cardNumber != null) {
            // Takes every character from index 12 onward. A 16-character number gives its last
            // four digits, and a string shorter than 12 characters makes substring throw
            // StringIndexOutOfBoundsException.
            String lastFourDigits = cardNumber.substring(12);
            setFormattedText(R.id.tv_report_lost_answer, R.string.report_lost_answer, lastFourDigits);
        }

        // Resets currencyCode to the bare code, because the balance texts below build their own
        // amount and code ordering.
        currencyCode = CountryCache.getCurrencyCode();
        CustomTextView customTextView = (CustomTextView) rootView.findViewById(R.id.card_with_balance);
        if ("ar-KW".equals(locale)) {
            customTextView.setText(AppUtils.formatAmount(loyaltyCard.getBalance()) + " " + currencyCode + " " + getResources().getString(R.string.card_with_balance));
        } else {
            customTextView.setText(getResources().getString(R.string.card_with_balance) + " " + currencyCode + " " + AppUtils.formatAmount(loyaltyCard.getBalance()));
        }

        CustomTextView cardWithoutBalance = (CustomTextView) rootView.findViewById(R.id.card_without_balance);
        Country country = CountryCache.getCountry();
        if ("ar-KW".equals(locale)) {
            // The zero amount follows the country's decimal count: 2 gives "0.00", and any other
            // value gives "0.000". The country returned by CountryCache must be non-null here.
            if (country.getDecimals() == 2) {
                cardWithoutBalance.setText("0.00 " + currencyCode + " " + getResources().getString(R.string.card_with_balance));
            } else {
                cardWithoutBalance.setText("0.000 " + currencyCode + " " + getResources().getString(R.string.card_with_balance));
            }
        } else {
            if (country.getDecimals() == 2) {
                cardWithoutBalance.setText(getResources().getString(R.string.card_with_balance) + " " + currencyCode + " 0.00");
            } else {
                cardWithoutBalance.setText(getResources().getString(R.string.card_with_balance) + " " + currencyCode + " 0.000");
            }
        }
        // The customer id is concatenated with "" to form the String key that the profile lookup
        // takes. The profile must exist, or getEmailAddress fails.
        GetCustomerAPIResponse profile = UserProfileDao.getCustomerProfile(CardDataStore.getCustomerId() + "");
        CustomTextView customTextViewEmail = (CustomTextView) rootView.findViewById(R.id.tv_report_lost_answer_email);
        customTextViewEmail.setText(profile.getEmailAddress());

        ImageView cardImage = (ImageView) rootView.findViewById(R.id.card_image);
        // activity is non-null only between onAttach and onDetach, and this runs from onCreateView
        // inside that window. This fragment is the load listener, and its onLoaded and onFailed do
        // nothing.
        ImageLoader.loadImage(activity, loyaltyCard.getArtworkURL(), R.drawable.sf_card_front_default, cardImage, this);
    }

    /**
     * The string resource stringId is used as a format string with value as its only argument.
     */
    private void setFormattedText(int textViewId, int stringId, String value) {
        String format = String.format(getResources().getString(stringId), value);
        CustomTextView textView = (CustomTextView) rootView.findViewById(textViewId);
        textView.setText(format);
    }

    public void initViews() {

    }

    @Override
    public void onClick(View view) {
        Intent dialogIntent;
        switch (view.getId()) {
            case R.id.rl_report_lost_card:
                dialogIntent = new Intent(getActivity(), DialogBackgroundActivity.class);
                // The dialog activity reads the "dialog_type" int extra to choose which dialog to
                // show.
                dialogIntent.putExtra("dialog_type", 10);
                startActivity(dialogIntent);
                break;
            default:
                break;
        }

    }

    @Override
    public int eventNotify(int event, Object sender) {
        // Returns 2 for every event without inspecting it.
        return 2;
    }

    public void releaseResources() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a ReportLostActivity gets logged, and the ClassCastException is
            // rethrown, so attaching fails.
            this.activity = (ReportLostActivity) activity;
        } catch (ClassCastException e) {
            AppLogger.log(this.getClass().getSimpleName(), "ShowDialog interface needs to be implemented by Activity.");
            throw e;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // releaseResources runs while activity is still set, and only then is the reference
        // dropped.
        releaseResources();
        activity = null;
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onFailed() {

    }
}
