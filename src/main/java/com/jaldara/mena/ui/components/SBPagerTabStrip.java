/*
 * A ViewPager decor tab strip whose indicator takes the brand green color resource.
 */
package com.jaldara.mena.ui.components;

import android.content.Context;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import app.util.R;

/**
 * Tab strip set to use our color as default
 */
@ViewPager.DecorView
public class SBPagerTabStrip extends PagerTabStrip {

    public SBPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so it replaces whatever indicator color the base constructor set.
        setTabIndicatorColorResource(R.color.sb_mena_brand_green);
    }
}
