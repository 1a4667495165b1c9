package com.telnonex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Radio-like group of SortButton children. A click on the active button toggles its direction, a
 * click on another button makes it the active one with the direction it last had. Either way the
 * listener is told.
 */
public class SortButtonGroup extends LinearLayout implements View.OnClickListener {

    public interface SortChangeListener {
        void onSortChanged(SortButtonGroup group, int buttonId, String sortField, boolean descending);
    }

    private SortChangeListener listener;
    private SortButton active;

    public SortButtonGroup(Context context) {
        super(context);
    }

    public SortButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SortButtonGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachButtons(this);
    }

    private void attachButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SortButton) {
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                attachButtons((ViewGroup) child);
            }
        }
    }

    public void setOnSortButtonListener(SortChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Makes the button sorting by sortField the active one, without telling the listener.
     */
    public void selectSort(String sortField, boolean descending) {
        SortButton button = findButton(this, sortField);
        if (button != null) {
            activate(button, descending);
        }
    }

    private SortButton findButton(ViewGroup group, String sortField) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SortButton) {
                if (sortField != null && sortField.equals(((SortButton) child).getSortField())) {
                    return (SortButton) child;
                }
            } else if (child instanceof ViewGroup) {
                SortButton found = findButton((ViewGroup) child, sortField);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void activate(SortButton button, boolean descending) {
        if (active != null && active != button) {
            active.setSelected(false);
        }
        active = button;
        button.setSelected(true);
        button.setDescending(descending);
    }

    @Override
    public void onClick(View view) {
        SortButton button = (SortButton) view;
        boolean descending = button == active ? !button.isDescending() : button.isDescending();
        activate(button, descending);
        if (listener != null) {
            listener.onSortChanged(this, button.getId(), button.getSortField(), descending);
        }
    }
}
