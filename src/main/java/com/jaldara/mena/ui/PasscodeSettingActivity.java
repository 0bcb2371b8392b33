/*
 * Runs a two-round passcode setup on a four-slot keypad screen. The first complete entry is
 * encrypted with the application key and compared with the value from
 * CardDataStore.getStoredPasscode(), so reusing that passcode is refused. The second entry must
 * equal the first; the passcode is then saved and enabled, a session is started, an event is
 * posted and the screen closes. All state lives in passcodeIndex (the last filled slot, from -1
 * for none to 3 for full) and firstPasscode (the first entry, kept between rounds). onCreate must
 * fill passcodeViews before any click arrives, because onClick indexes that list.
 */
package com.jaldara.mena.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.jni.SecurityImplNative;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.components.PasscodeTextView;

import java.util.ArrayList;

import app.util.CardDataStore;
import app.util.Encryptor;
import app.util.SessionManager;

/**
 * Passcode Setting Activity
 */
public class PasscodeSettingActivity extends BaseActivityWithoutDrawer implements OnClickListener {

    // the message text view
    private CustomTextView messageText;

    // the passcode index
    private int passcodeIndex = -1;

    // passcode views
    private ArrayList<PasscodeTextView> passcodeViews = new ArrayList<PasscodeTextView>();

