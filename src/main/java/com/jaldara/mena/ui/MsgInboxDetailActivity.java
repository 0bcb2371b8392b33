/*
 * Hosts MsgInboxDetailFragment and titles the screen with the message's 1-based position:
 * current_msg 0 and total_msg 5 are passed to msg_inbox_delete_msg_count as 1 and 5. Back presses
 * are handed to the fragment's returnToList.
 */
package com.jaldara.mena.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.MsgInboxDetailFragment;

/**
 * This class shows a single inbox message in a detail fragment
 */
public class MsgInboxDetailActivity extends BaseActivityWithoutDrawer {

	private int totalMsg;
	private int currentMsg;

	private Fragment detailFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without an intent or extras, the title stays empty and both counters stay 0.
		String msgIndex = "";
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				totalMsg = bundle
						.getInt("total_msg");
				currentMsg = bundle
						.getInt("current_msg");
				msgIndex = this.getString(R.string.msg_inbox_delete_msg_count,
						currentMsg + 1, totalMsg);
			}

		}
		super.initWithTitle(savedInstanceState, msgIndex);
		super.setLayoutMode(515);

		// show detail fragment now
		showDetailFragment();
	}// end onCreate

	protected void showDetailFragment() {
		detailFragment = new MsgInboxDetailFragment();
		super.showFragment(detailFragment);
	}

	public Fragment getDetailFragment() {
		return detailFragment;
	}

	/**
	 * Back goes to the fragment's returnToList instead of finishing; detailFragment must already
	 * be set, which showDetailFragment does in onCreate.
	 */
	@Override
	public void onBackPressed() {
		((MsgInboxDetailFragment) detailFragment).returnToList();
	}
}// end class
