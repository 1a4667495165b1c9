package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.Webview;
import com.telnonex.crypto.AesCipher;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.support.JsonDict;
import com.telnonex.tracking.ActivityTracker;
import com.telnonex.analytics.Analytics;

public class EnterHomeWifiPassword extends ScreenWizardBase implements View.OnClickListener {

    private ProgressBar pbar ;
    private LinearLayout passwordContainer;


    public JsonDict wifiInfo = new JsonDict();

    public EnterHomeWifiPassword() {
        super(WizardScreen.ENTER_HOME_WIFI_PASSWORD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflateScreen(inflater, container, AppResources.Layouts.screen_enter_home_wifi_password);
        
        passwordContainer = (LinearLayout) view.findViewById(AppResources.Ids.password_container);

        String ssid = getArguments().getString("wifi_connect_ssid");
        int level = signalToPercent(getArguments().getInt("wifi_connect_signal"));
        TextView rssiLevelText = (TextView) view.findViewById(AppResources.Ids.rssi_level_text);
        // The warning, the level text and the learn-more link appear only at or below the
        // configured bad-signal threshold; rssi_learn_more gets no listener otherwise.
        if (level <= ConfigManager.getBadSignalThreshold()) {
            view.findViewById(AppResources.Ids.weak_signal_warning).setVisibility(View.VISIBLE);
            rssiLevelText.setText(getString(AppResources.Strings.weak_signal_level, level));
            view.findViewById(AppResources.Ids.rssi_learn_more).setOnClickListener(this);
        } else {
            view.findViewById(AppResources.Ids.weak_signal_warning).setVisibility(View.INVISIBLE);
        }
        TextView networkName = ((TextView)view.findViewById(AppResources.Ids.network_name));
        networkName.setText(getString(AppResources.Strings.enter_password_for_network, ssid));

        EditText passwordText = ((EditText)view.findViewById(AppResources.Ids.wifi_password));

        if ( AppConfig.DEBUG ) {


            AesCipher cipher = new AesCipher();

            if ( AppConfig.DEBUG )
                try {
                    getAppPreferences().edit()
                            .putString("OfficeNet-5GHz", cipher.encryptToHex("WIFI_PASSWORD_PLACEHOLDER"))
                            .putString("OfficeNet-2.4Ghz", cipher.encryptToHex("WIFI_PASSWORD_PLACEHOLDER"))
                            .putString("SleepDevNet", cipher.encryptToHex("DEV_WIFI_PASSWORD_PLACEHOLDER"))
                            .apply();
                } catch ( Exception ex )
                {
                }
            try
            {
                String pwen = getAppPreferences().getString(ssid,"");

                String pw =  cipher.decrypt(pwen);

                passwordText.setText(pw);
            } catch (Exception ex)
            {
            }


        }

        bindPasswordToggle(view, new EditText[] { passwordText });
        view.findViewById(AppResources.Ids.connect_button).setOnClickListener(this);
        view.findViewById(AppResources.Ids.firmware_update_button).setOnClickListener(this);

        FLANManager.FSPInformation fspinfo = getArguments().getParcelable("fspinfo");

        // The firmware button is shown only for sts20 (asset 2) or sts40 (asset 1) units that need
        // an upgrade, and only in debug builds. With no fspinfo or another model it stays hidden.
        if (fspinfo != null && "sts20".equalsIgnoreCase(fspinfo.productModel)) {
            if (isFirmwareUpgradeNeeded(fspinfo, extractFirmwareVersion(findFirmwareAsset(2), 2)) && AppConfig.DEBUG) {
                (view.findViewById(AppResources.Ids.firmware_update_button)).setVisibility(View.VISIBLE);
            } else {
                (view.findViewById(AppResources.Ids.firmware_update_button)).setVisibility(View.INVISIBLE);
            }
        } else if (fspinfo != null && "sts40".equalsIgnoreCase(fspinfo.productModel)) {
            if (isFirmwareUpgradeNeeded(fspinfo, extractFirmwareVersion(findFirmwareAsset(1), 1)) && AppConfig.DEBUG) {
                (view.findViewById(AppResources.Ids.firmware_update_button)).setVisibility(View.VISIBLE);
            } else {
                (view.findViewById(AppResources.Ids.firmware_update_button)).setVisibility(View.INVISIBLE);
            }
        } else{
            (view.findViewById(AppResources.Ids.firmware_update_button)).setVisibility(View.INVISIBLE);
        }
        pbar = (ProgressBar)view.findViewById(AppResources.Ids.progress_bar);
        pbar.setProgress(0);
        pbar.setScaleY(3f); // Set Scale

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isSupportsAdjustableBase();
    }

    @Override
    public void onClick(View v) {
        View view = getView();
        if (v.getId() == AppResources.Ids.rssi_learn_more) {
            String url = getAssetUrl("LearnMoreRSSI.html");
            Bundle bundle = new Bundle();
            int titleres =  AppResources.Strings.rssi_learn_more_title;
            bundle.putStringArray("strings", new String[] { url });
            bundle.putInt("titleresource", titleres);

            openScreenWithArgs(new Webview(), bundle);
        }else if (v.getId() == AppResources.Ids.connect_button) {


            String password = ((EditText)view.findViewById(AppResources.Ids.wifi_password)).getText().toString();
            // The password and previousWifiScreen value 1 are put into this screen's arguments
            // before the flow advances to CONNECT_TO_WIFI.
            getArguments().putString("password", password);
            getArguments().putInt("previousWifiScreen", 1);

            wizardState.handleAction(IntroScreenFlow.FlowAction.CONNECT_TO_WIFI);
            advanceScreen();


        } else if (v.getId() == AppResources.Ids.firmware_update_button) {

            Analytics.trackActivity(getString(AppResources.Strings.firmware_update_selected));
            wizardState.handleAction(IntroScreenFlow.FlowAction.USER_SELECTED_FIRMWARE_UPDATE);
            advanceScreen();
        } else {
            super.onClick(v);
        }
    }




    @Override
    public void saveNextScreen() {
        wizardState.handleAction(IntroScreenFlow.FlowAction.CONNECT_TO_WIFI);
        advanceScreen();
    }

    /**
     * Maps a raw reading onto -90..-50 in two linear pieces: 100 or more gives -50; 50 gives
     * 10*26/26-80 = -70; 12 gives 10*12/26-90 = -85.4, which truncates to -85; 0 or less gives
     * -90.
     */
    private int signalToPercent(int rssi) {
        if (rssi >= 100) {
            return -50;
        } else if (rssi >= 24) {
            return (int) (10 * (rssi - 24) / 26.0d - 80);
        } else if (rssi > 0) {
            return (int) (10 * rssi / 26.0d - 90);
        } else {
            return -90;
        }
    }



}
