/*
 * Lists the HTML-style document assets bundled with the app and opens the chosen one in the in-app
 * web view. Building the view scans each top-level asset folder whose name contains "docs", keeps
 * every entry that can be opened, and backs the list with those paths. A tap rebuilds an
 * android_asset file URL from the row's own text and passes it to a Webview screen under the
 * "strings" key.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AssetEaselScreen extends ScreenFragment implements AdapterView.OnItemClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Paths are gathered as "folder/entry". For example, folder "docs" holding "guide.html"
        // gives "docs/guide.html".
        final ArrayList<String> names = new ArrayList<String>();
        // An IOException from any listing ends the whole scan. Paths already collected are still
        // shown.
        try
        {
            for (String index0 : getHostActivity().getAssets().list(""))
            {
                if (index0.contains("docs"))
                {
                    for (String index1 : getHostActivity().getAssets().list(index0))
                    {
                        String name = index0 + File.separator + index1;
                        // Only entries that the asset manager can actually open are listed. Any
                        // that fail to open are left out.
                        if (assetExists(name))
                            names.add(name);
                    }
                }
            }
        }
        catch (IOException e)
        {
            /* the list simply stays shorter */
        }

        // The adapter below reads from this fixed array, so the list never changes after the view
        // is built.
        final String[] namesArray = new String[names.size()];
        names.toArray(namesArray);

        View view = inflateScreen(inflater, container, AppResources.Layouts.assetEaselScreen);

        ListView listView = (ListView)view.findViewById(AppResources.Ids.assetList);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount()
            {
                return namesArray.length;
            }

            @Override
            public Object getItem(int position)
            {
                // getItem returns null and getItemId returns 0, so onItemClick takes the path from
                // the row view instead of from the adapter.
                return null;
            }

            @Override
            public long getItemId(int position)
            {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Recycled rows are reused. The row layout's root must be a TextView, because it
                // is cast without a check.
                if (convertView == null)
                    convertView = getHostActivity().getLayoutInflater().inflate(AppResources.Layouts.assetListItem, parent, false);
                ((TextView)convertView).setText(namesArray[position]);
                return convertView;
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowid)
    {
        TextView textView = (TextView)view;
        String[] args = {"file:" + File.separator + File.separator + File.separator + "android_asset" + File.separator + textView.getText()};
        Bundle bundle = new Bundle();
        bundle.putStringArray("strings", args);
        openScreenWithArgs(new Webview(), bundle);
    }

    // true when the asset can be opened
    private boolean assetExists(final String path)
    {
        // The stream is opened only to test the path and is always closed in the finally block.
        InputStream stream = null;
        try
        {
            stream = getHostActivity().getAssets().open(path);
            return stream != null;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    /* ignored */
                }
            }
        }
    }
}
