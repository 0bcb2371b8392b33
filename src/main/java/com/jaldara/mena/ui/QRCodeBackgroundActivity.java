/*
 * Sets result code 1001, selects layout mode 505 and immediately shows PayBarcodeDialog over an
 * otherwise empty screen.
 */
package com.jaldara.mena.ui;

import android.os.Bundle;

/**
 * Activity hosting the pay barcode dialog
 */
public class QRCodeBackgroundActivity extends BaseActivityWithoutDrawer {

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The result is set first, so the caller receives 1001 however the activity finishes
        // unless a later call replaces it.
        setResult( 1001 );

        super.setLayoutMode( 505 );
        showPayBarcodeDialog();

    }

    /**
     * Shows pay barcode dialog
     */
    protected void showPayBarcodeDialog() {
        super.showFragment( new PayBarcodeDialog() );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
