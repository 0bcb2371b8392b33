/*
 * Shows GiftSentFragment under the gift_sent title; a touch that reaches the activity itself
 * closes it.
 */
package com.jaldara.mena.ui;

import android.os.Bundle;
import android.view.MotionEvent;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.GiftSentFragment;

/**
 * A Class to display the gift sent information.
 *
 */


public class GiftSentActivity extends BaseActivityWithoutDrawer {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithTitleRes(savedInstanceState, R.string.gift_sent);
        this.setupFragment();
    }

    private void setupFragment() {
        GiftSentFragment fragment = new GiftSentFragment();

        super.showFragment(fragment);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Finishes on the first touch event, of any action, that no view consumed.
        this.finish();
        return super.onTouchEvent(event);
    }
}
