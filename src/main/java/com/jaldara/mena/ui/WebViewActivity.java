/*
 * Shows a WebViewFragment for the URL passed under URL_EXTRA. The title comes from TITLE_EXTRA, or
 * is the app name when that extra is missing or empty.
 */
package com.jaldara.mena.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.fragments.WebViewFragment;

public class WebViewActivity extends BaseActivityWithoutDrawer {

    public static String URL_EXTRA = "web_url";
    public static String TITLE_EXTRA = "web_url_title";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without an intent both values stay null: the title falls back to the app name, and the
        // fragment receives a null url.
        String url = null;
        String title = null;
        Intent intent = this.getIntent();
        if (intent != null) {
            url = intent.getStringExtra(URL_EXTRA);
            title = intent.getStringExtra(TITLE_EXTRA);
        }

        if (TextUtils.isEmpty(title)) {
            super.initWithTitleRes(savedInstanceState, R.string.app_name);
        } else {
            super.initWithTitle(savedInstanceState, title);
        }
        super.setLayoutMode(512);
        openWebFragment(url);
    }

    protected void openWebFragment(String url) {
        super.showFragment(new WebViewFragment(url));
    }

}
