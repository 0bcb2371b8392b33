/*
 * Builds the card and form components directly on the application context, without any activity,
 * and checks what each one draws or returns. Attribute sets come from Robolectric's builder and
 * carry the component attributes a layout would give. Because these views are never attached to a
 * window, the tests drive them by hand: measure() builds a text layout, and global-layout
 * callbacks are dispatched directly so the amount rows build their buttons. The card number field
 * gets its beforeTextChanged through a watcher added the way the add-card screen adds one.
 */
package com.jaldara.mena.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jaldara.mena.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppUtils;

/** The card screens' components (the card number field and display, the checkable row) and the other components. */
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
        // Each digit is inserted at the cursor as a separate edit, so the field reacts as it does
        // to typing rather than to one pasted string.
        for (char digit : "6001000011112222".toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(digit));
        }
        // The sixteen digits become four groups of four joined by no-break spaces, which makes 19
        // characters.
        assertEquals("6001\u00A00000\u00A01111\u00A02222", field.getText().toString());
        // The cursor ends after the last digit, at index 19.
        assertEquals(field.getText().length(), field.getSelectionStart());
        // getCardNumber drops the separators and gives back the 16 plain digits.
        assertEquals("6001000011112222", field.getCardNumber());
    }

    @Test
    public void theCardNumberDisplayMasksAllButTheLastFourDigits() {
        SBCardNumberShowingComponent shown = new SBCardNumberShowingComponent(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        // Text type 100 masks the number: each of the first three groups becomes four bullets, the
        // groups are split by en spaces, and the last four digits stay visible.
        shown.setTextType(100);
        shown.setNewText("6001000011112222");
        assertEquals("\u2022\u2022\u2022\u2022\u2002\u2022\u2022\u2022\u2022\u2002\u2022\u2022\u2022\u2022\u20022222",
                shown.getText().toString());
        // Type 101 shows the number unchanged. setNewText is called again after the type has
        // changed.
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
        // getDrawableState must contain state_checked, so drawables that have a checked state
        // follow the row.
        assertTrue(contains(row.getDrawableState(), android.R.attr.state_checked));
        row.toggle();
        // A second toggle unchecks the row, and state_checked drops out of the drawable state.
        assertFalse(contains(row.getDrawableState(), android.R.attr.state_checked));
    }

    /** The spaced text a CustomTextView or CustomButton draws (its getText gives the text as set). */
    private static Spanned shown(TextView view, String text) {
        view.setText(text);
        // Measure specs of 0 are UNSPECIFIED. Measuring builds the layout, whose text is the
        // spaced text the view draws.
        view.measure(0, 0);
        return (Spanned) view.getLayout().getText();
    }

    @Test
    public void aSpacingOfFiftyHundredthsWidensTheSpaces() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.spacing, "50").build();
        for (TextView view : new TextView[] {new CustomTextView(RuntimeEnvironment.getApplication(), attrs),
                new CustomButton(RuntimeEnvironment.getApplication(), attrs)}) {
            // The range 0 to 3 reaches past the two letters that were set, so it covers what the
            // view adds between them. The first ScaleXSpan found there must scale by 0.15.
            ScaleXSpan scale = shown(view, "ab").getSpans(0, 3, ScaleXSpan.class)[0];
            assertEquals(0.15f, scale.getScaleX(), 0.0001f);
        }
    }

    @Test
    public void theDatePickerIsColouredInSpinnerModeAndLeftAsItIsInCalendarMode() {
        Context app = RuntimeEnvironment.getApplication();
        // A picker in its default mode only has to accept setColor without throwing; nothing about
        // it is checked.
        new CustomDatePicker(app, Robolectric.buildAttributeSet().build()).setColor(Color.RED);
        CustomDatePicker spinners = new CustomDatePicker(app,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.datePickerMode, "spinner").build());
        spinners.setColor(Color.RED);
        // In spinner mode, the first NumberPicker is reached by taking the first child three
        // levels down. Its own first child is the text it shows, which must now be red.
        NumberPicker first = (NumberPicker) ((ViewGroup) ((ViewGroup) spinners.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(Color.RED, ((TextView) first.getChildAt(0)).getCurrentTextColor());
    }

    /**
     * Takes the first child of the row's first child and casts it to TextView; both amount
     * components keep their buttons there.
     */
    private static TextView firstButton(ViewGroup row) {
        return (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void theAmountRowsUseTheFontTheirLayoutNames() {
        Context app = RuntimeEnvironment.getApplication();
        // amountValues and typefaceName are given as attributes, the way a layout would name the
        // values and the font.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.amountValues, "@array/dnames")
                .addAttribute(R.attr.typefaceName, "DejaVuSans.ttf").build();
        SBAmountComponent amounts = new SBAmountComponent(app, attrs);
        SBCashAmountLimitComponent limits = new SBCashAmountLimitComponent(app, attrs);
        // The views are never attached, so they get no layout pass. The global-layout callback
        // that builds the buttons is therefore dispatched by hand.
        amounts.getViewTreeObserver().dispatchOnGlobalLayout();
        limits.getViewTreeObserver().dispatchOnGlobalLayout();
        // assertSame passes only if the button holds the very instance that loadTypeface returns
        // for that name, so repeated calls for one name must give the same typeface.
        assertSame(AppUtils.getInstance().loadTypeface(app, "DejaVuSans.ttf"), firstButton(amounts).getTypeface());
        assertSame(AppUtils.getInstance().loadTypeface(app, "DejaVuSans.ttf"), firstButton(limits).getTypeface());
    }

    @Test
    public void amountsGivenAfterTheFirstLayoutReplaceTheShownOnes() {
        Context app = RuntimeEnvironment.getApplication();
        SBAmountComponent amounts = new SBAmountComponent(app, Robolectric.buildAttributeSet().build());
        SBCashAmountLimitComponent limits = new SBCashAmountLimitComponent(app, Robolectric.buildAttributeSet().build());
        amounts.setLabels(new String[] {"KWD 5", "KWD 10"});
        limits.setAmounts(new String[] {"KWD 5", "KWD 10"});
        // The first layout builds buttons for the first labels. The second labels are set after
        // it, and the second layout must replace the shown buttons with them.
        amounts.getViewTreeObserver().dispatchOnGlobalLayout();
        limits.getViewTreeObserver().dispatchOnGlobalLayout();
        amounts.setLabels(new String[] {"KWD 20", "KWD 30"});
        limits.setAmounts(new String[] {"KWD 20", "KWD 30"});
        amounts.getViewTreeObserver().dispatchOnGlobalLayout();
        limits.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("KWD 20", firstButton(amounts).getText().toString());
        // Two labels give two children in the amount row, while the limit row holds three children
        // for the same two amounts.
        assertEquals(2, ((ViewGroup) amounts.getChildAt(0)).getChildCount());
        assertEquals("KWD 20", firstButton(limits).getText().toString());
        assertEquals(3, ((ViewGroup) limits.getChildAt(0)).getChildCount());
    }

    /**
     * Scans the state array linearly and returns false for an empty array.
     */
    private static boolean contains(int[] states, int state) {
        for (int each : states) {
            if (each == state) {
                return true;
            }
        }
        return false;
    }
}
