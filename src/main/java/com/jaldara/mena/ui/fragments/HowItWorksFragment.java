/*
 * Inflates a fixed layout as the fragment's view and keeps a reference to it in rootView. There is
 * no input, logic or other state.
 */
package com.jaldara.mena.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldara.mena.R;

/**
 * Displays the "how it works" content.
 */
public class HowItWorksFragment extends Fragment {

  private View rootView;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.screen_how_it_works_ui, container, false);
    return rootView;
  }
}
