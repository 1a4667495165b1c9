package com.telnonex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One sortable column header of a SortButtonGroup. It carries the column it sorts by; the group
 * marks the active button as selected and shows its direction as activated.
 */
public class SortButton extends TextView {

    private String sortField;
    private boolean descending;

    public SortButton(Context context) {
        super(context);
    }

    public SortButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SortButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortField() {
        return sortField;
    }

    public boolean isDescending() {
        return descending;
    }

    void setDescending(boolean descending) {
        this.descending = descending;
        setActivated(descending);
    }
}
