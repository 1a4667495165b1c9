package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.telnonex.support.Logger;

/**
 * A ViewPager whose touch interception catches an IllegalArgumentException thrown by the
 * superclass and reports no interception when that happens.
 */
public class HackyViewPager extends ViewPager {

    private Logger log = Logger.forClass(getClass());

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the exception is caught, false is returned, so the event goes on to the children.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        }
        return false;
    }

}
