/*
 * Hosts ReloadFragment under a title chosen by the create_card extra: the card-creation title when
 * true, the reload title otherwise. When the IS_FROM_CUSTOM_URL extra is set, back finishes with
 * RESULT_OK and a RELAUNCH_HOME extra instead of the normal back behaviour. finishWithResult lets
 * callers end the screen with their own result code and no data.
 */
package com.jaldara.mena.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.ReloadFragment;

/**
 * Reload Activity
 */
public class ReloadActivity extends BaseActivityWithoutDrawer {

    private boolean createCard;
    private boolean fromCustomUrl;
    private String title;

    /**
     * Extras are read before initWithTitle because the title depends on create_card.
     */
    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        // Both flags stay false if the intent has no extras or reading them throws, because the
        // exception is caught and ignored.
        createCard = false;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        try {
            createCard = extras.getBoolean( "create_card" );
            fromCustomUrl = extras.getBoolean( "IS_FROM_CUSTOM_URL" );
        }
        catch ( Exception e ) {
            // do nothing
        }
        Resources resources = getResources();
        if ( createCard ) {
            title = resources.getString( R.string.cr_card_title );
        }
        else {
            title = resources.getString( R.string.reload_title );
        }
        super.initWithTitle( savedInstanceState, title );
        super.setLayoutMode( 506 );
        showReloadFragment();
    }

    /**
     * Shows the reloadfragment
     */
    protected void showReloadFragment() {
        super.showFragment( new ReloadFragment() );
    }

    /**
     * Ends the screen with the given result code.
     */
    public void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Screens reached from a custom URL tell the caller to relaunch home instead of just
        // popping back.
        if ( fromCustomUrl ) {
            Intent intent = new Intent();
            intent.putExtra( "RELAUNCH_HOME", true );
            setResult( Activity.RESULT_OK, intent );
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
