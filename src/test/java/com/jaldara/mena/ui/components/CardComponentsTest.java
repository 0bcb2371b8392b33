package com.jaldara.mena.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10 of the card screens: the card number field and display, and the checkable row. */
@RunWith(RobolectricTestRunner.class)
public class CardComponentsTest {

    @Test
    public void theCardNumberFieldGroupsTheDigitsAsTheyAreTypedAndGivesThemBackPlain() {
        final SBCardNumberEditText field = new SBCardNumberEditText(RuntimeEnvironment.getApplication());
        // the add-card screen hands the field its beforeTextChanged, as AddCardTransferBalanceFragment does
        field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                field.beforeTextChanged(s, start, count, after);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        for (char digit : "6001000011112222".toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(digit));
        }
        assertEquals("6001\u00A00000\u00A01111\u00A02222", field.getText().toString());
        assertEquals(field.getText().length(), field.getSelectionStart());
        assertEquals("6001000011112222", field.getCardNumber());
    }

    @Test
    public void theCardNumberDisplayMasksAllButTheLastFourDigits() {
        SBCardNumberShowingComponent shown = new SBCardNumberShowingComponent(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        shown.setTextType(100);
        shown.setNewText("6001000011112222");
        assertEquals("\u2022\u2022\u2022\u2022\u2002\u2022\u2022\u2022\u2022\u2002\u2022\u2022\u2022\u2022\u20022222",
                shown.getText().toString());
        shown.setTextType(101);
        shown.setNewText("6001000011112222");
        assertEquals("6001000011112222", shown.getText().toString());
    }

    @Test
    public void aCheckableRowShowsItsCheckedState() {
        CheckableLinearLayout row = new CheckableLinearLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        row.toggle();
        assertTrue(row.isChecked());
        assertTrue(contains(row.getDrawableState(), android.R.attr.state_checked));
        row.toggle();
        assertFalse(contains(row.getDrawableState(), android.R.attr.state_checked));
    }

    private static boolean contains(int[] states, int state) {
        for (int each : states) {
            if (each == state) {
                return true;
            }
        }
        return false;
    }
}
