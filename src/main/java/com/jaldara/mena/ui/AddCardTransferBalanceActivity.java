/*
 * Shows the add-card balance-transfer fragment under a titled toolbar, in a window whose contents
 * are kept out of screenshots.
 */
package com.jaldara.mena.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.AddCardTransferBalanceFragment;

public class AddCardTransferBalanceActivity extends BaseActivityWithoutDrawer {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Used in place of super.onCreate: initWithTitleRes calls the parent's onCreate itself and
		// shows the toolbar.
		super.initWithTitleRes(savedInstanceState, R.string.slot_page_add_card_header);
		getWindow().setFlags (WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
		// Must come before initFragment, because showFragment reads this mode; 507 is not 505, so
		// the fragment goes into the left frame.
		super.setLayoutMode(507);
        initFragment();
	}
	
	protected void initFragment() {
		super.showFragment(new AddCardTransferBalanceFragment());
	}
}
