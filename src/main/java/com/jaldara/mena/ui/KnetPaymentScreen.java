/*
 * KnetPaymentScreen shows the KNET payment fragment in a drawerless screen. The window is marked
 * secure and uses the left-frame layout.
 */
package com.jaldara.mena.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.KnetPaymentFragment;

public class KnetPaymentScreen extends BaseActivityWithoutDrawer {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // FLAG_SECURE is set before initialisation, keeping the window out of screenshots and
        // non-secure displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.initWithTitle(savedInstanceState, getResources().getString(R.string.knet_payment_title));
        // 504 is not 505, so showFragment uses the left frame.
        super.setLayoutMode(504);
        this.showKnetFragment();
    }

    protected void showKnetFragment() {
        KnetPaymentFragment knetPaymentFragment = new KnetPaymentFragment();
        super.showFragment(knetPaymentFragment);
    }

}
