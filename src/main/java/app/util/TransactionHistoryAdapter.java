/*
 * Binds a list of card transactions to list rows for an Android list view. setTransactions stores
 * the list and asks attached views to redraw. getView then fills one row per transaction with its
 * category title, an amount whose currency code sits before or after it by locale, the card's last
 * four digits, a business date shown relative to now, a location, and an icon looked up by name.
 * formatDate turns the stored timestamp into a time, "Yesterday", a weekday or a month and day,
 * using weekdayName and monthName to read localized names from the activity's resources.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldara.mena.R;
import com.jaldara.mena.response.bean.CardTransactionDetailsClient;
import com.jaldara.mena.ui.components.CustomTextViewFont;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TransactionHistoryAdapter extends BaseAdapter {	
	private Activity activity;
	private ArrayList<CardTransactionDetailsClient> transactions;
    private final String purchaseIconKey = "HistoryIcon_PurchaseCard";
    /**
     * Both keys are compile-time constants, which lets iconResourceFor use them as switch case
     * labels.
     */
    private final String receiptIconKey = "History_ReceiptLogoSBUx";

	public TransactionHistoryAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setTransactions(ArrayList<CardTransactionDetailsClient> data) {
		// The list is stored as given, so changes made to it later only reach the screen after
		// another notify.
		this.transactions = data;
		super.notifyDataSetChanged();
	}

	public int getCount() {
		// With no list set the adapter reports zero rows, so getView is not asked for rows before
		// setTransactions.
		return this.transactions == null ? 0 : this.transactions.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView; 

		// A recycled row is reused as is, so every field below is set or cleared for this
		// transaction.
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only a fresh row is inflated; a recycled convertView keeps its old child views and
			// text.
			vi = inflater.inflate(R.layout.transaction_cell_layout, null);
		}

		if(vi != null){
			CardTransactionDetailsClient transactionCellObject = transactions
					.get(position);			
			String transactionText = transactionCellObject.getTransactionCategoryTitle();
			CustomTextViewFont itemDescription = (CustomTextViewFont) vi.findViewById(R.id.itemDescription);
			itemDescription.setText(transactionText);

			//Amount Field
			String currencyFormattedAmount = "" + AppUtils.formatAmount(transactionCellObject.getAmount());
			CustomTextViewFont amount = (CustomTextViewFont) vi.findViewById(R.id.amount);
			// Only the "ar-KW" locale puts the code after the amount, for example "12.500 KWD"
			// rather than "KWD 12.500".
			if ("ar-KW".equals(LocaleHelper.getCurrentLocale()))
			{
				amount.setText(currencyFormattedAmount + " " + CountryCache.getCurrencyCode());
			}
			else
			{
				amount.setText(CountryCache.getCurrencyCode() + " " + currencyFormattedAmount);
			}

			//Credit Card Last 4 digit Field
			String lastFourDigitsOfCreditCard = transactionCellObject.getCardNumber();

			// Business Date - combo with Credit Card 
			CustomTextViewFont moreInfoText = (CustomTextViewFont) vi.findViewById(R.id.moreInfoText);
			CustomTextViewFont moreInfoSubText = (CustomTextViewFont) vi.findViewById(R.id.moreInfoSubText);

			if (!TextUtils.isEmpty(lastFourDigitsOfCreditCard))
			{
				// Keeps the last four characters, so "1234567812345678" becomes "5678".
				lastFourDigitsOfCreditCard = lastFourDigitsOfCreditCard.substring ( lastFourDigitsOfCreditCard.length()-4, lastFourDigitsOfCreditCard.length());
				moreInfoText.setText(String.format(activity.getString(R.string.EndingWithDigits), lastFourDigitsOfCreditCard));

				String businessDate = transactionCellObject.getBusinessDate();
				if (!TextUtils.isEmpty(businessDate))
				{
					String formattedBusinessDate = formatDate(businessDate);
					moreInfoSubText.setText(formattedBusinessDate);
				}
				else
				{
					// A missing business date blanks the sub-text instead of leaving a recycled
					// row's date.
					moreInfoSubText.setText("");
				}
				
				moreInfoText.setVisibility(View.VISIBLE);
				moreInfoSubText.setVisibility(View.VISIBLE); 
			}
			else
			{
				// With no card number the date line is hidden too, even when the transaction has a
				// business date.
				moreInfoText.setVisibility(View.GONE);
				moreInfoSubText.setVisibility(View.GONE); 
			}


			//Location Field
			String location = transactionCellObject.getLocation();
			// An empty location clears the text a recycled row kept.
			CustomTextViewFont locationTextView = (CustomTextViewFont) vi.findViewById(R.id.locationText);
			if(!TextUtils.isEmpty(location)){
				locationTextView.setText(location);
			}
			else {
				locationTextView.setText("");
			}

			// Icon field
			int cellIconId = iconResourceFor(transactionCellObject.getIconName());
			ImageView imageIcon = (ImageView) vi.findViewById(R.id.imageIcon);
			imageIcon.setImageResource( cellIconId );

		}
		return vi;
	}

	private int iconResourceFor(String iconName) {
		if (iconName == null) {
			// A null name, the receipt key and any unknown name all fall back to the launcher
			// icon.
			return R.drawable.ic_launcher;
		}
		
		switch (iconName) {
		case purchaseIconKey:
			return R.drawable.history_icon_purchasecard;
		case receiptIconKey:
			return R.drawable.ic_launcher;
		}

		return R.drawable.ic_launcher;
	}



	public String formatDate(String dateString) {
		// Swaps the "T" separator for a space so the text matches the pattern below.
		String formattedDate = dateString.replace("T"," ");
		Resources resources = activity.getResources();
		Calendar businessDay = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try { 
			businessDay.setTime(dateFormat.parse(formattedDate));
		} catch (ParseException ex) {
			// An unparseable date yields null, which the caller passes straight to setText.
			return null;
		}

		Calendar currentDay = Calendar.getInstance();
		int currentDOW = currentDay.get(Calendar.DAY_OF_WEEK);
		int businessDOW = businessDay.get(Calendar.DAY_OF_WEEK);
		// Whole days elapsed, truncated: 6 days 23 hours counts as 6, and a future date gives a
		// negative value that takes the recent branch.
		int dayDiff = (int) ((currentDay.getTimeInMillis() - businessDay.getTimeInMillis()) / (1000 * 60 * 60 * 24));
		if (dayDiff < 7) {
			//show "Monday", etc for one week; a later weekday falls back to "April 12"
			String result = businessDOW < currentDOW ? this.weekdayName(businessDOW) : this.monthName(businessDay.get(Calendar.MONTH)) + businessDay.get(Calendar.DATE);
			if (currentDOW == businessDOW) {
				// The same weekday within the last week means the same day, so only the 12-hour
				// clock time is shown.
				result = new SimpleDateFormat("hh:mm a").format(businessDay.getTime());
			}
			//show "Yesterday"
			else if (currentDOW == (businessDOW + 1)) {
				result = resources.getString(R.string.Yesterday);
			}
			return result;
		}
		else {
			//show "April 12"
			int month = businessDay.get(Calendar.MONTH);
			return this.monthName(month) + businessDay.get(Calendar.DATE);
		}

	}

	private String weekdayName(int weekday) {
		Resources resources = activity.getResources();
		switch (weekday) {
		case Calendar.MONDAY : return resources.getString(R.string.Monday);
		case Calendar.TUESDAY : return resources.getString(R.string.Tuesday);
		case Calendar.WEDNESDAY : return resources.getString(R.string.Wednesday);
		case Calendar.THURSDAY : return resources.getString(R.string.Thursday);
		case Calendar.FRIDAY : return resources.getString(R.string.Friday);
		case Calendar.SATURDAY : return resources.getString(R.string.Saturday);
		case Calendar.SUNDAY : return resources.getString(R.string.Sunday);
		}

		// Any value outside Calendar's day constants gives null.
		return null;

	}

	private  String monthName(int month) {
		Resources resources = activity.getResources();
		switch (month) {
		case Calendar.JANUARY : return resources.getString(R.string.January);
		case Calendar.FEBRUARY : return resources.getString(R.string.February);
		case Calendar.MARCH : return resources.getString(R.string.March);
		case Calendar.APRIL : return resources.getString(R.string.April);
		case Calendar.MAY : return resources.getString(R.string.May);
		case Calendar.JUNE : return resources.getString(R.string.June);
		case Calendar.JULY : return resources.getString(R.string.July);
		case Calendar.AUGUST : return resources.getString(R.string.August);
		case Calendar.SEPTEMBER : return resources.getString(R.string.September);
		case Calendar.OCTOBER : return resources.getString(R.string.October);
		case Calendar.NOVEMBER : return resources.getString(R.string.November);
		case Calendar.DECEMBER : return resources.getString(R.string.December);
		}

		// Any value outside Calendar's month constants gives null.
		return null;
	}
}
