/*
 * Builds the help menu as a SettingsScreen list and routes each chosen entry to a web page, the
 * support flow or another screen. Entries are keyed by their label string resource, which
 * onItemSelected compares against to pick the destination.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources.Attributes2;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ConfigManager;

import java.util.List;

public class Help extends SettingsScreen
{
    @Override
    protected int getInitialIndex()
    {
        return Strings.help_title;
    }

    @Override
    protected void buildItems( List<int[]> items )
    {
        // Each entry pairs a label string resource with an icon attribute. The troubleshooting
        // entry appears only when getStation() returns a station, and the two {-1, -1} pairs sit
        // between the support group, feedback and about.
        items.add(new int[]{ Strings.help_faq, Attributes2.iconFaq });
        items.add(new int[]{ Strings.help_manual, Attributes2.iconManual });
        items.add(new int[]{ Strings.help_sleep, Attributes2.iconSleep });
        items.add(new int[]{ Strings.help_support, Attributes2.iconSupport });
        if( getStation() !=null )
            items.add(new int[]{ Strings.help_troubleshooting, Attributes2.iconTroubleshooting });
        items.add(new int[]{ -1, -1 });
        items.add(new int[]{ Strings.help_feedback, Attributes2.iconFeedback });
        items.add(new int[]{ -1, -1 });
        items.add(new int[]{ Strings.about, Attributes2.iconAbout });
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View parentView=super.onCreateView(inflater, container, savedInstanceState);

        // The menu_info view from the base layout is made visible on this screen.
        View menuInfo=parentView.findViewById(Ids.menu_info);
        menuInfo.setVisibility(View.VISIBLE);

        return(parentView);
    }

    @Override
    public void onItemSelected( int resource )
    {
        // Web entries pass Webview a title resource plus an array of URLs under "strings". FAQ
        // uses a fixed key, the manual uses getBrandName(), and the sleep page wraps its single
        // URL in a one-element array. Support and feedback both call openSupport.
        if( resource==Strings.help_faq )
        {
            Bundle args=new Bundle();
            args.putInt("titleresource", Strings.help_faq_title);
            args.putStringArray("strings", ConfigManager.getFaqUrls("sleeptracker"));
            openScreenWithArgs(new Webview(), args);
        }
        else if( resource==Strings.help_manual )
        {
            Bundle args=new Bundle();
            args.putInt("titleresource", Strings.help_manual_title);
            args.putStringArray("strings",ConfigManager.getManualUrls(getBrandName()));
            openScreenWithArgs(new Webview(), args);
        }
        else if( resource==Strings.help_support )
            openSupport();
        else if( resource==Strings.help_troubleshooting )
        {
            openScreen(new MySmartBedTroubleshooting());
        }
        else if( resource==Strings.help_feedback )
            openSupport();
        else if( resource==Strings.about )
            openScreen(new About());
        else if( resource==Strings.help_sleep )
        {
            Bundle args=new Bundle();
            args.putInt("titleresource", Strings.help_sleep_title);
            args.putStringArray("strings", new String[]{ConfigManager.getSleepLearnMoreUrl()});
            openScreenWithArgs(new Webview(), args);
        }
    }
}
