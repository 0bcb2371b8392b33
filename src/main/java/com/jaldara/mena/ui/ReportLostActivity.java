/*
 * Hosts ReportLostFragment under the settings title; onCreate hands savedInstanceState to
 * initWithTitleRes and makes no direct super.onCreate call.
 */
package com.jaldara.mena.ui;

import android.os.Bundle;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.ReportLostFragment;

/**
 * Activity hosting the report lost fragment
 */
public class ReportLostActivity extends BaseActivityWithoutDrawer {
    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.initWithTitleRes( savedInstanceState, R.string.settings );
        showReportLostFragment();
    }

    /**
     * Shows the ReportLostFragment
     */
    protected void showReportLostFragment() {
        super.showFragment( new ReportLostFragment() );
    }

}
