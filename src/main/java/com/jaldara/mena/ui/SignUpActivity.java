/*
 * Hosts the sign-up form in a window flagged secure, which keeps its contents out of screenshots
 * and non-secure displays. onCreate shows SignUpFragment and, when no user is signed in, sends a
 * get request of operation type 58 for the country list. SignUpHandler shows progress for message
 * 100 and hides it for message 101.
 */
package com.jaldara.mena.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.WindowManager;

import com.jaldara.mena.R;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.ui.fragments.SignUpFragment;

import java.lang.ref.WeakReference;

import app.util.AppLogger;
import app.util.CustomHandler;
import app.util.CardDataStore;

public class SignUpActivity extends BaseActivityWithoutDrawer {

	/**
	 * Assigned at the end of onCreate, after the fragment is shown and the country request is
	 * sent.
	 */
	protected SignUpHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithTitleRes(savedInstanceState, R.string.sign_up_header_title);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    	showSignUpFragment();
    	
    	// Signed-in users skip the country request.
    	if(!CardDataStore.isSignedIn()) {
    		requestCountries();
    	}
      
    	this.handler = new SignUpHandler(this);
    }

	private void showSignUpFragment() {
	    super.showFragment(new SignUpFragment());
    }

	public void requestCountries() {
	    Operation operation = new Operation(58, null);
        WebServices.getInstance().sendGetRequest(operation);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

			default:
				break;
            
        }
        return super.onOptionsItemSelected(item);
	}
	
	static class SignUpHandler extends CustomHandler {
		
		/**
		 * Static, so each new handler replaces the one reference that all handlers share; messages
		 * act on the most recently created activity while it is still reachable.
		 */
		private static WeakReference<SignUpActivity> activityRef;

		public SignUpHandler(SignUpActivity activity) {
			activityRef = new WeakReference<SignUpActivity>(activity);
		}

		@Override
		public void processMessage (Message msg) {
			
			SignUpActivity reference = null;
			if (activityRef != null) {
				reference = activityRef.get();
				// Messages are dropped once the activity has been garbage collected.
				if (reference == null)
					return;
				
			}
			
			AppLogger.log(getClass().getName(), "CustomHandler.processMessage() what:" + msg.what);
			switch (msg.what) {
			case 100 :
				reference.showProgress((String)msg.obj);
				break;
			case 101: {
				final SignUpActivity signUpActivity = reference;
				// Hiding progress waits 2000 ms, so a quick show and hide still leaves the
				// indicator visible for about two seconds.
				postDelayed(new Runnable () {

					@Override
					public void run () {
						try {
							AppLogger.log(getClass().getName(), "CustomHandler.processMessage() call to remove loading");
							signUpActivity.dismissProgress();
						} catch(Exception e) {
							AppLogger.log("SettingsActivity", "CustomHandler.processMessage()" + e.toString());
						}
					}
				}, 2000L);
				break; 
				}
			}
			
		}
		
	}
}
