/*
 * A ViewPager whose swipe paging can be switched off. While paging is off, it neither intercepts
 * nor consumes touches, so child views still receive them, and paging from code is not blocked by
 * this flag.
 */
package com.jaldara.mena.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager
{

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context)
    {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The short-circuit skips super while paging is off, so the pager's drag handling never
        // sees the event.
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    // enables (true) or disables (false) paging by touch
    public void setPagingEnabled(boolean enabled)
    {
        this.pagingEnabled = enabled;
    }

}
