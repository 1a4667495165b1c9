/*
 * Shows the privacy notice full screen. It places a Webview fragment, given the configured notice
 * URL, in the fragment container.
 */
package com.telnonex.applications.serenity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telnonex.applications.serenity.screens.Webview;

/**
 * Activity for displaying Privacy policy
 *
 */
public class PrivacyPolicyActivity extends ActivityBase
{

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Show Privacy Policy activity
    setContentView(AppResources.Layouts.privacyPolicyActivity);
    Fragment webViewFragment = new Webview();
    Bundle args = new Bundle();
    // The URL is passed as a one-element array under strings, together with the showNoBars flag.
    args.putStringArray("strings", new String[]{ConfigManager.getPrivacyNoticeUrl()});
    args.putBoolean("showNoBars", true);
    webViewFragment.setArguments(args);
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.replace(AppResources.Ids.fragmentContainer, webViewFragment);
    AppUtils.removeFragments(fragmentManager, ft, AppResources.Ids.fragmentContainer);
    ft.commit();
  }

  /**
   * Back button returns to the main screen.
   */
  @Override
  public void onBackPressed() {

    // Main is started explicitly and this activity finished, rather than relying on the default
    // back stack.
    Intent mainActivity = new Intent(this, Main.class);
    startActivity(mainActivity);
    finish();
  }

}
