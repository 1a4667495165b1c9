/*
 * Shows a message from the arguments with one action button that opens a Webview. The
 * "titleresource" argument titles this screen and is forwarded to the Webview along with the
 * "alternameWebviewActionURL" string, which is wrapped in a one-element "strings" array. Back is
 * not handled here, and the screen is placed in content_frame.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;

public class EverythingIsFine extends ScreenFragment
        implements View.OnClickListener
{
    private TextView            messageText;
    private View                actionView;
    @Override
    public boolean canHandleBack()
    {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflateScreen(inflater, container, AppResources.Layouts.everything_is_fine);
        messageText = (TextView) view.findViewById(AppResources.Ids.message_text);
        actionView = view.findViewById(AppResources.Ids.action_button);
        String message = getArguments().getString("message");
        messageText.setText(message);
        actionView.setOnClickListener(this);
        return view;
    }

    @Override
    protected int getInitialIndex()
    {
        return getArguments().getInt("titleresource");
    }

    @Override
    public void onClick(View view)
    {
        final int viewId = view.getId();
        if (viewId == AppResources.Ids.action_button) {
            int titleResource = getArguments().getInt("titleresource");
            // The Webview expects its strings as an array, so the single value is wrapped, and it
            // may be null if the argument is absent.
            String [] what = new String [] { getArguments().getString("alternameWebviewActionURL") };
            Bundle args = new Bundle();
            args.putStringArray("strings", what);
            args.putInt("titleresource", titleResource);
            openScreenWithArgs(new Webview(), args);
        }
    }

    @Override
    public int getContainerId()
    {
        return AppResources.Ids.content_frame;
    }
}
