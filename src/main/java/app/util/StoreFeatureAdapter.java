/*
 * Shows StoreFeature rows and keeps the list of ticked codes. toggleSelection flips a row's flag
 * and adds or removes its code to match. getView draws each row's checkbox from the StoreFeature
 * flag, not from the code list. getSelectedCodes hands the codes out as a copy.
 */
package app.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldara.mena.R;

import java.util.ArrayList;

/**
 * The checklist of the store filter screen: one row per feature with its icon, name and tick.
 * The ticked codes are kept here until the screen applies them.
 */
public class StoreFeatureAdapter extends BaseAdapter {

    private final Activity activity;
    private ArrayList<StoreFeature> features;
    private ArrayList<String> selectedCodes;

    /** features may be null until the server's list arrives. */
    public StoreFeatureAdapter(Activity activity, ArrayList<StoreFeature> features, ArrayList<String> selectedCodes) {
        this.activity = activity;
        // updateItems does the null handling for the constructor too.
        updateItems(features, selectedCodes);
    }

    public void updateItems(ArrayList<StoreFeature> features, ArrayList<String> selectedCodes) {
        // The features list is kept by reference, so toggling changes the caller's StoreFeature
        // objects.
        this.features = features == null ? new ArrayList<StoreFeature>() : features;
        // The codes are copied, so ticks stay local until getSelectedCodes hands them out.
        this.selectedCodes = selectedCodes == null ? new ArrayList<String>() : new ArrayList<String>(selectedCodes);
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        return !selectedCodes.isEmpty();
    }

    public ArrayList<String> getSelectedCodes() {
        // Returns a copy, so callers cannot change the kept codes.
        return new ArrayList<String>(selectedCodes);
    }

    public void toggleSelection(int position) {
        // The position must be within the list, or get throws.
        StoreFeature feature = features.get(position);
        feature.setSelected(!feature.isSelected());
        // Removing before adding keeps a code from being listed twice. For example, ticking "wifi"
        // twice without an untick in between still lists it once.
        selectedCodes.remove(feature.getCode());
        if (feature.isSelected()) {
            selectedCodes.add(feature.getCode());
        }
    }

    @Override
    public int getCount() {
        return features.size();
    }

    @Override
    public Object getItem(int position) {
        return features.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable across updateItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, and a new one is inflated only when none is given.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.stores_filter_row, parent, false);
        StoreFeature feature = features.get(position);
        ((ImageView) view.findViewById(R.id.filter_feature_icon)).setImageResource(feature.getIconResId());
        ((TextView) view.findViewById(R.id.filter_feature_name)).setText(feature.getName());
        ((CheckBox) view.findViewById(R.id.filter_feature_check)).setChecked(feature.isSelected());
        return view;
    }
}
