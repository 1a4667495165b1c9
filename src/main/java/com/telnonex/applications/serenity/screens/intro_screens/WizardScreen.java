/*
 * Lists every step of the setup wizard and ties each to the ScreenWizardBase subclass that draws
 * it. Some steps also carry a SetupScreen value, kept in eventTag. Callers pick a constant and
 * call createScreen(), which builds a new instance of the mapped class by reflection. The link
 * also runs the other way: screen classes pass their own constant to the base constructor, as
 * BothPluggedIn does with SOB_BOTH_PLUGGED, so a class mapped here should name the same constant
 * back.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.DataPauseDash;
import com.telnonex.applications.serenity.screens.LED;
import com.telnonex.applications.serenity.screens.PartialWebview;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.Webview;
import com.telnonex.applications.serenity.screens.bed_setup_screens.AdjustableBaseIntro;
import com.telnonex.applications.serenity.screens.bed_setup_screens.BedSetupPrimer;
import com.telnonex.applications.serenity.screens.bed_setup_screens.BedSize;
import com.telnonex.applications.serenity.screens.bed_setup_screens.CheckingBedType;
import com.telnonex.applications.serenity.screens.bed_setup_screens.FixLater;
import com.telnonex.applications.serenity.screens.bed_setup_screens.FixedOrAdjustable;
import com.telnonex.applications.serenity.screens.bed_setup_screens.FromMenuSummary;
import com.telnonex.applications.serenity.screens.bed_setup_screens.LocatingYourSerialNumber;
import com.telnonex.applications.serenity.screens.bed_setup_screens.PostApSummary;
import com.telnonex.applications.serenity.screens.bed_setup_screens.PostVerifySummary;
import com.telnonex.applications.serenity.screens.bed_setup_screens.PreApSummary;
import com.telnonex.applications.serenity.screens.bed_setup_screens.RetailPackageIntro;
import com.telnonex.applications.serenity.screens.bed_setup_screens.RetailPackageOrExpress;
import com.telnonex.applications.serenity.screens.bed_setup_screens.RetryVerification;
import com.telnonex.applications.serenity.screens.bed_setup_screens.SensorPlacementCheck;
import com.telnonex.applications.serenity.screens.bed_setup_screens.SensorSetupHelp;
import com.telnonex.applications.serenity.screens.bed_setup_screens.SerialNumberEntry;
import com.telnonex.applications.serenity.screens.bed_setup_screens.SerialNumberIntro;
import com.telnonex.applications.serenity.screens.bed_setup_screens.SyncdOrUnsyncd;
import com.telnonex.applications.serenity.screens.bed_setup_screens.Tandem;
import com.telnonex.applications.serenity.screens.bed_setup_screens.VerificationFailed;
import com.telnonex.applications.serenity.screens.debug.EaselScreen;
import com.telnonex.applications.serenity.screens.factory_restore_screens.Complete;
import com.telnonex.applications.serenity.screens.factory_restore_screens.FailsafeRecoveryProgress;
import com.telnonex.applications.serenity.screens.factory_restore_screens.Info;
import com.telnonex.applications.serenity.screens.factory_restore_screens.Start;
import com.telnonex.applications.serenity.screens.factory_restore_screens.WifiCheck;
import com.telnonex.applications.serenity.screens.sensor_check_screens.BothPluggedIn;
import com.telnonex.applications.serenity.screens.sensor_check_screens.BothUnplugged;
import com.telnonex.applications.serenity.screens.sensor_check_screens.ConnectBothSensors;
import com.telnonex.applications.serenity.screens.sensor_check_screens.Diagram;
import com.telnonex.applications.serenity.screens.sensor_check_screens.NoProcessorFound;
import com.telnonex.applications.serenity.screens.sensor_check_screens.NoProcessorFoundNoNetwork;
import com.telnonex.applications.serenity.screens.sensor_check_screens.Review;
import com.telnonex.applications.serenity.screens.sensor_check_screens.SensorsOk;
import com.telnonex.applications.serenity.screens.sensor_check_screens.UnplugYourSide;
import com.telnonex.applications.serenity.screens.sensor_check_screens.WrongSensor;
import com.telnonex.applications.serenity.screens.server_firmware_intro_flow.CheckForUpdate;
import com.telnonex.applications.serenity.screens.server_firmware_intro_flow.FailTimeOut;
import com.telnonex.applications.serenity.screens.server_firmware_intro_flow.UpdateExplanation;
import com.telnonex.applications.serenity.screens.server_firmware_intro_flow.UpdateProgress;

/**
 * Declaration order sets each constant's ordinal() and the order that values() returns, so
 * inserting a constant shifts every later ordinal; valueOf() works by name and is unaffected.
 */
public enum WizardScreen {

