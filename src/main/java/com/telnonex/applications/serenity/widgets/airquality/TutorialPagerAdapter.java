/*
 * Supplies ViewPager tutorial pages from an array of {image resource, text resource} pairs. It
 * inflates a content page for each pair and a closing page with a done button for a pair of two
 * zeros. Pressing done opens support on the host fragment, when there is one, and dismisses the
 * tips dialog.
 */
package com.telnonex.applications.serenity.widgets.airquality;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.DialogTips;

public class TutorialPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private ScreenFragment host;
    private DialogTips dialog;

    /**
     * Each row needs at least two elements, the image resource id at index 0 and the text resource
     * id at index 1; the number of rows is the page count.
     */
    private int[][] pages;

    public TutorialPagerAdapter(ScreenFragment host, DialogTips dialog, int[][] pages) {
        this.host = host;
        this.dialog = dialog;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout;

        int rsId = pages[position][0];
        int txtId = pages[position][1];

        // a page without image and text is the closing page
        if (rsId == 0 && txtId == 0) {
            layout = inflater.inflate(Layouts.tutorial_last_page, collection, false);
            Button ok = (Button) layout.findViewById(Ids.tutorial_done);
            ok.setOnClickListener(this);

        } else {
            layout = inflater.inflate(Layouts.tutorial_page, collection, false);

            ImageView img = (ImageView) layout.findViewById(Ids.tutorial_image);
            TextView txt = (TextView) layout.findViewById(Ids.tutorial_text);

            // Ids that are not above zero leave that view as inflated, so a row like {0, text}
            // gives a text-only content page rather than the closing page.
            if (rsId > 0) {
                img.setImageResource(rsId);
            }

            if (txtId > 0) {
                txt.setText(txtId);
            }
        }


        // The returned page view is the key object, so isViewFromObject compares identity and
        // destroyItem removes that view.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();

        if (vId == Ids.tutorial_done) {
            // host may be null, in which case the done button only dismisses the dialog.
            if (host != null) {
                host.openSupport();
            }

            dialog.dismiss();
        }
    }

}
