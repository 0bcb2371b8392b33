package com.jaldara.mena.ui.account;

import static com.jaldara.mena.ui.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.HomeActivity;
import com.jaldara.mena.ui.SettingsActivity;
import com.jaldara.mena.ui.WebViewActivity;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.util.CardDataStore;

/** The settings screen of a signed-in customer: profile, subscriptions, contact info, sign out, deactivation. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @Before
    public void signedOut() {
        reset();
    }

    /** Signs in from home and opens Settings from the drawer, once the profile has loaded. */
    private static SettingsActivity settingsOf(String email, String password) throws Exception {
        HomeActivity home = signIn(email, password);
        waitFor(CardDataStore::isSignedIn);
        return openSettings(home);
    }

    private static SettingsActivity openSettings(HomeActivity home) throws Exception {
        click(home.getWindow().getDecorView(), R.id.d_menu_icon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView drawer = (ListView) home.findViewById(R.id.d_left_drawer);
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SettingsActivity settings = open(SettingsActivity.class);
        waitFor(() -> settings.findViewById(R.id.containerNewsAndPromotion).isShown());
        return settings;
    }

    private static boolean checked(Activity settings, int id) {
        return ((CheckBox) settings.findViewById(id)).isChecked();
    }

    @Test
    public void settingsShowTheProfileFromTheServer() throws Exception {
        SettingsActivity settings = settingsOf("omar@example.com", "Latte2024");
        View screen = settings.getWindow().getDecorView();

        assertEquals("omar@example.com", text(screen, R.id.userEmailText));
        assertEquals(settings.getString(R.string.language_english), text(screen, R.id.languageText));
        assertFalse(checked(settings, R.id.cb_switchNews));
        assertFalse(checked(settings, R.id.cb_switchPartner));
        assertTrue(settings.findViewById(R.id.buttonAddCardv2).isShown());
    }

    @Test
    public void subscriptionTogglesAreStoredByTheServer() throws Exception {
        SettingsActivity settings = settingsOf("sara@example.com", "Mocha2024");
        assertFalse(checked(settings, R.id.cb_switchNews));
        assertTrue(checked(settings, R.id.cb_switchPartner));

        click(settings.getWindow().getDecorView(), R.id.containerNewsAndPromotion);
        waitFor(() -> checked(settings, R.id.cb_switchNews));

        SettingsActivity again = openSettings(start(HomeActivity.class, null));
        assertTrue(checked(again, R.id.cb_switchNews));
        assertTrue(checked(again, R.id.cb_switchPartner));
    }
}
