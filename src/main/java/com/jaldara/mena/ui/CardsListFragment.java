/*
 * Shows one card category as a vertical list of card images and passes a tapped card up to the
 * host activity. The three-argument constructor holds the category and its indexes. onViewCreated
 * pulls the category's cards and binds a CardAdapter, whose rows tag each image with its position.
 * onClick reads that tag and calls the host's onCardSelected with the card, this fragment's
 * category index and the position. setScrollTarget takes effect only if called before the view is
 * created, since the selection is applied while binding.
 */
package com.jaldara.mena.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldara.mena.R;
import com.jaldara.mena.response.bean.Card;
import com.jaldara.mena.response.bean.CardCategory;

import java.util.List;

import app.util.AppLogger;
import app.util.ImageLoader;

/**
 *
 * Card List view
 *
 */

public class CardsListFragment extends Fragment implements ImageLoader.ImageLoadListener, View.OnClickListener {

    private final String simpleName = getClass().getSimpleName();

    private View rootView = null;
    private BaseStarBucksActivity activity;
    private List<Card> cards;

    private int targetCategoryIndex;
    private int scrollPosition;
    private int pageIndex;

    /**
     * Stays -1 when the fragment is built by the no-argument constructor; CardArtChooserActivity
     * forwards a selection to its fragment only for an index of 0 or more.
     */
    private int categoryIndex = -1;

    public CardsListFragment() {

    }

    private CardCategory category;
    /**
     * The values are kept only in fields. A fragment built with the no-argument constructor has a
     * null category, so loadCards binds no list.
     */
    public CardsListFragment(CardCategory category, int categoryIndex, int pageIndex) {
        this.category = category;
        this.categoryIndex = categoryIndex;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.category_cards_list, container, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.loadCards();
    }

    private void loadCards() {
        if (category != null ) {

                this.cards = category.getCards();
                this.bindList();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            // The host has to be a BaseStarBucksActivity; any other host is logged and the
            // ClassCastException rethrown, which fails the attach.
            this.activity = (BaseStarBucksActivity) activity;
        } catch (ClassCastException e) {
            AppLogger.logError(this.simpleName, e.toString());
            throw e;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onFailed() {

    }

    private void bindList() {
        rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        ListView listView = (ListView) this.rootView.findViewById(R.id.cardslist);
        listView.setVisibility(View.VISIBLE);
        if (listView != null) {
            CardAdapter adapter = new CardAdapter();
            listView.setAdapter(adapter);
            // Example: after setScrollTarget(5, 2), the fragment with categoryIndex 2 selects row
            // 5. Any other category, or a position of 0, keeps the list at the top.
            if (this.targetCategoryIndex == this.categoryIndex && this.scrollPosition > 0) {
                listView.setSelection(this.scrollPosition);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the adapter position set in getView, so it indexes cards directly.
        Integer position = (Integer)view.getTag();
        Card card = this.cards.get(position);
        this.activity.onCardSelected(card, this.categoryIndex, position);
    }

    public void setScrollTarget(int position, int categoryIndex) {
        this.scrollPosition = position;
        this.targetCategoryIndex = categoryIndex;
    }

    class CardAdapter extends BaseAdapter {

        public CardAdapter() {

        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int i) {
            return cards.get(i);
        }

        @Override
        public long getItemId(int i) {
            Card obj = cards.get(i);
            // Card ids serve as the adapter's item ids.
            return obj.getCardId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Card card = cards.get(i);
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on each call; the recycled view passed in is not reused.
            view = inflater.inflate(R.layout.item_card_image, null);

            ImageView cardImage = (ImageView)view.findViewById(R.id.cardImage);
            cardImage.setTag(i);
            view.setTag(i);
            cardImage.setOnClickListener(CardsListFragment.this);
            // Loads the 640x442 image with default_card as placeholder. This fragment is the
            // listener, and its onLoaded and onFailed do nothing.
            ImageLoader.loadImage(activity, card.getImage640x442(), R.drawable.default_card, cardImage, CardsListFragment.this);

            return view;
        }
    }

}
