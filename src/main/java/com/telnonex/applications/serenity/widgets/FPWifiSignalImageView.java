package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;

/**
 * Shows one of a set of level drawables chosen by scaling a signal strength onto the number of
 * icons. The icons come from an array resource whose entries are theme attributes resolved against
 * the current theme. In edit mode, or with no array given, the set is empty and setSignalStrength
 * changes nothing.
 */
public class FPWifiSignalImageView extends ImageView {

    private Drawable[] levelIcons;
    private int iconsResId = 0;
    private int maxSignalStrength = 100;

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.FPWifiSignalImageView);
        iconsResId = a.getResourceId(AppResources.Styleable.FPWifiSignalImageView_icons, 0);
        // Read before the initial signal strength so that the setSignalStrength call at the end
        // scales with it.
        setMaxSignalStrength(a.getInteger(AppResources.Styleable.FPWifiSignalImageView_maxSignalStrength, maxSignalStrength));
        final int signalStrength = a.getInteger(AppResources.Styleable.FPWifiSignalImageView_signalStrength, 50);
        a.recycle();

        if((iconsResId != 0) && !isInEditMode()) {
            final TypedArray iconResIds = getResources().obtainTypedArray(iconsResId);
            levelIcons = new Drawable[iconResIds.length()];
            final TypedValue value = new TypedValue();
            for(int i=0; i<iconResIds.length(); i++) {
                // Each entry's raw data is used as a theme attribute id and resolved without
                // following references; an entry that does not resolve leaves a null slot.
                if(context.getTheme().resolveAttribute(iconResIds.peekValue(i).data, value, false)) {
                    levelIcons[i] = getResources().getDrawable(value.data);
                }
            }
            iconResIds.recycle();
        } else {
            levelIcons = new Drawable[0];
        }
        setSignalStrength(signalStrength);
    }

    public FPWifiSignalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public FPWifiSignalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public void setSignalStrength(final int signalStrength) {
        if(levelIcons != null && levelIcons.length > 0) {
            // With 5 icons and a maximum of 100, strength 60 gives 2.4, so index 2, and strength
            // 63 gives 2.52, so index 3.
            final int i = Math.round((float) signalStrength * (levelIcons.length - 1) / maxSignalStrength);
            // Bounds of 0 and the last index; a strength of 150 would give 6 before this call.
            final int ndx = CommonUtils.clamp(i, 0, levelIcons.length-1);
            setImageDrawable(levelIcons[ndx]);
        }
    }

    public void setMaxSignalStrength(final int maxSignalStrength) {
        // Does not redraw; the new maximum applies from the next setSignalStrength.
        this.maxSignalStrength = maxSignalStrength;
    }
}
