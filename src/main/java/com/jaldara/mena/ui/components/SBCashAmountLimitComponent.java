package com.jaldara.mena.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import com.jaldara.mena.StarbucksApplication;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.R;
import app.util.CountryCache;
import app.util.LocaleHelper;
import app.util.LoyaltyCardDao;

/**
 * Scrollable row of amount radio buttons plus one final extra button. The buttons are placed after
 * the first layout pass, because their widths come from getWidth.
 */
public class SBCashAmountLimitComponent extends HorizontalScrollView implements RadioGroup.OnCheckedChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Static, so it is shared by every instance. While it is true and the row is collapsed, only
     * three amounts show, followed by a substitute button at slot 3.
     */
    public static boolean enabled = true;

    /**
     * Called when a new amount is chosen.
     */
    private OnAmountCheckedListener checkListener;
    private List<String> amounts;

    private RadioGroup radioGroup;

    private Context context;
    private Typeface typeface;
    private boolean expanded;
    private int visibleCount;

    private ArrayList<SBAmountRadioButton> buttons;

    private ViewTreeObserver layoutObserver;
    private boolean layoutPassed;
    private AttributeSet attrs;

    public SBCashAmountLimitComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.attrs = attrs;
        try {
            TypedArray value = context.obtainStyledAttributes(attrs, R.styleable.SBAmountComponentAttrs);

            // load amounts from strings.xml
            int amountsResourceId = value.getResourceId(R.styleable.SBAmountComponentAttrs_amountValues, 0);
            // A resource id of 0 means the attribute is absent.
            if (amountsResourceId > 0) {
                this.loadAmountsFromResource(amountsResourceId);
            }

            // set font type
            String fontName = value.getString(R.styleable.SBAmountComponentAttrs_typefaceName);
            if (fontName != null) {
                this.typeface = AppUtils.getInstance().loadTypeface(this.getContext(), fontName);
            }

            value.recycle();
        } catch (Exception e) {
        }

        radioGroup = new RadioGroup(this.context);
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);

        // The group is added even with no amounts; createButtons then returns without adding
        // buttons.
        this.addView(radioGroup);
        createButtons();
    }

    /**
     * Creates one button per amount. Width, text and tag are set later in layoutButtons, once the
     * width is known.
     */
    private void createButtons() {

        if (amounts == null) {
            return;
        }

        buttons = new ArrayList<>();

        for (int i = 0; i < amounts.size(); i++) {

            SBAmountRadioButton button = new SBAmountRadioButton(this.context);

            buttons.add(button);
        }

        // lay the buttons out once the view has its width, in place of those shown
        layoutPassed = false;
        layoutObserver = getViewTreeObserver();
        // A dead observer cannot take listeners; in that case the buttons are never laid out.
        if (layoutObserver.isAlive()) {
            layoutObserver.addOnGlobalLayoutListener(this);
        }
    }

    private void loadAmountsFromResource(int resourceId) {
        String[] amountList = getResources().getStringArray(resourceId);

        if (amountList == null) {
            return;
        }

        amounts = new ArrayList<>();

        for (int i = 0; i < amountList.length; i++) {
            amounts.add(amountList[i].toString());
        }
    }

    /**
     * A null list is ignored and the previous amounts are kept. Otherwise the amounts are replaced
     * and the buttons rebuilt.
     */
    public void setAmounts(String[] list) {

        if (list == null) {
            return;
        }

        amounts = new ArrayList<>();

        for (int i = 0; i < list.length; i++) {
            amounts.add(list[i].toString());
        }

        createButtons();
    }

    /**
     * Called when the layout is complete
     */
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // Only perform once
        if (layoutPassed) {
            // The first pass lays out the buttons; the next pass removes the listener, so layout
            // runs once for each set of amounts. Before API 16 the removal method had the older name.
            if (Build.VERSION.SDK_INT < 16) {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
        else {
            layoutPassed = true;
            radioGroup.removeAllViews();
            layoutButtons();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        View selected = group.findViewById(checkedId);
        // layoutButtons gives every child an Integer tag, so this cast holds for every button in
        // the group.
        int index = (Integer) selected.getTag();

        // When collapsed, tag 3 is the substitute button. The first tap expands the row to show
        // all amounts and reports -1 instead of an index.
        if (index == 3) { // Show other amount selected

            if (!expanded && enabled) {
                expanded = true;
                radioGroup.removeAllViews();
                layoutButtons();
                index = -1;
            }
        }

        if (checkListener != null) {
            checkListener.onAmountSelected(index);
        }
    }

    private void layoutButtons() {

        int buttonWidth;

        if (!expanded) {
            // Collapsed, each button is a quarter of the width. Expanded uses about 2/9, so the
            // row scrolls. For example, 900 px gives 225 and 199.
            buttonWidth = (int) (getWidth() * 0.25f);

        } else {
            buttonWidth = (int) (getWidth() * 0.222222f);
        }

        int i = 0;

        // Add amounts
        for (; i < buttons.size(); i++) {

            // When collapsed, slot 3 gets a substitute button tagged 3, and the loop stops there.
            if (i == 3 && !expanded && enabled) {

                SBAmountRadioButton other = new SBAmountRadioButton(context);

                other.setWidth(buttonWidth);
                other.setText(StarbucksApplication.appContext.getString(R.string.amount_limit_more));

                other.setTypeface(this.typeface);
                visibleCount = 4;
                other.setTag(i);
                radioGroup.addView(other);

                break;
            }
            else {

                final SBAmountRadioButton amtBtn = buttons.get(i);

                amtBtn.setWidth(buttonWidth);
                amtBtn.setTypeface(this.typeface);
                amtBtn.setText(amounts.get(i));
                amtBtn.setTag(i);
                radioGroup.addView(amtBtn);
            }
        }

        // Add the last button after the amounts
        final SBAmountRadioButton otherButton = new SBAmountRadioButton(context);
        otherButton.setWidth(buttonWidth);
        otherButton.setTypeface(this.typeface);
        otherButton.setText(StarbucksApplication.appContext.getString(R.string.amount_limit_off));
        otherButton.setTag(buttons.size());
        radioGroup.addView(otherButton);

        selectCurrentAmount();
    }

    /**
     * Checks the button for the stored minimum limit. A limit of 0 checks the last child.
     * Otherwise it looks for the amount labelled as TopUpNotificationFragment labels them: the
     * currency code, a space and the limit (the code last for ar-KW). If indexOf finds nothing it
     * returns -1, getChildAt gives null, and nothing is checked.
     */
    public void selectCurrentAmount() {

        int min = LoyaltyCardDao.getCashBalanceMinimumLimit();

        int childNumber;

        if (min == 0) {
            childNumber = this.radioGroup.getChildCount() - 1;
        }
        else {
            String amountLabel = "ar-KW".equals(LocaleHelper.getCurrentLocale()) ? min + " " + CountryCache.getCurrency()
                    : CountryCache.getCurrency() + " " + min;
            childNumber = amounts.indexOf(amountLabel);
        }

        View button = radioGroup.getChildAt(childNumber);

        if (button != null) {
            ((SBAmountRadioButton) button).setChecked(true);
        }
    }

    // Disable cleanly when the views goes off the screen (Fragment change
    // usually).
    @Override
    protected void onDetachedFromWindow() {
        // Clears the group and lists once detached.
        super.onDetachedFromWindow();

        // Remove radio group from this layout
        this.removeView(radioGroup);

        amounts = null;
        radioGroup = null;
        layoutObserver = null;
        buttons = null;
    }

    /**
     * Sets the listener for when an amount is selected.
     */
    public void setISBAmountCheckChangeListener(OnAmountCheckedListener listener) {
        this.checkListener = listener;
    }

    public interface OnAmountCheckedListener {

        public void onAmountSelected(int index);
    }
}
