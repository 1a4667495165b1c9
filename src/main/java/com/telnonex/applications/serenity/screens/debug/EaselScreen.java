/*
 * Debug screen that lists layout resources from AppResources.Layouts by reflection and previews
 * the one tapped. The mode picks which layout fields are listed, by name substring, and how a tap
 * shows them: 4692 inflates the layout into an alert dialog, while 4691 and 4693 open a new
 * EaselScreen whose arguments carry the layout id. When onCreateView finds a "layout" argument, it
 * returns that layout inflated on its own, with no list. fieldNames and fieldValues are parallel
 * lists, refilled each time the list is built, that the adapter and the click handler index by
 * position.
 */
package com.telnonex.applications.serenity.screens.debug;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class EaselScreen extends ScreenWizardBase
{
    // 4691: wizard-style screens, 4692: dialogs and popups, 4693: remaining layouts
    private final int mode;

    @Override
    protected boolean hasSidebar() { return false; }

    /**
     * The default constructor uses mode 4691; it is also the constructor used for the preview
     * screens opened from a tap.
     */
    public EaselScreen()
    {
        super(WizardScreen.EASEL);
        this.mode = 4691;
    }

    public EaselScreen(int mode)
    {
        super(WizardScreen.EASEL);
        this.mode = mode;
    }

    /**
     * Field names shown in the list, kept index-aligned with fieldValues.
     */
    private ArrayList<String> fieldNames = new ArrayList<>();
    /**
     * Layout resource id read from each listed field, or -1 when reading it failed; one entry is
     * added for every name so the positions stay aligned.
     */
    private ArrayList<Integer> fieldValues = new ArrayList<>();

    /**
     * Fills the two lists and shows nothing itself. The lists are not cleared here, so each call adds
     * to what is already there.
     */
    private void showLogDialog()
    {
        Field[] fields = AppResources.Layouts.class.getFields();
        // Mode 4693 keeps a layout only if its name matches none of the listed prefixes and
        // substrings; for example "dialog_main" and "list_row" are dropped, while "settings_main"
        // is kept.
        if (mode == 4693)
        {
            for (Field field : fields) {
                String name = field.getName();
                if (!name.startsWith("list_") &&
                        !name.startsWith("rv_") &&
                        !name.contains("dialog") &&
                        !name.contains("popup") &&
                        !name.contains("hud") &&
                        !name.startsWith("fragment_") &&
                        !name.startsWith("popup_") &&
                        !name.startsWith("rv_") &&
                        !name.contains("easel") &&
                        !name.startsWith("demo_") &&
                        !name.startsWith("join_") &&
                        !name.contains("header") &&
                        !name.contains("milestone") &&
                        !name.contains("account") &&
                        !name.contains("bed_") &&
                        !name.contains("fix_") &&
                        !name.contains("everything") &&
                        !name.contains("reprovision") &&
                        !name.contains("intro") &&
                        !name.contains("activation") &&
                        !name.contains("gdpr") &&
                        !name.contains("adjustable") &&
                        !name.contains("no_") &&
                        !name.contains("serial_") &&
                        !name.contains("tandem") &&
                        !name.contains("syncd") &&
                        !name.contains("sob_") &&
                        !name.contains("aaa_") &&
                        !name.contains("server_"))
                {
                    fieldNames.add(name);
                    int resId;
                    try
                    {
                        // getInt(null) reads the static int value of the field; on failure -1 is
                        // stored instead of skipping the field, so fieldValues keeps one entry per
                        // name.
                        resId = field.getInt(null);
                    }
                    catch (Exception ignore)
                    {
                        resId = -1;
                    }
                    fieldValues.add(resId);
                 }
            }
        }
        else if (mode == 4691) {
            for (Field field : fields) {
                String name = field.getName();
                // Mode 4691 keeps any layout whose name contains at least one of the listed
                // substrings; these are plain substring tests, so "no_" also matches a name such
                // as "casino_x".
                if (name.contains("intro") ||
                        name.contains("webview") ||
                        name.contains("gdpr") ||
                        name.contains("milestone") ||
                        name.contains("account") ||
                        name.contains("bed_") ||
                        name.contains("fix_") ||
                        name.contains("everything") ||
                        name.contains("led_") ||
                        name.contains("reprovision") ||
                        name.contains("sob_") ||
                        name.contains("server_") ||
                        name.contains("no_") ||
                        name.contains("restore") ||
                        name.contains("activation") ||
                        name.contains("serial_") ||
                        name.contains("tandem") ||
                        name.contains("syncd") ||
                        name.contains("join_")) {
                    fieldNames.add(name);
                    int resId;
                    try
                    {
                        resId = field.getInt(null);
                    }
                    catch (Exception ignore)
                    {
                        resId = -1;
                    }
                    fieldValues.add(resId);
                }
            }
        }
        else if (mode == 4692) {
            for (Field field : fields) {
                String name = field.getName();
                // Mode 4692 keeps names containing "dialog" or "popup", which are the same names
                // mode 4693 excludes.
                if (name.contains("dialog") || name.contains("popup")) {
                    fieldNames.add(name);
                    int resId;
                    try
                    {
                        resId = field.getInt(null);
                    }
                    catch (Exception ignore)
                    {
                        resId = -1;
                    }
                    fieldValues.add(resId);
                }
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A "layout" argument marks a preview screen opened from a tap: the given resource is
        // inflated and returned as the whole view, and the list setup is skipped.
        Bundle bundle = getArguments();
        if (bundle.containsKey("layout"))
        {
            int resource = bundle.getInt("layout");
            return (ViewGroup) inflater.inflate(resource, container, false);
        }

        View view = inflateScreen(inflater, container, AppResources.Layouts.easelScreen);
        // The lists are cleared before refilling because showLogDialog only appends, and
        // onCreateView can run again on the same fragment instance, which would otherwise
        // duplicate every row.
        fieldNames.clear();
        fieldValues.clear();
        showLogDialog();
        ListView listView = (ListView) view.findViewById(AppResources.Ids.easelList);
        listView.setAdapter(new BaseAdapter()
        {
            @Override
            public View getView(int position, View view, ViewGroup parent)
            {
                // Reuses the recycled row when the ListView passes one, and inflates a new row
                // otherwise.
                if (view == null)
                {
                    LayoutInflater inflater = getHostActivity().getLayoutInflater();
                    view = inflater.inflate(AppResources.Layouts.easelListItem, parent, false);
                }
                TextView nameView = (TextView) view.findViewById(AppResources.Ids.easelItemName);
                nameView.setText(fieldNames.get(position));
                ImageView imageView = (ImageView) view.findViewById(AppResources.Ids.easelItemIcon);
                // The icon is cleared on every bind so a recycled row never keeps an earlier
                // drawable.
                imageView.setImageDrawable(null);
                return view;
            }

            @Override
            public Object getItem(int position)
            {
                // getItem and getItemId return fixed values; rows are identified only by position,
                // which the click handler uses to index fieldValues.
                return null;
            }

            @Override
            public int getCount()
            {
                return fieldNames.size();
            }

            @Override
            public long getItemId(int position)
            {
                return 0;
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (mode == 4692)
                {
                    ActivityBase activity = getHostActivity();
                    AlertDialog.Builder b = createDialogBuilder();
                    // Mode 4692 inflates the tapped layout with no parent and shows it as the
                    // dialog's content.
                    View v = View.inflate(activity, fieldValues.get(position), null);
                    b.setView(v);
                    b.show();
                }
                else if (mode == 4691 || mode == 4693) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("layout", fieldValues.get(position));
                    // The preview screen is built with the default constructor, so its mode is
                    // 4691 and its onResume sets the screens title, whichever list it was opened
                    // from.
                    openScreenWithArgs(new EaselScreen(), bundle);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The status title follows the mode; any other mode leaves it unchanged.
        if (mode == 4691) {
            updateStatusView(AppResources.Strings.easelScreensTitle);
        } else if (mode == 4693) {
            updateStatusView(AppResources.Strings.easelAllViewsTitle);
        } else if (mode == 4692) {
            updateStatusView(AppResources.Strings.easelDialogsTitle);
        }
    }

    @Override
    protected int getMarketplacePdfViewerUrl() { return 0; }
}