    /**
     * EASEL is the one constant whose class comes from the debug package.
     */
    EASEL(EaselScreen.class),
    DATA_PAUSE_DASH(DataPauseDash.class),
    /**
     * Classes used here with no import, such as ActivationCodeEntry and Welcome, resolve to this
     * intro_screens package.
     */
    ACTIVATION_CODE_ENTRY(ActivationCodeEntry.class),
    WELCOME(Welcome.class),
    ACCOUNT_CHOOSE(AccountChoose.class),
    REDEEM_INVITE(RedeemCode.class),
    PROFILE_SETUP(ProfileSetup.class),
    BEDTIME_REMINDER_SETUP(BedtimeReminderSetup.class),
    ACCOUNT_CREATE(AccountCreate.class),
    ACCOUNT_LOGIN(AccountLogin.class),
    FORGOT_PASSWORD(ForgotPassword.class),
    ROUTINE_GOAL_SETUP(RoutineGoalSetup.class),
    GDPR_PROVIDING_CONSENT(GDPRProvidingConsent.class),
    GDPR_INFO(GDPRInfo.class),
    GDPR_INFO_OPTIONS(GDPRInfoOptions.class),
    RELEASE_THEME_CHOOSER(ReleaseThemeChooser.class),
    SENSOR_PLACEMENT_CHECK(SensorPlacementCheck.class),
    SCAN_BARCODE_PREPARE(ScanBarcodePrepare.class),
    SCAN_BARCODE_PREPARE_SPLIT_KING(ScanBarcodePrepareSplitKing.class),
    SCAN_BARCODE_CAPTURE(ScanBarcodeCapture.class),
    CHANGE_BED_NETWORK(ChangeBedNetwork.class),
    /**
     * Two-argument constants like this one store a SetupScreen in eventTag; for every one-argument
     * constant eventTag stays null, so code that reads it must allow for null.
     */
    BED_INSTALL_OVERVIEW_ANDROID(BedInstallOverviewAndroid.class, SetupScreen.CONNECTION_CHECK_NEW_BED_INSTALL_OVERVIEW_ANDROID),
    NEW_BED_PERMISSIONS_OVERVIEW(NewBedPermissionsOverview.class),
    BED_WIFI_JOIN_MANUAL(BedWifiJoinManual.class, SetupScreen.INTRO_WIFI_WRONG_NETWORK_CHECK_2),
    BED_WIFI_JOIN_EXPRESS(BedWifiJoinExpress.class),
    RETAIL_PACKAGE_OR_EXPRESS(RetailPackageOrExpress.class),
    ADJUSTABLE_BED_INTRO(AdjustableBaseIntro.class),
    RETAIL_PACKAGE_INTRO(RetailPackageIntro.class),
    FIXED_OR_ADJUSTABLE(FixedOrAdjustable.class),
    SERIAL_NUMBER_INTRO(SerialNumberIntro.class),
    SERIAL_NUMBER_ENTRY(SerialNumberEntry.class),
    LOCATING_YOUR_SERIAL_NUMBER(LocatingYourSerialNumber.class),
    BED_SIZE(BedSize.class),
    TANDEM(Tandem.class),
    SYNCD_OR_UNSYNCD(SyncdOrUnsyncd.class),
    PRE_AP_SUMMARY(PreApSummary.class),
    POST_AP_SUMMARY(PostApSummary.class),
    POST_VERIFY_SUMMARY(PostVerifySummary.class),
    FROM_MENU_SUMMARY(FromMenuSummary.class),
    BED_SETUP_PRIMER(BedSetupPrimer.class),
    CHECKING_BED_TYPE(CheckingBedType.class),
    VERIFICATION_FAILED(VerificationFailed.class),
    SENSOR_SETUP_HELP(SensorSetupHelp.class),
    RETRY_VERIFICATION(RetryVerification.class),
    FIX_LATER(FixLater.class),
    /**
     * PROCESSOR_NOT_FOUND maps to ProcessorNotFound from this package, a different class from
     * sensor_check_screens.NoProcessorFound, which SOB_NET_CONNECT uses below.
     */
    PROCESSOR_NOT_FOUND(ProcessorNotFound.class),
    SELECT_HOME_WIFI(SelectHomeWifi.class, SetupScreen.CONNECTION_CHECK_NEW_BED_WIFI_SETUP2),
    ENTER_HOME_WIFI_PASSWORD(EnterHomeWifiPassword.class),
    CHECK_FOR_UPDATE(CheckForUpdate.class),
    FAIL_TIME_OUT(FailTimeOut.class),
    UPDATE_EXPLANATION(UpdateExplanation.class),
    UPDATE_PROGRESS(UpdateProgress.class),
    PACKAGED_FIRMWARE_UPDATE_ABOUT(PackagedFirmwareUpdateAbout.class, SetupScreen.FIRMWARE_UPDATE_NO_CONNECTION),
    PACKAGED_FIRMWARE_UPDATE_PROGRESS(PackagedFirmwareUpdateProgress.class),
    SELECT_OTHER_WIFI(SelectOtherWifi.class),
    SEARCHING_FOR_BED(SearchingForBed.class),
    SEARCHING_FOR_BED_SUCCESS(SearchingForBedSuccess.class),
    BED_TYPE_AND_PROFILE(BedTypeAndProfile.class),
    CHOOSE_SIDE(ChooseSide.class),
    INVITE_USER_OFFER(InviteUserOffer.class),
    REPLACE_USER_EXPLANATION(ReplaceUserExplanation.class),
    REPLACE_BED_DISCLAIMER(ReplaceBedDisclaimer.class),
    INVITE_USER_CODE(InviteUserCode.class),
    /**
     * The RESTORE_ steps map to classes from factory_restore_screens whose short names (Start,
     * Info, Complete) are only unambiguous through the imports above.
     */
    RESTORE_START(Start.class),
    RESTORE_INFO(Info.class),
    RESTORE_WIFI_CHECK(WifiCheck.class, SetupScreen.INTRO_WIFI_WRONG_NETWORK_RESTORE),
    RESTORE_PROGRESS(FailsafeRecoveryProgress.class),
    RESTORE_COMPLETE(Complete.class),
    SENSOR_REVIEW(Review.class),
    /**
     * The SOB_ constants cover the sensor check: six of the nine carry a SetupScreen tag of the
     * same name, while SOB_NET_CONNECT, SOB_DIAGRAM and SOB_WRONG_SENSOR carry none.
     */
    SOB_NET_CONNECT(NoProcessorFound.class),
    SOB_BOTH_SENSORS_CONNECT(ConnectBothSensors.class, SetupScreen.SOB_BOTH_SENSORS_CONNECT),
    SOB_UNPLUG_YOUR_SIDE(UnplugYourSide.class, SetupScreen.SOB_UNPLUG_YOUR_SIDE),
    SOB_DIAGRAM(Diagram.class),
    SOB_OK(SensorsOk.class, SetupScreen.SOB_OK),
    SOB_WRONG_SENSOR(WrongSensor.class),
    SOB_BOTH_UNPLUGGED(BothUnplugged.class, SetupScreen.SOB_BOTH_UNPLUGGED),
    SOB_BOTH_PLUGGED(BothPluggedIn.class, SetupScreen.SOB_BOTH_PLUGGED),
    SOB_NET_DISCONNECTED(NoProcessorFoundNoNetwork.class, SetupScreen.SOB_NET_DISCONNECTED),
    PARTIAL_WEBVIEW(PartialWebview.class),
    WEBVIEW(Webview.class),
    MILESTONE_1_ACCOUNT(Milestone1Account.class),
    MILESTONE_2_CONFIGURE(Milestone2Configure.class),
    MILESTONE_3_WIFI(Milestone3Wifi.class),
    MILESTONE_4_FIRMWARE(Milestone4Firmware.class),
    MILESTONE_5_VERIFICATION(Milestone5Verification.class),
    WIFI_SUMMARY(WifiSummary.class),
    LED_GUIDE(LED.class),
    EARLY_OUT(EarlyOut.class);
    
