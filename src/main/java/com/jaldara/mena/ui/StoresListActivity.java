/*
 * Opens the stores list screen: it sets the stores title, applies layout mode 510 and shows a
 * StoresListFragment.
 */
package com.jaldara.mena.ui;

import android.os.Bundle;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.StoresListFragment;

public class StoresListActivity extends BaseActivityWithoutDrawer {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithTitleRes(savedInstanceState, R.string.title_activity_stores);
        super.setLayoutMode(510);
        initFragment();
    }

    protected void initFragment() {
        super.showFragment(new StoresListFragment());
    }
}
