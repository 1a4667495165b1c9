/*
 * Keeps a single selection among CompoundButtons anywhere in its subtree, not only direct
 * children. Each layout pass rescans the descendants, registers itself as the checked-change
 * listener on every button, and registers itself as the click listener on every direct child that
 * is a ViewGroup. It keeps the first checked button and unchecks the rest. Checking any button
 * unchecks all others and makes the chosen one unclickable, so tapping it again cannot clear the
 * selection. A click on a wrapping group checks the first button nested inside it.
 */
package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.support.Logger;

import java.util.ArrayList;
import java.util.List;

public class FPFlexRadioGroup extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final List<CompoundButton> buttons = new ArrayList<>();
    private Logger log = Logger.forClass(getClass());

    public FPFlexRadioGroup(Context context) {
        super(context);
    }

    public FPFlexRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FPFlexRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Rebuilt on every layout so added or removed children are picked up; clearing first keeps
        // buttons from being listed twice.
        buttons.clear();
        collectButtons(this, true);

        int checkedIndex = -1;

        int i=0;
        for(CompoundButton b1 : buttons) {
            if(b1.isChecked()) {
                if(checkedIndex < 0) {
                    checkedIndex = i;
                    // The kept selection is made unclickable so a tap cannot uncheck it.
                    b1.setClickable(false);
                } else {
                    b1.setChecked(false);
                }
            }
            i++;
        }

        if(checkedIndex < 0 && buttons.size() > 0) {
        }
    }

    /**
     * Depth-first walk; buttons are added in child order, and only the top call passes true, so
     * click listeners land only on direct ViewGroup children.
     */
    private void collectButtons(ViewGroup parent, boolean setClickListeners) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if(child instanceof CompoundButton) {
                buttons.add((CompoundButton) child);
                ((CompoundButton) child).setOnCheckedChangeListener(this);
            } else if (child instanceof ViewGroup) {
                if(setClickListeners) child.setOnClickListener(this);
                collectButtons((ViewGroup)child, false);
            }

        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton selectedButton, boolean checked) {
        // Clears and re-enables every button, then checks the chosen one and locks it.
        if(checked) {
            for(CompoundButton b1 : buttons) {
                b1.setChecked(false);
                b1.setClickable(true);
            }

            selectedButton.setClickable(false);
            selectedButton.setChecked(true);
        }

        // This runs only for checking.
        if(checked && listener != null) listener.onButtonSelected(this, selectedButton);
    }

    /**
     * Returns 0 when nothing is checked, and also before the first layout, because the list is
     * filled only in onLayout.
     */
    public int getCheckedButtonId() {
        for(CompoundButton b1 : buttons) {
            if(b1.isChecked()) {
                return b1.getId();
            }
        }
        final boolean debug = AppConfig.DEBUG;
        return 0;
    }

    /**
     * Null when nothing is checked or before the first layout.
     */
    public CompoundButton getCheckedButton() {
        for(CompoundButton b1 : buttons) {
            if(b1.isChecked()) {
                return b1;
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Only ViewGroups are given this listener, so the cast holds for views registered here.
        CompoundButton button = findFirstButton((ViewGroup)view);
        if(button != null) {
            // An already checked button is left alone, so clicking the selected row keeps it
            // selected.
            if(!button.isChecked()) button.toggle();
        }
    }

    /**
     * Depth-first, returning the first CompoundButton in child order, or null if the subtree has
     * none.
     */
    private CompoundButton findFirstButton(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if(child instanceof CompoundButton) {
                return (CompoundButton)child;
            } else if (child instanceof ViewGroup) {
                CompoundButton button = findFirstButton((ViewGroup)child);
                if(button != null) return button;
            }
        }
        return null;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    private CheckedChangeListener listener = null;

    public interface CheckedChangeListener {
        void onButtonSelected(FPFlexRadioGroup buttonContainer, CompoundButton selected);
    }

}
