/*
 * Opens the card transfer screen: it sets the transfer-card title, applies layout mode 517 and
 * shows a TransferCardFragment.
 */
package com.jaldara.mena.ui;

import android.os.Bundle;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.TransferCardFragment;

public class TransferCardActivity extends BaseActivityWithoutDrawer {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initWithTitleRes(savedInstanceState, R.string.title_activity_transfer_card);
        super.setLayoutMode(517);
		initFragment();
	}

	protected void initFragment() {
		super.showFragment(new TransferCardFragment());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
