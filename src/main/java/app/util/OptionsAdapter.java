/*
 * Backs a list of options whose names come from the options_names string array. Each row shows the
 * option's name. Two entries, matched by their localized text, also show a value label: the
 * pending inbox count when it is above zero, or the loyalty card balance with the currency symbol
 * placed by locale. Rows are recycled through a ViewHolder that caches only the label.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldara.mena.R;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.ui.components.CustomTextView;

public class OptionsAdapter extends BaseAdapter {
    private Context            context;
    private OptionItem[]       items;

    public OptionsAdapter(Context context, int selection) {
        this.context = context;
        String[] names = context.getResources().getStringArray(R.array.options_names);
        // Builds one OptionItem per array entry, in array order, so a position equals both the
        // array index and the item id.
        items = new OptionItem[names.length];
        for (int i = 0; i < names.length; i++) {
            items[i] = new OptionItem();
            items[i].name = names[i];
        }
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return getOptionAt(position);
    }

    public OptionItem getOptionAt(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only newly inflated rows get a holder; the name text view is looked up again on every
        // bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_option_item, null, false);
            ViewHolder holder = new ViewHolder();
            // value label shown on the right of the option name
            holder.label = (CustomTextView) convertView.findViewById(R.id.viewOptionItem_valueText);
            convertView.setTag(holder);
        }
        final OptionItem item = getOptionAt(position);

        CustomTextView nameText = (CustomTextView) convertView.findViewById(R.id.viewOptionItem_nameText);

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The label is hidden first because a recycled row may still show another row's count or
        // balance; only the two matching options make it visible again.
        holder.label.setVisibility(View.GONE);

        nameText.setSpacing(10);
        nameText.setText(item.name);

        // The match is a case-insensitive comparison with the localized resource text, so a name
        // that differs from that string gets no label.
        if (item.name.equalsIgnoreCase(context.getString(R.string.offlinemessages))) {

            long count = InboxManager.getInstance().getPendingCount();
            // Zero pending messages hides the label rather than showing "0".
            if (count > 0) {
                holder.label.setVisibility(View.VISIBLE);
                nameText.setSpacing(10);
                holder.label.setText(count + "");
            } else {
                holder.label.setVisibility(View.GONE);
            }
        } else if (item.name.equalsIgnoreCase(context.getString(R.string.loyalty_balance))) {
            GetCardDetailClient client= LoyaltyCardDao.getLoyaltyCard();
            // With no stored card the label stays hidden.
            if(client!=null){
                holder.label.setVisibility(View.VISIBLE);
                // setBackground exists from API 16; older versions use setBackgroundDrawable. Both
                // calls clear the label's background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.label.setBackground(null);
                } else {
                    holder.label.setBackgroundDrawable(null);
                }
                holder.label.setTextColor(context.getResources().getColor(R.color.txtColor_gray));
                // For "ar-KW" an amount A and symbol S are shown as "A S"; every other locale gets
                // "S A".
                if ("ar-KW".equals(LocaleHelper.getCurrentLocale())) {
                    String value = AppUtils.formatAmount(client.getBalance()) + " " + CountryCache.getCurrencySymbol();
                    nameText.setSpacing(10);
                    holder.label.setText(value);

                }else {

                    String value = CountryCache.getCurrencySymbol()+" "+AppUtils.formatAmount(client.getBalance()) ;
                    nameText.setSpacing(10);
                    holder.label.setText(value);

                }

            }
        }

        return convertView;
    }

    static class ViewHolder{
        CustomTextView label;
    }

}
