/*
 * Shows a static "gift sent" layout; it keeps a reference to its host activity only between
 * onAttach and onDetach and reacts to no clicks.
 */
package com.jaldara.mena.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldara.mena.R;

public class GiftSentFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_gift_sent, container, false);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		this.activity = activity;

	}

	@Override
	public void onDetach() {

		super.onDetach();
		// Cleared so the fragment holds no reference to the activity once detached.
		activity = null;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		}
	}
}
