/*
 * Shows the signed-in user's name and email and offers buttons to change the name, email or
 * password, open the account web page, delete the account and log out, plus a third-party email
 * opt-in checkbox. A clickEnabled flag lets only one button action start at a time: onClick clears
 * it, each path that stays on this screen sets it again, and onResume resets it after the user
 * returns from another screen. onResume sends users without a normal account to AccountChoose;
 * otherwise it refreshes the labels and fetches the opt-ins. The account web URL is fetched on a
 * worker thread while a wait dialog that cannot be cancelled is shown.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.FragmentMessageHandler.MessageListener;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.screens.intro_screens.AccountChoose;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.tasks.LogoutTask;
import com.telnonex.applications.serenity.tasks.UserOptInsTask;
import com.telnonex.smartbed.flan.dao.Station;

import java.net.URL;

public class Account extends ScreenFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
    MessageListener
{
  /**
   * Blocks repeated taps: onClick clears it. It is set again in onResume, on logout dialog
   * dismiss, when a change screen, logout or the account web page has no network, and after an
   * account URL failure.
   */
  private boolean clickEnabled;
  /**
   * The wait dialog shown by the account web button; openUrlTask dismisses it on each of its
   * paths.
   */
  private AlertDialog progressDialog;

  /**
   * Runs on its own thread and asks the cloud client for the account URL. A non-null URL opens in
   * a Webview titled accountWebTitle and leaves clicks disabled until onResume. A null URL or any
   * exception falls through to an error dialog, shown on the UI thread, and clicks are enabled
   * again.
   */
  private Runnable openUrlTask = new Runnable()
  {
    @Override
    public void run()
    {
      try
      {
        URL url = SleepzApplication.getCloudClient(getHostActivity()).getAccountUrl();
        if (url != null)
        {
          Bundle args = new Bundle();
          String[] strings = new String[]
          { url.toString() };
          args.putStringArray("strings", strings);
          args.putInt("titleresource", Strings.accountWebTitle);
          openScreenWithArgs(new Webview(), args);

          progressDialog.dismiss();
          return;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      progressDialog.dismiss();
      Activity activity = getHostActivity();
      // The null check skips the error dialog when no host activity is available.
      if (activity != null)
      {
        activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            createDialogBuilder().setMessage(Strings.accountWebError).setPositiveButton(Strings.ok, null).show();
          }
        });
      }

      clickEnabled = true;
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = inflateScreen(inflater, container, Layouts.account);

    // The change buttons and the account web button get listeners only when ModeFlags allows it;
    // the delete and logout buttons are always wired.
    if (ModeFlags.isAllowed())
    {
      v.findViewById(Ids.changeNameButton).setOnClickListener(this);
      v.findViewById(Ids.changeEmailButton).setOnClickListener(this);
      v.findViewById(Ids.changePasswordButton).setOnClickListener(this);
      v.findViewById(Ids.accountWebButton).setOnClickListener(this);
    }
    v.findViewById(Ids.deleteAccountButton).setOnClickListener(this);
    v.findViewById(Ids.logoutButton).setOnClickListener(this);

    CompoundButton checkbox = (CompoundButton) v.findViewById(Ids.receiveEmailsCheckbox);
    // The checked state is set before the listener is attached, so this initial value is not
    // sent back to the server.
    checkbox.setChecked(AppPrefs.isOptinEmailThirdParty());
    checkbox.setOnCheckedChangeListener(this);

    initScreen();

    return v;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // UserOptInsTask runs only when the account is normal and the labels were filled; otherwise
    // AccountChoose has already been pushed.
    if (getSetupStatusTimeoutSeconds())
    {
      new UserOptInsTask(this).prepare().execute();
    }

    // Reset on every resume, which enables clicks again after the user returns from a screen
    // opened by onClick.
    clickEnabled = true;
  }

  @Override
  protected int getInitialIndex()
  {
    return Strings.accountTitle;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    // The debug info item is always added, but it is acted on only in debug builds, and only when
    // the superclass did not consume the selection.
    menu.add(Menu.NONE, 6000, Menu.NONE, Strings.showDebugInfo);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    boolean result = super.onContextItemSelected(item);
    if (!result)
    {
      int id = item.getItemId();
      if (AppConfig.DEBUG && id == 6000)
      {
        // The message lists the user ID and the active processor ID, each under its own heading;
        // without a station both values are left blank.
        StringBuilder sb = new StringBuilder(64);
        Station s = getStation();

        sb.append("User ID:\n");
        if (s != null)
        {
          sb.append(s.getUserId());
        }

        sb.append("\n\n");
        sb.append("Active ProcessorID:\n");

        if (s != null)
        {
          sb.append(s.getSleeptrackerProcessorID());
        }

        sb.append('\n');

        AlertDialog.Builder d = getHostActivity().createAlertBuilder();
        d.setMessage(sb.toString());
        d.setPositiveButton(getString(Strings.ok), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        d.create().show();
        result = true;
      }
    }

    return result;
  }

  /**
   * Returns false after pushing AccountChoose when the account is not normal. Otherwise it writes
   * "first last" into the name label and the email into the email label, and returns true. It
   * needs the fragment's view, which exists by the time onResume calls it.
   */
  private boolean getSetupStatusTimeoutSeconds()
  {
    if (!AppPrefs.isAccountNormal())
    {
      pushScreen(new AccountChoose());
      return false;
    }
    else
    {
      View v = getView();
      TextView nameView = (TextView) v.findViewById(Ids.userNameText);
      nameView.setText(AppPrefs.getUserFirstName() + " " + AppPrefs.getUserLastName());

      TextView emailView = (TextView) v.findViewById(Ids.userEmailText);
      emailView.setText(AppPrefs.getUserEmail());

      return true;
    }
  }

  @Override
  public void onClick(View v)
  {
    // A tap while clicks are disabled is dropped; for example, a second tap on logout while its
    // dialog is open does nothing until the dialog is dismissed.
    if (!clickEnabled)
      return;
    clickEnabled = false;

    if (v.getId() == Ids.changeEmailButton)
    {
      // The change screens need a network connection; when offline, a noConnection dialog appears
      // and clicks are enabled again at once.
      if (NetworkMonitor.getInstance().isConnected())
      {
        openScreen(new ChangeEmail());
      }
      else
      {
        createDialogBuilder().setMessage(Strings.noConnection).setNegativeButton(Strings.ok, null).show();
        clickEnabled = true;
      }
    }
    else if (v.getId() == Ids.changeNameButton)
    {
      if (NetworkMonitor.getInstance().isConnected())
      {
        openScreen(new ChangeName());
      }
      else
      {
        createDialogBuilder().setMessage(Strings.noConnection).setNegativeButton(Strings.ok, null).show();
        clickEnabled = true;
      }
    }
    else if (v.getId() == Ids.changePasswordButton)
    {
      if (NetworkMonitor.getInstance().isConnected())
      {
        openScreen(new ChangePassword());
      }
      else
      {
        createDialogBuilder().setMessage(Strings.noConnection).setNegativeButton(Strings.ok, null).show();
        clickEnabled = true;
      }
    }
    else if (v.getId() == Ids.logoutButton)
    {
      if (NetworkMonitor.getInstance().isConnected())
      {
        // Confirming runs LogoutTask with this fragment's message handler; the dismiss listener
        // enables clicks again whether the user confirms or cancels.
        createDialogBuilder().setTitle(Strings.logoutTitle).setMessage(Strings.logoutMessage).setNegativeButton(Strings.cancel, null)
            .setPositiveButton(Strings.logoutConfirm, new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                new LogoutTask(Account.this, getMessageHandler()).execute();
              }
            }).setOnDismissListener(new DialogInterface.OnDismissListener()
            {
              @Override
              public void onDismiss(DialogInterface dialog)
              {
                clickEnabled = true;
              }
            }).show();
      }
      else
      {
        createDialogBuilder().setTitle(Strings.logoutOfflineTitle).setMessage(Strings.logoutOfflineMessage)
            .setNegativeButton(Strings.ok, null).show();
        clickEnabled = true;
      }
    }
    else if (v.getId() == Ids.accountWebButton)
    {
      // This branch checks the network through AppUtils, while the other buttons use
      // NetworkMonitor.
      if (AppUtils.isNetworkConnected((Context) getHostActivity()))
      {
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setMessage(Strings.pleaseWait);
        builder.setCancelable(false);

        // The dialog is kept in progressDialog so that openUrlTask can dismiss it from its own
        // thread.
        progressDialog = builder.show();

        Thread thread = new Thread(openUrlTask);
        thread.start();
      }
      else
      {
        createDialogBuilder().setMessage(Strings.networkUnavailable).setPositiveButton(Strings.ok, null).show();
        clickEnabled = true;
      }

    }
    else if (v.getId() == Ids.deleteAccountButton)
    {
      // Delete opens without a network check and leaves clicks disabled until onResume.
      openScreen(new DeleteAccount());
    }

  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
  {
    // Sends the new third-party opt-in value to the server; the local preference is written only
    // in onSuccess, after the call returns.
    if (buttonView.getId() == Ids.receiveEmailsCheckbox)
    {
      new ErrorDialogTask<Void>(this)
      {
        @Override
        protected Object doWork(Void... params) throws Exception
        {
          ActrackClientBase.UserOptIns optIns = new ActrackClientBase.UserOptIns();
          optIns.thirdParty = isChecked;
          getServerClient().setUserOptIns(optIns);
          return 200;
        }

        @Override
        public void onSuccess()
        {
          AppPrefs.setOptinEmailThirdParty(isChecked);
        }
      }.suppressDialog().execute();
    }
  }

  @Override
  public void onMessage(Message m)
  {
    // Only message 2032 with arg1 222 is acted on, by opening the screen SleepzApplication
    // chooses; every other message is ignored.
    if (m.what == 2032)
    {
      int reason = m.arg1;
      if (reason == 222)
      {
        SleepzApplication.openAppropriateScreen(getHostActivity());
      }
    }
  }

}
