/*
 * Lists saved searches from LastSearchStore, one row each, showing the name. A tapped row puts the
 * search's query into the activity's field and runs it.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.StoresSearchActivity;

import java.util.ArrayList;

/**
 * The saved searches under the place field. Tapping one puts its text in the field and runs it.
 */
public class StoreSearchAdapter extends BaseAdapter implements View.OnClickListener {

    private final StoresSearchActivity activity;
    private ArrayList<LastSearchInfo> items = new ArrayList<LastSearchInfo>();

    public StoreSearchAdapter(StoresSearchActivity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<LastSearchInfo> items) {
        // A null list becomes empty. Any other list is kept by reference, not copied.
        this.items = items == null ? new ArrayList<LastSearchInfo>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.stores_search_row, parent, false);
        TextView name = (TextView) view.findViewById(R.id.search_row_name);
        name.setText(items.get(position).getName());
        // The search is stored on the row so onClick can find it without a position.
        view.setTag(items.get(position));
        // The whole row is the tap target. This adapter handles every row's clicks.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        LastSearchInfo search = (LastSearchInfo) view.getTag();
        // The query is used, not the shown name, although LastSearchStore always saves both as the
        // same text.
        activity.setSearchText(search.getQuery());
        activity.performSearch(search.getQuery());
    }
}
