/*
 * Guards resource ids that code refers to by number. Each pinned id must still name the same type
 * and entry, and a pinned string must format as expected. Two raw files must also load: the
 * keystore as BKS and the container as JSON. A second test checks that the Arabic hello_world text
 * starts right to left.
 */
package com.jaldara.mena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Resources;

import java.security.KeyStore;
import java.text.Bidi;
import java.util.Scanner;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinnedResourcesTest {

    /** Numeric ids as public.xml fixes them, with the resource each one must name. */
    private static final Object[][] PINS = {
        {2131230940, "drawable/store_feature_liquor_sold"},
        {2131296395, "id/drawer_layout"}, {2131296826, "id/viewOptionItem_valueText"},
        {2131427415, "layout/dialog_password_confirmation"}, {2131427416, "layout/fragment_manage_card"},
        {2131427427, "layout/fragment_top_up_notification"}, {2131427466, "layout/fragment_no_card"},
        {2131558402, "raw/gtm_default_container"}, {2131558405, "raw/certificate_keystore"},
        {2131820544, "xml/analytics_tracker"},
        {2131623975, "string/gift_password_dialog_title"}, {2131623979, "string/date_picker_title"},
        {2131623980, "string/date_picker_title_mode_101"}, {2131624024, "string/button_continue"},
        {2131624026, "string/report_lost_password_title"}, {2131624042, "string/toast_card_added"},
        {2131624074, "string/password_hide_label"}, {2131624079, "string/knet_payment_title"},
        {2131624091, "string/ok_button_caption"}, {2131624098, "string/error_page_url"},
        {2131624106, "string/invalid_password_message"}, {2131624108, "string/language_selection_title"},
        {2131624139, "string/toast_balance_transferred"}, {2131624167, "string/toast_balance_updated"},
        {2131624211, "string/error_page_title"}, {2131624226, "string/invalid_password_title"},
        {2131624235, "string/date_picker_title_mode_100"}, {2131624252, "string/toast_bad_request"},
        {2131624253, "string/toast_server_error"}, {2131624255, "string/toast_invalid_email"},
        {2131624260, "string/history_title"}, {2131624266, "string/inbox_no_new_messages"},
        {2131624283, "string/progress_please_wait"}, {2131624286, "string/manage_card_title"},
        {2131624312, "string/store_feature_wifi_access"}, {2131624326, "string/pay_title"},
        {2131624327, "string/toast_payment_cancelled"}, {2131624328, "string/toast_payment_failed"},
        {2131624357, "string/password_show_label"}, {2131624365, "string/distance_under_tenth"},
        {2131624371, "string/stores_title"}, {2131624376, "string/inbox_unread_subtitle"},
        {2131624385, "string/gift_title"}, {2131624386, "string/inbox_title"},
        {2131624389, "string/low_balance_alert_title"}, {2131624391, "string/amount_limit_off"},
        {2131624392, "string/amount_limit_more"}, {2131624395, "string/low_balance_alert_set_message"},
        {2131624396, "string/low_balance_alert_off_message"}, {2131624416, "string/low_balance_alert_saved_title"},
    };

    @Test
    public void numericIdsNameTheirResourcesAndTheRawFilesLoad() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Object[] pin : PINS) {
            int id = (Integer) pin[0];
            // getResourceTypeName and getResourceEntryName give the two halves of the name, joined
            // with a slash to match the table's form.
            assertEquals(pin[1], res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
        }
        // The pinned id is inbox_unread_subtitle, which formats its argument 1 into 1 unread.
        assertEquals("1 unread", res.getString(2131624376, "1"));

        // BKS is a Bouncy Castle keystore type, so the provider is passed in directly. load throws
        // if the file is damaged or the password does not match.
        KeyStore keyStore = KeyStore.getInstance("BKS", new BouncyCastleProvider());
        keyStore.load(res.openRawResource(2131558405), "mena-keystore-pass".toCharArray());
        // The start-of-input delimiter makes next() return the whole stream as one token.
        // try-with-resources closes the scanner and its stream.
        try (Scanner container = new Scanner(res.openRawResource(2131558402)).useDelimiter("\\A")) {
            // JSONObject throws if the text is not a JSON object, and that is the whole check.
            new JSONObject(container.next());
        }
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicHelloWorldReadsRightToLeft() {
        String text = RuntimeEnvironment.getApplication().getString(R.string.hello_world);
        // With the default left-to-right setting, the base direction follows the first strong
        // character, so false means the text begins with a right-to-left letter.
        assertFalse(new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT).baseIsLeftToRight());
    }
}
