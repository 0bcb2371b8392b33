package com.jaldara.mena.ui;

import android.os.Bundle;

import com.jaldara.mena.ui.fragments.GiftAddNameMessageFragment;

/**
 * A Class to hosts a fragment {@link GiftAddNameMessageFragment} to allow user to add personal name and message to the gift.
 *
 */

public class GiftAddNameMessage extends BaseActivityWithoutDrawer {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This screen calls super.onCreate directly instead of initWithTitle, unlike the other
        // gift screens shown.
        super.onCreate(savedInstanceState);

            super.setLayoutMode(509);
            setupFragment();
    }


    protected void setupFragment() {
        super.showFragment(new GiftAddNameMessageFragment());
    }


}
