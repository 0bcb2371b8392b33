/*
 * Shows the gift sign-in introduction layout and records a "GiftUnauthenticatedView" screen view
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

public class GiftSignInIntroFragment extends Fragment {

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_gift_signin_intro, container, false);

		// The host activity's application must be a StarbucksApplication for this cast, and hence
		// the screen view, to work.
		Tracker tracker = ((StarbucksApplication) getActivity().getApplication()).getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
		tracker.setScreenName("GiftUnauthenticatedView");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		
		
		return rootView;
	}
	

	
}
