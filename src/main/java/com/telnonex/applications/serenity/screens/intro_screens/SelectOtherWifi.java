/*
 * Lets the user type a network name, pick a security type from radio buttons and, unless the open
 * option is chosen, enter a password. Submitting turns the radio choice into a security string and
 * stores name, security and password in the fragment arguments. It also adds the security and half
 * the SSID to the summary map shared with SelectHomeWifi, then advances with
 * CONNECT_TO_OTHER_WIFI. Its analytics are filled from that same shared map.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.crypto.AesCipher;
import com.telnonex.smartbed.flan.FLANManager;

import java.util.HashMap;

public class SelectOtherWifi extends ScreenWizardBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public SelectOtherWifi() {
        super(WizardScreen.SELECT_OTHER_WIFI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflateScreen(inflater, container, R.layout.ar);
    }

    @Override
    public void onResume() {
        super.onResume();
        final View vw = getView();
        vw.findViewById(R.id.ar).setOnClickListener(this);
        final RadioGroup rg = (RadioGroup) vw.findViewById(R.id.kZ);
        rg.setOnCheckedChangeListener(this);
        // Resets the choice to the open option on every resume; when that changes the selection,
        // onCheckedChanged hides the password field.
        rg.check(R.id.kD);
        final EditText etSsid = (EditText) vw.findViewById(R.id.fD);
        final EditText etPass = (EditText) vw.findViewById(R.id.fE);
        if (AppConfig.DEBUG) {
            new AesCipher();
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        if (group.getId() == R.id.kZ) {
            // Every option except the open one, R.id.kD, shows the password field.
            final boolean showPass = checkedId != R.id.kD;
            getView().findViewById(R.id.fE).setVisibility(showPass ? View.VISIBLE : View.GONE);
            // Modify the EditText's ImeOptions to set the correct button
            // text ("NEXT" or "DONE") for the software keyboard.
            ((EditText) getView().findViewById(R.id.fD)).setImeOptions(
                    (showPass ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE));
        }
    }

    @Override
    public void onClick(final View v) {
        // The submit button, R.id.ar, runs showLogDialog; other clicks go to the base class.
        if (v.getId() == R.id.ar) {
            showLogDialog();
        } else {
            super.onClick(v);
        }
    }

    private void showLogDialog() {
        final View vw = getView();
        final EditText etSsid = (EditText) vw.findViewById(R.id.fD);
        final EditText etPass = (EditText) vw.findViewById(R.id.fE);
        final RadioGroup rg = (RadioGroup) vw.findViewById(R.id.kZ);
        // Both fields are trimmed, so spaces around the SSID or password are not kept.
        final String ssid = etSsid.getText().toString().trim();
        String pass = etPass.getText().toString().trim();
        final int checkedId = rg.getCheckedRadioButtonId();
        String security = "";
        // Maps the checked radio to a security string; the open option also discards any typed
        // password, and when nothing matches, security stays empty.
        if (checkedId == R.id.kE) {
            security = "WAP";
        } else if (checkedId == R.id.kF) {
            security = "WPA1PSK/TKIPAES";
        } else if (checkedId == R.id.kG) {
            security = "WPA2PSK/TKIPAES";
        } else if (checkedId == R.id.kD) {
            security = "NONE";
            pass = "";
        }

        final FLANManager.FSPInformation fspInfo = this.getArguments().getParcelable("fspinfo");

        // store analytic value details for other wifi
        HashMap<String, String> summaryValues = SelectHomeWifi.getSummaryValues();
        summaryValues.put(getString(R.string.bl), security);
        // Stores the first half of the SSID, rounded down; a 7-character SSID such as HomeNet
        // gives Hom.
        summaryValues.put(getString(R.string.bi), ssid.substring(0, ssid.length() / 2));

        this.getArguments().putString("wifi_connect_ssid", ssid);
        this.getArguments().putString("wifi_connect_security", security);
        this.getArguments().putInt("previousWifiScreen", 3);
        this.getArguments().putString("password", pass);
        this.getArguments().putInt("previousWifiScreen", 2);
        this.wizardState.handleAction(IntroScreenFlow.FlowAction.CONNECT_TO_OTHER_WIFI);
        advanceScreen();
    }

    @Override
    protected void fillAnalyticsParams() {
        super.fillAnalyticsParams();
        // Reads the static map of SelectHomeWifi that showLogDialog writes into, not a copy of it.
        analyticsParams.putAll(SelectHomeWifi.getSummaryValues());
    }
}
