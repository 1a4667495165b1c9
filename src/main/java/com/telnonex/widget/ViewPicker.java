package com.telnonex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows exactly one of its children and hides the others. The child is chosen either by its view
 * id or by its index; -1 (or an id no child has) shows none.
 */
public class ViewPicker extends FrameLayout {

    private int displayView = 0;

    public ViewPicker(Context context) {
        super(context);
    }

    public ViewPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setDisplayView(displayView);
    }

    /**
     * Shows the child at childIndex and hides the others.
     */
    public void setDisplayView(int childIndex) {
        displayView = childIndex;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == childIndex ? View.VISIBLE : View.GONE);
        }
    }

    public int getDisplayView() {
        return displayView;
    }

    /**
     * Shows the child whose id is childViewId and hides the others.
     */
    public void setDisplayViewId(int childViewId) {
        int index = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == childViewId) {
                index = i;
            }
        }
        setDisplayView(index);
    }

    /**
     * The id of the child shown, or View.NO_ID when none is.
     */
    public int getDisplayViewId() {
        if (displayView < 0 || displayView >= getChildCount()) {
            return View.NO_ID;
        }
        return getChildAt(displayView).getId();
    }
}
