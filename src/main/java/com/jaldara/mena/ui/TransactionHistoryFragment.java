/*
 * Shows the loyalty card's transaction history in a list whose header labels the date of the first
 * visible row. onCreateView builds the views, reports a screen view to analytics and subscribes to
 * event-bus channel 1. Each onResume clears the list and, unless a one-shot flag is set, shows a
 * spinner and sends operation 55, carrying the encrypted card number when a card exists.
 * eventNotify receives the result and posts all view work to the UI thread through the host
 * activity. On success it stores the list, stamps a last-updated time and shows the rows or an
 * empty state. On failure it shows the empty state and an error dialog, and the next resume skips
 * its refresh.
 */
package com.jaldara.mena.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.TransactionHistoryRequest;
import com.jaldara.mena.response.bean.CardTransactionDetailsClient;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.TransactionHistoryResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.components.CustomTextViewFont;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.util.AppHelper;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.LoyaltyCardDao;
import app.util.TransactionHistoryAdapter;

public class TransactionHistoryFragment extends Fragment implements EventHandler,
        AbsListView.OnScrollListener {

    private ArrayList<CardTransactionDetailsClient> transactions;
    private TransactionHistoryAdapter adapter;

    private View rootView;
    private RelativeLayout loadingView;
    private LinearLayout emptyView;
    private ListView transactionList;
    private CustomTextViewFont headerDateText;
    private CustomTextViewFont lastUpdatedText;
    /**
     * Host activity captured in onCreateView; every view update triggered from eventNotify is
     * posted through its runOnUiThread.
     */
    private FragmentActivity activity;
    /**
     * skipResume and hasError each suppress exactly one refresh in onResume, which clears
     * whichever flag it acted on.
     */
    private boolean skipResume = false;
    private boolean hasError = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_transaction_history, container, false);
        loadingView = (RelativeLayout) rootView.findViewById(R.id.layout_loading);
        emptyView = (LinearLayout) rootView.findViewById(R.id.layout_empty);
        headerDateText = (CustomTextViewFont) rootView.findViewById(R.id.txt_header_date);
        lastUpdatedText = (CustomTextViewFont) rootView.findViewById(R.id.txt_last_updated);
        transactionList = (ListView) rootView.findViewById(R.id.list_transactions);
        adapter = new TransactionHistoryAdapter(activity);
        transactionList.setAdapter(adapter);
        transactionList.setOnScrollListener(this);

        // Reports the screen view once per view creation.
        Tracker tracker = ((StarbucksApplication) getActivity().getApplication()).getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
        tracker.setScreenName("AccountHistoryView");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Observation starts with view creation and lasts until onDestroy.
        registerListener();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows the spinner first, then sends the request; the result comes back through eventNotify.
     */
    private void refreshTransactions() {
        showLoading();
        requestTransactions();
    }

    private void requestTransactions() {
        TransactionHistoryRequest request = new TransactionHistoryRequest();
        GetCardDetailClient cardDetailRsp = LoyaltyCardDao.getLoyaltyCard();

        // The card number is converted to a string, encrypted as bytes and attached only when a
        // loyalty card exists; otherwise the request goes without one.
        if (LoyaltyCardDao.hasLoyaltyCard()) {
            request.setCardNumber(Encryptor.getInstance().encrypt(String.valueOf(cardDetailRsp.getCardNumber()).getBytes()));
        }

        request.setRecentTransaction(false);
        // 55: transaction history request
        Operation operation = new Operation(55, new Object[] { request });
        WebServices.getInstance().sendRequest(operation);
    }

    private void showTransactions() {
        // Posted to the UI thread because it touches views and is called from eventNotify.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // Null (the error path) and empty both show the empty state. Otherwise the list
                // replaces it and the header starts from the first row.
                if (transactions == null || transactions.size() == 0) {
                    showEmptyState();
                } else {
                    emptyView.setVisibility(View.GONE);
                    transactionList.setVisibility(View.VISIBLE);
                    adapter.setTransactions(transactions);
                    updateHeaderDate(0);
                }
            }
        });
    }

    /**
     * Stamps the current local time in 12-hour form with an AM/PM marker, so a refresh at 14:05
     * shows the label followed by "02:05 PM". The view is looked up again each time, and any
     * exception is ignored.
     */
    private void updateLastUpdated() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar now = Calendar.getInstance();
                    String time = new SimpleDateFormat("hh:mm a").format(now.getTime());
                    lastUpdatedText = (CustomTextViewFont) rootView.findViewById(R.id.txt_last_updated);
                    lastUpdatedText.setVisibility(View.VISIBLE);
                    lastUpdatedText.setText(getString(R.string.last_updated) + " " + time);
                } catch (Exception e) {

                }
            }
        });


    }

    private void showLoading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        transactionList.setVisibility(View.GONE);
    }

    /**
     * Reads the business date of row pos, so it needs a non-null transactions list with at least
     * pos + 1 entries.
     */
    private void updateHeaderDate(int pos) {
        String date = transactions.get(pos).getBusinessDate();
        int strId = getDateLabel(date);
        headerDateText.setText(strId);
    }

    /**
     * Turns a timestamp shaped like yyyy-MM-ddTHH:mm:ss into a string resource id. Replacing T
     * with a space makes it fit the parse pattern. It returns R.string.today when the month and
     * day of month match now, otherwise the month's name, or 0 when parsing fails.
     */
    private int getDateLabel(String dateTime) {
        dateTime = dateTime.replace("T", " ");
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            cal.setTime(format.parse(dateTime));
        } catch (ParseException e) {
            return 0; //no date label
        }
        Calendar nowCal = Calendar.getInstance();
        int currentMonth = nowCal.get(Calendar.MONTH);
        int targetMonth = cal.get(Calendar.MONTH);
        int currentDate = nowCal.get(Calendar.DAY_OF_MONTH);
        int targetDate = cal.get(Calendar.DAY_OF_MONTH);

        if (currentMonth == targetMonth && currentDate == targetDate) {
            return R.string.today;
        } else {
            return getMonthLabel(cal.get(Calendar.MONTH));
        }
    }

    /**
     * Maps a zero-based Calendar.MONTH value to its name resource, so 2 gives R.string.march;
     * anything outside 0 to 11 returns 0.
     */
    private int getMonthLabel(int month) {
        int retVal = 0;
        switch (month) {
            case 0:
                retVal = R.string.january;
                break;
            case 1:
                retVal = R.string.february;
                break;
            case 2:
                retVal = R.string.march;
                break;
            case 3:
                retVal = R.string.april;
                break;
            case 4:
                retVal = R.string.may;
                break;
            case 5:
                retVal = R.string.june;
                break;
            case 6:
                retVal = R.string.july;
                break;
            case 7:
                retVal = R.string.august;
                break;
            case 8:
                retVal = R.string.september;
                break;
            case 9:
                retVal = R.string.october;
                break;
            case 10:
                retVal = R.string.november;
                break;
            case 11:
                retVal = R.string.december;
                break;

        }
        return retVal;
    }

    @Override
    public int eventNotify(int eventCode, Object object) {
        // Handles only completed operation 55 arriving as event 0, returning 2 once it is
        // processed and 3 for everything else.
        switch (eventCode) {
            case 0:
                Operation operation = (Operation) object;
                switch (operation.operationType) {
                    case 55:
                        if (operation.getErrorCode() == 0) {
                            hideLoading();
                            TransactionHistoryResponse response = (TransactionHistoryResponse) ResponseUtil
                                    .getResponse(operation);
                            // The cast keeps the response's own list object, which
                            // showTransactions later hands to the adapter.
                            transactions = (ArrayList<CardTransactionDetailsClient>) response.getTransactionList();
                            updateLastUpdated();
                            showTransactions();
                            return 2;
                        } else {
                            // On failure the list is nulled so showTransactions shows the empty
                            // state. Dialog 23 reports the error, and hasError makes the next
                            // onResume skip one refresh.
                            hasError = true;
                            transactions = null;
                            showTransactions();
                            int[] buttonArr = new int[] { R.string.dialog_ok };
                            AppHelper.showDialog(activity, operation.getErrorTitle(),
                                    operation.getError(), buttonArr, 23, true);
                            return 2;
                        }

                }
                break;
        }
        return 3;
    }

    public void registerListener() {
        EventBus.getInstance().getOrCreate(1)
                .addObserver(this, 1000);
    }

    public void unregisterListener() {
        EventBus.getInstance().getOrCreate(1)
                .removeObserver(this);
    }

    /**
     * Each scroll state change relabels the header from the first visible row.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int pos = transactionList.getFirstVisiblePosition();
        updateHeaderDate(pos);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onResume() {
        ((HomeActivity)activity).setToolbarMode(513);

        // The host must be HomeActivity for the cast above. The adapter is cleared first so old
        // rows disappear before any new load.
        if (adapter != null) {
            adapter.setTransactions((ArrayList<CardTransactionDetailsClient>) null);
        }

        // A refresh runs on each resume unless skipResume or hasError is set; the flag that
        // blocked it is reset here, so it blocks only that one refresh.
        if (!skipResume) {
            if (!hasError) {
                refreshTransactions();
            } else {
                hasError = false;
            }
        } else {
            skipResume = false;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListener();
    }
}
