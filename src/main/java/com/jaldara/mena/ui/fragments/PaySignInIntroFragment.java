/*
 * Shows the pay intro layout to users who are not signed in and sends an analytics screen-view hit
 * each time its view is created.
 */
package com.jaldara.mena.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;

public class PaySignInIntroFragment extends Fragment {
	
    private View rootView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	    // The view is inflated without attaching it to the container, since the fragment manager
	    // adds it.
	    rootView = inflater.inflate(R.layout.pay_intro_screen, container, false);
		
	    StarbucksApplication application = (StarbucksApplication) getActivity().getApplication();
        Tracker tracker = application.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
        tracker.setScreenName("PayUnautheticatedView");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
	    return rootView;
	}
	
	
}
