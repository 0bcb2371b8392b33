/*
 * LanguageSelectionActivity shows the language-selection fragment in a drawerless screen titled
 * from a string resource.
 */
package com.jaldara.mena.ui;

import android.os.Bundle;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.LanguageSelectionFragment;

public class LanguageSelectionActivity extends BaseActivityWithoutDrawer {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The title is set before the fragment is added.
        super.initWithTitleRes(savedInstanceState, R.string.language_selection_title);
        this.showLanguageFragment();
    }

    private void showLanguageFragment(){
        LanguageSelectionFragment languageSelectionFragment = new LanguageSelectionFragment();
        super.showFragment(languageSelectionFragment);
    }
}
