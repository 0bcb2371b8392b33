/*
 * Inflates a layout holding two images, gives each a translate animation and starts them at once.
 * setVisibility then stops the animations when the view is hidden and restarts them when it is
 * shown again. The animating flag makes setAnimating skip calls that would not change its state.
 */
package com.jaldara.mena.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.R;

/** Custom view to show moving images simulating waves */
public class SBProgressIndicator extends FrameLayout {

    /**
     * Starts false, so the setAnimating(true) call in initViews does start the animations.
     */
    private boolean animating;
    private Animation leftAnimation;
    private Animation rightAnimation;
    ImageView leftImage;
    ImageView rightImage;

    public SBProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public SBProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainView = inflater.inflate(R.layout.progress_indicator_layout, this);
        leftImage = (ImageView) mainView.findViewById(R.id.progress_indicator_left);
        rightImage = (ImageView) mainView.findViewById(R.id.progress_indicator_right);
        // The right image gets the to-left animation and the left image gets the to-right one.
        rightAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_to_left);
        leftAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_to_right);
        setAnimating(true);
    }

    /** Overriding for handling visibility changes and start/stop animation */
    @Override
    public void setVisibility(int visibility) {
        // Read before super changes it, so the switch can compare the old state with the new one.
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        // Only a change between shown and hidden toggles animation; switching between INVISIBLE
        // and GONE, or setting the same state again, leaves it alone.
        switch (oldVisibility) {
            case VISIBLE:
                if (visibility == INVISIBLE || visibility == GONE) {
                    setAnimating(false);
                }
                break;
            case INVISIBLE:
            case GONE:
                if (visibility == VISIBLE) {
                    setAnimating(true);
                }
                break;
        }
    }

    /** Starts or stops animation */
    public final void setAnimating(boolean animating) {
        if (this.animating == animating) {
            return;
        }
        this.animating = animating;
        if (animating) {
            leftImage.setAnimation(leftAnimation);
            leftImage.animate();
            rightImage.setAnimation(rightAnimation);
            rightImage.animate();
        } else {
            // Detaches the animations; turning animating back on reattaches the same Animation
            // objects.
            leftImage.clearAnimation();
            rightImage.clearAnimation();
        }
    }
}
