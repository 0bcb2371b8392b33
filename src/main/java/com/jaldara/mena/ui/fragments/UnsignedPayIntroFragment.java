/*
 * Shows a two-page intro for a user who has not signed in: a sign-in intro page and a how-it-works
 * page, ordered by layout direction, with buttons that open sign-up or a dialog activity. As the
 * user drags between the pages, the parent layout's dark background fades from transparent on the
 * sign-in page to alpha 239 on the how-it-works page. It snaps to the exact value whenever the
 * pager settles. isRtl and dialogType are static so the nested adapter can read them; the boolean
 * constructor and setDialogType set them.
 */
package com.jaldara.mena.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.HomeActivity;
import com.jaldara.mena.ui.SignUpActivity;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;
import com.viewpagerindicator.CirclePageIndicator;

import app.util.AppHelper;
import app.util.AppLogger;

public class UnsignedPayIntroFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager               viewPager;
    private View                    rootView;
    /**
     * Static, and written only by the boolean constructor, so the default constructor keeps
     * whatever value an earlier instance left.
     */
    private static boolean          isRtl                 = false;
    /**
     * Static and shared with IntroPagerAdapter: 0 gives the pay sign-in page and 3 the gift one.
     * It is also sent as the data extra of the dialog activity.
     */
    private static int              dialogType            = 0;
    /**
     * Last state from onPageScrollStateChanged; the colour fades during scrolling only while this
     * is DRAGGING.
     */
    private int                     scrollState;
    private HomeActivity            homeActivity;
    private boolean                 showDialogOnCreate;
    /**
     * RGB parts of the background; only its alpha ever changes.
     */
    private final int               colorRed              = 0x3D;
    private final int               colorGreen            = 0x39;
    private final int               colorBlue             = 0x35;

    public UnsignedPayIntroFragment() {

    }

    /**
     * Sets whether the dialog activity opens as soon as the view is created, and reads the locale
     * direction into the static flag.
     */
    public UnsignedPayIntroFragment(boolean showDialogOnCreate) {
        this.showDialogOnCreate = showDialogOnCreate;
        isRtl = AppHelper.isArabicLocale();
    }

    /**
     * Writes the static field, so it affects every instance and the adapter; it has to run before
     * the pager builds its sign-in page.
     */
    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_unsigned_pay_intro, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        IntroPagerAdapter adapter = new IntroPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
        indicator.setSnap(true);

        CustomButton signUpButton = (CustomButton) rootView.findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(this);

        CustomButton signInButton = (CustomButton) rootView.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);

        // Keeps this instance, and with it showDialogOnCreate, across configuration changes.
        setRetainInstance(true);
        // In RTL the sign-in page is item 1, so the pager starts there.
        if (isRtl) {
            viewPager.setCurrentItem(1);
        }

        // Cleared once started, so a view made again for the retained instance does not start it again.
        if (showDialogOnCreate) {
            showDialogOnCreate = false;
            startDialogActivity();
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // getActivity is null once the fragment is detached, so clicks then do nothing.
        FragmentActivity activity = getActivity();
        switch(v.getId()) {

        case R.id.sign_in_button:
            if (activity != null) {
                startDialogActivity();
            }
            break;

        case R.id.sign_up_button:
            if (activity != null){
                activity.startActivity(new Intent(activity, SignUpActivity.class));
            }
            break;

        }
    }


    private void startDialogActivity() {
        Intent intent = new Intent(getActivity(), DialogBackgroundActivity.class);
        // dialogType travels as the data extra, and dialog_type is always 1.
        intent.putExtra("data", dialogType);
        intent.putExtra("dialog_type", 1);
        startActivity(intent);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        // Once a swipe settles, the alpha snaps to the exact value for the current page.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int currentItem = viewPager.getCurrentItem();
            updatePageBackground(currentItem);
        }
        scrollState = state;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	// Only the user's drag animates the colour; the settling after release is left to the snap
    	// on IDLE.
    	if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
            if (isRtl) {
                if (positionOffset > 0) {
                    // In RTL a larger offset moves toward the sign-in page, so the alpha falls: an
                    // offset of 0.25 gives (int)(239 × 0.75) = 179.
                    int alpha = (int) (239f * (1 - positionOffset));
                    setBackgroundAlpha(alpha);
                }
            } else {
                if (positionOffset > 0) {
                    // In LTR the alpha rises toward the how-it-works page: an offset of 0.5 gives
                    // (int)119.5 = 119.
                    int alpha = (int) (239f * positionOffset);
                    setBackgroundAlpha(alpha);
                }
            }
        }
	}

	/**
	 * Sets the settled alpha. The sign-in page, item 0 in LTR or item 1 in RTL, is transparent,
	 * and the how-it-works page gets 239; any other position leaves the colour unchanged.
	 */
	private void updatePageBackground(int position) {
        if (position == 1) {
            if (isRtl) {
                setBackgroundAlpha(0);
            } else {
                setBackgroundAlpha(239);
            }
        } else if (position == 0) {
            if (isRtl) {
                setBackgroundAlpha(239);
            } else {
                setBackgroundAlpha(0);
            }
        }
    }


    @Override
    public void onPageSelected(int position) {
        updatePageBackground(position);
    }

    /**
     * This method sets the background alpha of the fragment
     * @param alpha, alpha value
     */
    public void setBackgroundAlpha(int alpha) {
        int color = Color.argb(alpha, colorRed, colorGreen, colorBlue);
        // Looks up parent_layout on each call, so rootView must already exist and this works only
        // after onCreateView.
        View view = rootView.findViewById(R.id.parent_layout);
        view.setBackgroundColor(color);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must be a HomeActivity; otherwise the cast error is logged and rethrown, so
            // attaching fails.
            homeActivity = (HomeActivity) activity;
        } catch (ClassCastException e) {
            AppLogger.error(this.getClass().getSimpleName(), "ShowDialog interface needs to be     implemented by Activity.");
            throw e;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeActivity = null;
    }

    /**
     * Static, so it cannot reach the fragment instance; it reads the static isRtl and dialogType
     * to decide the page order and the sign-in page.
     */
    public static class IntroPagerAdapter extends FragmentPagerAdapter {

        private int pageCount = 2;

        public IntroPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns null; pageCount keeps the pager to those two.
            Fragment fragment = null;
            switch(position) {
                case 0:
                    if (isRtl) {
                        fragment = new HowItWorksFragment();
                    } else {
                        fragment = createSignInFragment();
                    }
                    break;

                case 1:
                    if (isRtl) {
                        fragment = createSignInFragment();
                    } else {
                        fragment = new HowItWorksFragment();
                    }
                    break;
            }
            return fragment;
        }

        /**
         * Returns null for any dialogType other than 0 or 3.
         */
        private Fragment createSignInFragment() {
            Fragment fragment = null;
            if (dialogType == 0) {
                fragment = new PaySignInIntroFragment();
            } else if (dialogType == 3)
                fragment = new GiftSignInIntroFragment();
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }

}