    /**
     * Set only by the two-argument constructor and null otherwise; because it is public and
     * non-final on a singleton constant, any write to it is seen by every user of that constant.
     */
    public SetupScreen eventTag;
    /**
     * Class instantiated by createScreen(); for a screen to come back it needs an accessible
     * no-argument constructor and must extend ScreenWizardBase.
     */
    private Class<?> screenClass;
    
    /**
     * One-argument form: only screenClass is set.
     */
    WizardScreen(Class<?> tscreenClass) {
        this.screenClass = tscreenClass;
    }
    
    /**
     * Two-argument form for steps with a SetupScreen tag; both fields are set once here.
     */
    WizardScreen(Class<?> tscreenClass, SetupScreen tsetupScreen) {
        this.screenClass = tscreenClass;
        this.eventTag = tsetupScreen;
    }
    
    // Returns null when the screen class cannot be instantiated.
    public ScreenWizardBase createScreen() {
        // Starts null so that a caught reflection failure falls through to the return below.
        ScreenWizardBase screen = null;
        
        try {
            // Class.newInstance() runs the no-argument constructor on every call, so calls never
            // share a screen instance; IllegalAccessException and InstantiationException are
            // swallowed, while a class that is not a ScreenWizardBase makes the cast throw
            // ClassCastException, which is not caught.
            screen = (ScreenWizardBase) this.screenClass.newInstance();
        } catch (IllegalAccessException iae) { } catch (InstantiationException ie) { }

        return screen;
    }
}
