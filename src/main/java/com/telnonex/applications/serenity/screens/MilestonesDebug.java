/*
 * Debug screen for the StageHighlighter milestone display. The view is built with its header
 * hidden, and the highlighter is refreshed right away. The show button cancels pending animation,
 * hides the image, recolours the text and calls showIcon. The current animation is cancelled on
 * pause, and pending ones on stop.
 */
package com.telnonex.applications.serenity.screens;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources.Attributes2;
import com.telnonex.applications.serenity.AppResources.Dimens;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.chart.StageHighlighter;

public class MilestonesDebug extends ScreenFragment implements View.OnClickListener
{
    private StageHighlighter    pulseController;
    private ImageView imageView;
    private TextView        statusText;
    
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        LinearLayout.LayoutParams	lp;
        int			margin;
        View			parentView=inflateScreen(inflater,container,Layouts.milestones_debug);
        Button          cmdShow;
        
        parentView.findViewById(Ids.screen_header).setVisibility(View.INVISIBLE);
        imageView=(ImageView)parentView.findViewById(Ids.milestone_image);
        statusText=(TextView)parentView.findViewById(Ids.milestone_text);
        cmdShow=(Button)parentView.findViewById(Ids.show_button);
        cmdShow.setText(Strings.show);
        cmdShow.setOnClickListener(this);
        // The bottom margin adds bottom_margin on top of button_margin; for example, 8 px and 48
        // px give 8 on three sides and 56 at the bottom. getDimension returns a float, so each
        // value is truncated when cast to int.
        lp=(LinearLayout.LayoutParams)cmdShow.getLayoutParams();
        margin=(int)getResources().getDimension(Dimens.button_margin);
        lp.setMargins(margin, margin, margin, (int)getResources().getDimension(Dimens.bottom_margin)+margin);
        cmdShow.setLayoutParams(lp);
        // The highlighter is given the host activity, the inflated view and 2, and refresh runs
        // right after construction.
        pulseController=new StageHighlighter(getHostActivity(),parentView,2);
        
        pulseController.refresh();
        
        return(parentView);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        pulseController.cancelAnimation();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        
        pulseController.cancelPendingAnimation();
    }
    
    @Override
    public void onClick(View v)
    {
        if( v.getId()==Ids.show_button )
        {
            TypedArray      a;
            
            // Pending animation is cancelled before the image is hidden and showIcon is called.
            pulseController.cancelPendingAnimation();
            imageView.setVisibility(View.INVISIBLE);
            // Reads the theme's primaryTextColor, falling back to opaque white when the attribute
            // is missing. The TypedArray is recycled once the colour has been read.
            a=getHostActivity().obtainStyledAttributes(new int[]{Attributes2.primaryTextColor});
            statusText.setTextColor(a.getColor(0,0xFFFFFFFF));
            a.recycle();
            pulseController.showIcon();
        }
        else
            super.onClick(v);
    }
}
