/*
 * Shows one store's details in StoresDetailFragment. When a new intent reaches this existing
 * activity, the fragment is asked to reload the store from it.
 */
package com.jaldara.mena.ui;

import android.content.Intent;
import android.os.Bundle;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.StoresDetailFragment;

public class StoresDetailsActivity extends BaseActivityWithoutDrawer  {

	private StoresDetailFragment detailFragment;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
       
    	super.initWithTitleRes(savedInstanceState, R.string.store_details_activity_title);
    	super.setLayoutMode(511);
    	showDetailFragment();
    }
    
    protected void showDetailFragment() {
		detailFragment = new StoresDetailFragment();
    	super.showFragment(detailFragment);
    }
    
    @Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// detailFragment is set in onCreate, so this relies on onCreate having run first.
		detailFragment.reloadStore(intent);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishing after the default back handling closes this screen.
		this.finish();
	}

}
