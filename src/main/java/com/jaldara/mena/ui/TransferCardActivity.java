package com.jaldara.mena.ui;

import android.os.Bundle;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.TransferCardFragment;

public class TransferCardActivity extends BaseActivityWithoutDrawer {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Same order as the other single-fragment screens: toolbar, then screen id, then the
		// fragment.
		super.setupToolbar(savedInstanceState, R.string.title_activity_transfer_card);
        super.setScreenId(517);
		initFragment();
	}

	protected void initFragment() {
		super.replaceContent(new TransferCardFragment());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
