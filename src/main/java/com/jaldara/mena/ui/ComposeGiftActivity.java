/*
 * Hosts ComposeGiftFragment in layout mode 508 and routes the back button through handleBackPress.
 * Back closes the screen only when validateGiftEmail returns false; when it returns true the
 * activity stays open.
 */
package com.jaldara.mena.ui;

import android.os.Bundle;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.ComposeGiftFragment;

/**
 * A Class to hosts the {@link ComposeGiftFragment} fragment to compose a gift.
 *
 */

public class ComposeGiftActivity extends BaseActivityWithoutDrawer {

    private ComposeGiftFragment composeFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.initWithTitle(savedInstanceState, getResources().getString(R.string.compose_gift));
        super.setLayoutMode(508);
        setupFragment();
    }



    protected void setupFragment() {
        this.composeFragment = new ComposeGiftFragment();
        super.showFragment(this.composeFragment);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Does nothing while the fragment has not been set up.
     */
    public void handleBackPress (){

        if (composeFragment != null) {

            if (!composeFragment.validateGiftEmail())
                finish();
        }
    }
}