    // the first passcode
    private String firstPasscode = null;

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_passcode_setting );

        // Eleven keypad views share this listener; onClick singles out keypad_digit11 as delete
        // and treats every other one as a digit key.
        findViewById( R.id.keypad_digit1 ).setOnClickListener( this );
        findViewById( R.id.keypad_digit2 ).setOnClickListener( this );
        findViewById( R.id.keypad_digit3 ).setOnClickListener( this );
        findViewById( R.id.keypad_digit4 ).setOnClickListener( this );
        findViewById( R.id.keypad_digit5 ).setOnClickListener( this );
        findViewById( R.id.keypad_digit6 ).setOnClickListener( this );
        findViewById( R.id.keypad_digit7 ).setOnClickListener( this );
        findViewById( R.id.keypad_digit8 ).setOnClickListener( this );
        findViewById( R.id.keypad_digit9 ).setOnClickListener( this );
        findViewById( R.id.keypad_digit10 ).setOnClickListener( this );
        findViewById( R.id.keypad_digit11 ).setOnClickListener( this );

        messageText = (CustomTextView) findViewById( R.id.passcode_error_message );

        // The slots are added in screen order digit1 to digit4, so list index 0 to 3 matches the
        // slot position that passcodeIndex counts.
        PasscodeTextView passcodeView = (PasscodeTextView) findViewById( R.id.digit1 );
        passcodeViews.add( passcodeView );
        passcodeView = (PasscodeTextView) findViewById( R.id.digit2 );
        passcodeViews.add( passcodeView );
        passcodeView = (PasscodeTextView) findViewById( R.id.digit3 );
        passcodeViews.add( passcodeView );
        passcodeView = (PasscodeTextView) findViewById( R.id.digit4 );
        passcodeViews.add( passcodeView );
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick( final View v ) {
        // Delete clears the current slot and steps back one; at -1 it does nothing. A digit key
        // fills the next slot only while fewer than four are filled, so extra presses on a full
        // entry are ignored.
        switch ( v.getId() ) {
        case R.id.keypad_digit11:
            if ( passcodeIndex >= 0 ) {
                PasscodeTextView currentTextView = passcodeViews.get( passcodeIndex );
                currentTextView.setIsPasscodeSet( false );
                passcodeIndex--;
            }
            break;
        default:
            if ( passcodeIndex < 3 ) {
                passcodeIndex++;
                PasscodeTextView currentTextView = passcodeViews.get( passcodeIndex );
                // Each digit key is expected to be a LinearLayout whose tag holds its digit as a
                // String; the trimmed tag goes into both the slot text and the slot tag, and
                // getEnteredPasscode reads the tags.
                String passcode = ( (String) ( (LinearLayout) v ).getTag() ).trim();
                currentTextView.setText( passcode );
                currentTextView.setTag( passcode );
                currentTextView.setIsPasscodeSet( true );
                // Filling the fourth slot completes an entry and decides which round it belongs
                // to.
                if ( passcodeIndex == 3 ) {
                    if ( TextUtils.isEmpty( firstPasscode ) ) {
                        firstPasscode = getEnteredPasscode();
                        String storedPasscode = CardDataStore.getStoredPasscode();
                        Encryptor.initialize();
                        // The encrypted bytes are turned into a String so they can be compared
                        // with the stored string value; a match means the new passcode equals the
                        // current one.
                        byte[] encryptedPayload = Encryptor.encrypt( firstPasscode.getBytes(), SecurityImplNative.getInstance().getApplicationKey(), null );
                        String encryptedLocalPasscode = new String( encryptedPayload );
                        if ( !TextUtils.isEmpty( storedPasscode ) && storedPasscode.equals( encryptedLocalPasscode ) ) {
                            // Clearing the first entry makes the next complete entry count as a
                            // first round again.
                            firstPasscode = null;
                            showMessageAndReset( R.string.passcode_setting_same_message );
                            // The reset runs before the delayed clear in showMessageAndReset
                            // fires, so that callback starts clearing from slot 0.
                            passcodeIndex = -1;
                            return;
                        }
                        showMessageAndReset( R.string.passcode_setting_reenter_message );
                        passcodeIndex = -1;
                    }
                    else {
                        // Confirmation round: the slots now hold the second entry, which is
                        // compared as plain text with the first.
                        String nextPasscode = getEnteredPasscode();
                        if ( nextPasscode.equals( firstPasscode ) ) {
                            showPasscodeSetToast();
                            CardDataStore.savePasscode( nextPasscode );
                            CardDataStore.setPasscodeEnabled( true );
                            SessionManager.getInstance().startSession();
                            StarbucksApplication.postEvent( 13, 17, null );
                            finish();
                        }
                        else {
                            // On a mismatch both entries are dropped and the user starts over from
                            // the first round.
                            firstPasscode = null;
                            showMessageAndReset( R.string.passcode_error_1 );
                            passcodeIndex = -1;
                        }
                    }

                }
            }
            break;
        }
    }

    /**
     * Shows the toast confirming that the passcode was set
     */
    private void showPasscodeSetToast() {
        Toast.makeText( this, R.string.passcode_set_properly, Toast.LENGTH_SHORT ).show();
    }

    /**
     * Gets the passcode
     * 
     * @return the passcode
     */
    private String getEnteredPasscode() {
        // Joins the four slot tags in list order, for example "1", "9", "0", "4" gives "1904". It
        // is called only when the fourth slot has just been filled, so every tag comes from the
        // current entry.
        String enteredPasscode = "";
        for ( TextView passcodeView : passcodeViews ) {
            enteredPasscode += (String) passcodeView.getTag();
        }
        return enteredPasscode;
    }

    /**
     * Display messages and reset pass code views
     * 
     * @param message the message id
     */
    private void showMessageAndReset( final int message ) {
        // Clears the slots and shows the message after 120 ms, so the fourth digit stays visible
        // briefly. Callers reset passcodeIndex themselves; slots typed into since then are kept.
        final Handler handler = new Handler();
        handler.postDelayed( new Runnable() {

            @Override
            public void run() {
                // Starts one past the current index. With passcodeIndex at -1 all four slots are
                // cleared; if the user typed two digits within the 120 ms, the index is 1 and only
                // slots 2 and 3 are cleared.
                for ( int i = passcodeIndex + 1; i < passcodeViews.size(); i++ ) {
                    passcodeViews.get( i ).setIsPasscodeSet( false );
                }
                messageText.setText( message );
            }
        }, 120 );
    }

}
