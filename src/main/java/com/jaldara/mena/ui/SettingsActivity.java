/*
 * Hosts SettingsFragment with the signed-in flag taken from the launching intent, plus an
 * ActivityHandler that is resumed and paused with the activity. The handler shows a progress
 * message for what 100 and dismisses progress two seconds after what 101. returnToHome clears the
 * database tables and finishes with RESULT_OK and a RELAUNCH_HOME extra. Back does the same,
 * without clearing, when the screen was opened from a custom URL.
 */
package com.jaldara.mena.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.jaldara.mena.R;

import java.lang.ref.WeakReference;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.CustomHandler;

/**
 * Activity hosting the settings fragment
 */
public class SettingsActivity extends BaseActivityWithoutDrawer {

    protected ActivityHandler handler;

    private boolean fromCustomUrl;

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.initWithTitleRes( savedInstanceState, R.string.settings );
        Bundle extras = getIntent().getExtras();
        showSettingsFragment( extras );
        // The handler is created in onCreate, which runs before onResume and onPause use it.
        handler = new ActivityHandler( this );
    }

    /**
     * Show the settings Fragment
     * 
     * @param extras Bundle
     */
    private void showSettingsFragment( final Bundle extras ) {
        // isSignedIn is read outside the try block; only IS_FROM_CUSTOM_URL is guarded, and it
        // stays false if reading it throws.
        boolean isSigned = extras.getBoolean( "isSignedIn" );
        try {
            fromCustomUrl = extras.getBoolean( "IS_FROM_CUSTOM_URL" );
        }
        catch ( Exception e ) {

        }

        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setSignedIn( isSigned );
        super.showFragment( settingsFragment );
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.pause();
    }

    /**
     * Clears the stored data and returns to the home screen
     */
    public void returnToHome() {
        // Tables are cleared before the result is set, so the caller relaunches home with no
        // stored data.
        AppHelper.clearDatabaseTables();
        Intent intent = new Intent();
        intent.putExtra( "RELAUNCH_HOME", true );
        setResult( Activity.RESULT_OK, intent );
        finish();
    }

    @Override
    public void onBackPressed() {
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

    /**
     * Handler delivering messages to the settings activity.
     */
    static class ActivityHandler extends CustomHandler {

        /**
         * The field is static, so every handler shares one reference; constructing a new handler
         * repoints it, and an older handler then delivers to the newest activity.
         */
        private static WeakReference<SettingsActivity> activityRef;

        /**
         * Instantiates a new handler.
         * 
         * @param parentActivity the parent activity
         */
        public ActivityHandler( final SettingsActivity parentActivity ) {
            activityRef = new WeakReference<SettingsActivity>( parentActivity );
        }

        @Override
        public void processMessage( final Message message ) {

            // Once the activity has been collected, messages are dropped instead of being handled.
            SettingsActivity activity = null;
            if ( activityRef != null ) {
                activity = activityRef.get();
                if ( activity == null ) {
                    return;
                }
            }

            AppLogger.info( this.getClass().getName(), "CustomHandler.processMessage() what:" + message.what );

            switch ( message.what ) {
            // show a message
            case 100:
                activity.showProgress( (String) message.obj );
                break;

            // remove the loading indicator after a delay
            case 101:
                // A final copy lets the delayed Runnable use the activity resolved when the
                // message arrived.
                final SettingsActivity settings = activity;
                // Progress is dismissed 2000 ms after the message; any exception from
                // dismissProgress is logged and swallowed so the handler keeps running.
                postDelayed( new Runnable() {

                    @Override
                    public void run() {
                        try {
                            AppLogger.info( this.getClass().getName(), "CustomHandler.processMessage() call to remove loading" );
                            settings.dismissProgress();
                        }
                        catch ( Exception e ) {
                            AppLogger.info( "SettingsActivity", "CustomHandler.processMessage()" + e.toString() );
                        }
                    }
                }, 2000 );
                break;

            default:
                break;
            }

        }

    }
}
