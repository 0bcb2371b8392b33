/*
 * Lets the user pick English or Arabic and saves the choice through LocaleHelper. It then closes
 * the host activity with RESULT_OK and sends a language-change analytics event. Unless the current
 * locale already matches the choice, an information dialog follows.
 */
package com.jaldara.mena.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;

import app.util.AppHelper;
import app.util.LocaleHelper;

/**
 * This fragment is used to display &amp; select the language
 *
 */
public class LanguageSelectionFragment extends Fragment implements View.OnClickListener {

  private View rootView;
  private Activity activity;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.screen_language_selection, container, false);
    rootView.findViewById(R.id.btn_english).setOnClickListener(this);
    rootView.findViewById(R.id.btn_arabic).setOnClickListener(this);
    return rootView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Kept until onDetach, so setLanguage finishes the host only while attached.
    this.activity = activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    activity = null;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_english:
        // The tags go to LocaleHelper unchanged; clicks on other ids do nothing.
        setLanguage("en-US");
        break;
      case R.id.btn_arabic:
        setLanguage("ar-KW");
        break;
    }
  }

  /**
   * Save the locale setting in the application settings.
   * 
   * @param locale language code that is selected by user
   */
  private void setLanguage(String locale) {
    LocaleHelper.saveLocale(locale);
     // Read back after saving, so the check below compares with what was actually stored.
     String saved = LocaleHelper.getSavedLocale();
    if (activity != null) {
      Intent result = new Intent();
      activity.setResult(Activity.RESULT_OK, result);
      activity.finish();
      StarbucksApplication application = (StarbucksApplication) getActivity().getApplication();
      Tracker tracker = application.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
      HitBuilders.EventBuilder builder =
          new HitBuilders.EventBuilder()
              .setCategory("Language")
              .setAction("Language_Changed");
      tracker.send(builder.build());
    }
    String currentLocale = LocaleHelper.getCurrentLocale();
    // Skips the dialog only when the saved value and the current locale both equal the choice,
    // ignoring case. Example: picking "en-US" while on "en-US" shows nothing, and picking "ar-KW"
    // from "en-US" shows the dialog.
    if (currentLocale != null && locale.equalsIgnoreCase(saved)
        && currentLocale.equalsIgnoreCase(locale)) {
      return;
    }
    int[] buttons = new int[] {R.string.dialog_button_ok};
    Resources resources = StarbucksApplication.appContext.getResources();
    // Strings come from the application's resources rather than the finishing activity; the dialog
    // has id 12 and a single OK button.
    AppHelper.showDialog(activity, resources.getString(R.string.sb_information),
        resources.getString(R.string.Language_para),
        buttons, 12, true);
  }
}
