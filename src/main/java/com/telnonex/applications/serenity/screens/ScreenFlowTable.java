/*
 * Builds three wizard screen graphs as tables of ScreenStep entries and returns one of them from
 * overrideSteps, an override of IntroScreenFlow, according to the FlowMode passed in. In every
 * entry the first argument is a WizardScreen, and each StepTransition after it pairs a target
 * WizardScreen with the FlowAction named beside it. A table is therefore a list of screens with
 * labelled outgoing edges. mainFlow holds the largest graph, from the account screens through bed
 * setup, Wi-Fi join, firmware, verification and user invites, while hardwareCheckFlow and
 * replaceBedFlow hold smaller sets. The three arrays are separate, so a screen wired in two tables
 * has two independent entries.
 */
package com.telnonex.applications.serenity.screens;

import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

/**
 * Adds no fields besides the three step tables. Each is an instance field, filled once when the
 * object is constructed and never reassigned. Several actions can lead to one screen, and a table
 * records only the target, so it cannot tell them apart. In mainFlow, SERIAL_NUMBER_NOT_RECOGNIZED
 * and NO_SERIAL both lead from SERIAL_NUMBER_ENTRY to LOCATING_YOUR_SERIAL_NUMBER. NEXT,
 * NO_CODE_REPLACEMENT_BED and NO_CODE all lead from SCAN_BARCODE_CAPTURE to
 * BED_INSTALL_OVERVIEW_ANDROID. Entries built with a screen alone, such as FORGOT_PASSWORD,
 * PROCESSOR_NOT_FOUND or INVITE_USER_CODE, list no action at all.
 */
class ScreenFlowTable extends IntroScreenFlow {
    /**
     * Table returned for NORMAL and INITIAL_INTRO_FLOW; no screen has two entries in it. An action
     * name does not fix its target: NEXT from PRE_AP_SUMMARY leads to MILESTONE_2_CONFIGURE, but
     * NEXT from POST_AP_SUMMARY or POST_VERIFY_SUMMARY leads to CHECKING_BED_TYPE. Worked path:
     * FIXED_OR_ADJUSTABLE with HAS_ADJUSTABLE_BASE gives SERIAL_NUMBER_INTRO, NEXT gives
     * SERIAL_NUMBER_ENTRY, and SERIAL_NUMBER_SUPPORTED_HAVE_SIZE_PRE_AP gives PRE_AP_SUMMARY.
     * Three NEXT actions then pass MILESTONE_2_CONFIGURE and WIFI_SUMMARY to SCAN_BARCODE_PREPARE.
     * Verification can loop: CANNOT_VERIFY, RETRY_VERIFICATION and NEXT cycle through
     * CHECKING_BED_TYPE, VERIFICATION_FAILED, RETRY_VERIFICATION and back.
     */
    private final ScreenStep[] mainFlow = new ScreenStep[] {
        // screen, transition 1, transition 2, ...

        // WEBVIEW
        new ScreenStep(
                WizardScreen.PARTIAL_WEBVIEW,
                new StepTransition(WizardScreen.GDPR_INFO_OPTIONS, FlowAction.GDPR_INFO_OPTIONS),
                new StepTransition(WizardScreen.GDPR_PROVIDING_CONSENT, FlowAction.GDPR_PROVIDING_CONSENT)),

        // ACTIVATION CODE ENTRY
        new ScreenStep(
                WizardScreen.ACTIVATION_CODE_ENTRY,
                new StepTransition(WizardScreen.WELCOME, FlowAction.NEXT)
        ),

        // INTRO WELCOME
        new ScreenStep(
                WizardScreen.WELCOME,
                new StepTransition(WizardScreen.ACCOUNT_CHOOSE, FlowAction.NEXT)
        ),

        // INTRO ACCOUNT CHOOSE
        new ScreenStep(
                WizardScreen.ACCOUNT_CHOOSE,
                new StepTransition(WizardScreen.PROFILE_SETUP, FlowAction.ACCOUNT_CREATE),
                new StepTransition(WizardScreen.ACCOUNT_LOGIN, FlowAction.ACCOUNT_LOGIN),
                new StepTransition(WizardScreen.REDEEM_INVITE, FlowAction.QUICK_ADD),
                new StepTransition(WizardScreen.WELCOME, FlowAction.BACK)
        ),

        // INTRO PROFILE SETUP
        new ScreenStep(
                WizardScreen.PROFILE_SETUP,
                new StepTransition(WizardScreen.ACCOUNT_CREATE, FlowAction.NEXT)
        ),

        // INTRO GDPR INFO OPTIONS
        new ScreenStep(WizardScreen.GDPR_INFO_OPTIONS),

        // INTRO GDPR PROVIDING CONSENT
        new ScreenStep(
            WizardScreen.GDPR_PROVIDING_CONSENT,
            new StepTransition(WizardScreen.GDPR_INFO, FlowAction.GDPR_INFO_REQUEST)
        ),

        // INTRO ACCOUNT LOGIN
        new ScreenStep(
                WizardScreen.ACCOUNT_LOGIN,
                new StepTransition(WizardScreen.FORGOT_PASSWORD, FlowAction.FORGOT_PASSWORD),
                new StepTransition(WizardScreen.WELCOME, FlowAction.BACK)
        ),

        // INTRO FORGOT PASSWORD
        new ScreenStep(WizardScreen.FORGOT_PASSWORD),

        // INTRO REDEEM INVITE
        new ScreenStep(
                WizardScreen.REDEEM_INVITE,
                new StepTransition(WizardScreen.ACCOUNT_CHOOSE, FlowAction.NEXT)
        ),

        // INTRO ACCOUNT CREATE
        new ScreenStep(
                WizardScreen.ACCOUNT_CREATE,
                new StepTransition(WizardScreen.ROUTINE_GOAL_SETUP, FlowAction.NEXT)
        ),

        // ROUTINE GOAL SETUP
        new ScreenStep(
                WizardScreen.ROUTINE_GOAL_SETUP,
                new StepTransition(WizardScreen.EARLY_OUT, FlowAction.NEW_BED_PERMISSIONS_NEEDED),
                new StepTransition(WizardScreen.BEDTIME_REMINDER_SETUP, FlowAction.SET_BEDTIME_REMINDER),
                new StepTransition(WizardScreen.MILESTONE_1_ACCOUNT, FlowAction.PERMISSIONS_COMPLETE)
        ),

        // BEDTIME REMINDER EARLY OUT
        new ScreenStep(
                WizardScreen.EARLY_OUT,
                new StepTransition(WizardScreen.NEW_BED_PERMISSIONS_OVERVIEW, FlowAction.NEXT)
        ),

        // BEDTIME REMINDER SETUP
        new ScreenStep(WizardScreen.BEDTIME_REMINDER_SETUP),

        // NEW BED PERMISSIONS OVERVIEW
        new ScreenStep(
                WizardScreen.NEW_BED_PERMISSIONS_OVERVIEW,
                new StepTransition(WizardScreen.MILESTONE_1_ACCOUNT, FlowAction.PERMISSIONS_COMPLETE),
                new StepTransition(WizardScreen.RETAIL_PACKAGE_OR_EXPRESS, FlowAction.PERMISSIONS_COMPLETE_NEW_BED)
        ),

        // MILESTONE 1 ACCOUNT
        new ScreenStep(
                WizardScreen.MILESTONE_1_ACCOUNT,
                new StepTransition(WizardScreen.RETAIL_PACKAGE_OR_EXPRESS, FlowAction.NEXT),
                new StepTransition(WizardScreen.REDEEM_INVITE, FlowAction.JOIN_EXISTING_BED)
        ),

        // RETAIL PACKAGE OR EXPRESS
        new ScreenStep(
                WizardScreen.RETAIL_PACKAGE_OR_EXPRESS,
                new StepTransition(WizardScreen.RETAIL_PACKAGE_INTRO, FlowAction.HAS_RETAIL_PACKAGE),
                new StepTransition(WizardScreen.ADJUSTABLE_BED_INTRO, FlowAction.HAS_ADJUSTABLE_BED)
        ),

        // RETAIL PACKAGE INTRO
        new ScreenStep(
                WizardScreen.RETAIL_PACKAGE_INTRO,
                new StepTransition(WizardScreen.FIXED_OR_ADJUSTABLE, FlowAction.START_RETAIL_PACKAGE_SETUP)
        ),

        // ADJUSTABLE BED INTRO
        new ScreenStep(
                WizardScreen.ADJUSTABLE_BED_INTRO,
                new StepTransition(WizardScreen.MILESTONE_2_CONFIGURE, FlowAction.HAS_ADJUSTABLE_BED)
        ),

        // FIXED OR ADJUSTABLE
        new ScreenStep(
                WizardScreen.FIXED_OR_ADJUSTABLE,
                new StepTransition(WizardScreen.BED_SIZE, FlowAction.HAS_FIXED_BASE),
                new StepTransition(WizardScreen.SERIAL_NUMBER_INTRO, FlowAction.HAS_ADJUSTABLE_BASE)
        ),

        // SERIAL NUMBER INTRO
        new ScreenStep(
                WizardScreen.SERIAL_NUMBER_INTRO,
                new StepTransition(WizardScreen.SERIAL_NUMBER_ENTRY, FlowAction.NEXT),
                new StepTransition(WizardScreen.BED_SIZE, FlowAction.HAS_FIXED_BASE)

        ),

        // SERIAL NUMBER ENTRY
        new ScreenStep(
                WizardScreen.SERIAL_NUMBER_ENTRY,
                new StepTransition(WizardScreen.LOCATING_YOUR_SERIAL_NUMBER, FlowAction.SERIAL_NUMBER_NOT_RECOGNIZED),
                new StepTransition(WizardScreen.BED_SIZE, FlowAction.SERIAL_NUMBER_RECOGNIZED_NOT_SUPPORTED),
                new StepTransition(WizardScreen.LOCATING_YOUR_SERIAL_NUMBER, FlowAction.NO_SERIAL),
                new StepTransition(WizardScreen.BED_SIZE, FlowAction.SERIAL_NUMBER_SUPPORTED_NEED_SIZE),
                new StepTransition(WizardScreen.PRE_AP_SUMMARY, FlowAction.SERIAL_NUMBER_SUPPORTED_HAVE_SIZE_PRE_AP),
                new StepTransition(WizardScreen.POST_AP_SUMMARY, FlowAction.SERIAL_NUMBER_SUPPORTED_HAVE_SIZE_POST_AP)
        ),

        // LOCATING YOUR SERIAL NUMBER
        new ScreenStep(
                WizardScreen.LOCATING_YOUR_SERIAL_NUMBER,
                new StepTransition(WizardScreen.SERIAL_NUMBER_ENTRY, FlowAction.REENTER_SERIAL),
                new StepTransition(WizardScreen.BED_SIZE, FlowAction.NEXT)
        ),

        // BED SIZE SELECTION
        new ScreenStep(
                WizardScreen.BED_SIZE,
                new StepTransition(WizardScreen.SYNCD_OR_UNSYNCD, FlowAction.HAS_ADJUSTABLE_SPLIT_KING),
                new StepTransition(WizardScreen.TANDEM, FlowAction.HAS_ADJUSTABLE_KING_NEEDS_BASE_COUNT),
                new StepTransition(WizardScreen.PRE_AP_SUMMARY, FlowAction.PRE_AP_SUMMARY),
                new StepTransition(WizardScreen.POST_VERIFY_SUMMARY, FlowAction.POST_VERIFY_SUMMARY)
                ),

        // Tandem Adjustable Ask Screen
        new ScreenStep(
                WizardScreen.TANDEM,
                new StepTransition(WizardScreen.PRE_AP_SUMMARY, FlowAction.PRE_AP_SUMMARY),
                new StepTransition(WizardScreen.POST_VERIFY_SUMMARY, FlowAction.POST_VERIFY_SUMMARY),
                new StepTransition(WizardScreen.SYNCD_OR_UNSYNCD, FlowAction.IS_TANDEM)
        ),

        new ScreenStep(
                WizardScreen.SYNCD_OR_UNSYNCD,
                new StepTransition(WizardScreen.PRE_AP_SUMMARY, FlowAction.PRE_AP_SUMMARY),
                new StepTransition(WizardScreen.POST_VERIFY_SUMMARY, FlowAction.POST_VERIFY_SUMMARY)
        ),

        // PRE AP SUMMARY
        new ScreenStep(
                WizardScreen.PRE_AP_SUMMARY,
                new StepTransition(WizardScreen.BED_SETUP_PRIMER, FlowAction.REVIEW_BED_SETUP_INSTRUCTIONS),
                new StepTransition(WizardScreen.FIXED_OR_ADJUSTABLE, FlowAction.START_RETAIL_PACKAGE_SETUP),
                new StepTransition(WizardScreen.MILESTONE_2_CONFIGURE, FlowAction.NEXT)
        ),

        // MILESTONE 2 CONFIGURE
        new ScreenStep(
                WizardScreen.MILESTONE_2_CONFIGURE,
                new StepTransition(WizardScreen.WIFI_SUMMARY, FlowAction.NEXT)
        ),

        // WIFI SUMMARY
        new ScreenStep(
                WizardScreen.WIFI_SUMMARY,
                new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.NEXT)
        ),

        // POST VERIFY SUMMARY
        new ScreenStep(
                WizardScreen.POST_VERIFY_SUMMARY,
                 new StepTransition(WizardScreen.BED_SETUP_PRIMER, FlowAction.REVIEW_BED_SETUP_INSTRUCTIONS),
                 new StepTransition(WizardScreen.FIXED_OR_ADJUSTABLE, FlowAction.START_RETAIL_PACKAGE_SETUP),
                 new StepTransition(WizardScreen.CHECKING_BED_TYPE, FlowAction.NEXT)
 ),

        new ScreenStep(
                //check for  valid setup/ configuration here
                WizardScreen.CHECKING_BED_TYPE,
                new StepTransition(WizardScreen.VERIFICATION_FAILED, FlowAction.BED_TYPE_MISSING_INFO),
                new StepTransition(WizardScreen.SENSOR_PLACEMENT_CHECK, FlowAction.BED_TYPE_SETUP_SUCCESS),
                new StepTransition(WizardScreen.VERIFICATION_FAILED, FlowAction.CANNOT_VERIFY)
        ),

        // VERIFICATION FAIL
        new ScreenStep(
                WizardScreen.VERIFICATION_FAILED,
                new StepTransition(WizardScreen.BED_SETUP_PRIMER, FlowAction.REVIEW_BED_SETUP_INSTRUCTIONS),
                new StepTransition(WizardScreen.FIXED_OR_ADJUSTABLE, FlowAction.START_RETAIL_PACKAGE_SETUP),
                new StepTransition(WizardScreen.RETRY_VERIFICATION, FlowAction.RETRY_VERIFICATION),
                new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.PRE_AP_SCAN_CODE),
                new StepTransition(WizardScreen.CHOOSE_SIDE, FlowAction.TWO_SENSORS_CHOOSE_SIDE),
                new StepTransition(WizardScreen.BED_TYPE_AND_PROFILE, FlowAction.ONE_SENSOR_STRAIGHT_TO_BED_TYPE),
                new StepTransition(WizardScreen.FIX_LATER, FlowAction.INVALID_SETUP_WARN_USER),
                new StepTransition(WizardScreen.SENSOR_SETUP_HELP, FlowAction.REVIEW_SENSOR_SETUP)
        ),

        // RETRY VERIFICATION
        new ScreenStep(
                WizardScreen.RETRY_VERIFICATION,

                new StepTransition(WizardScreen.CHECKING_BED_TYPE, FlowAction.NEXT)
        ),

        new ScreenStep(
                WizardScreen.SENSOR_PLACEMENT_CHECK,
                new StepTransition(WizardScreen.MILESTONE_5_VERIFICATION, FlowAction.CONTINUE_VERIFIED)
        ),

        // FIX LATER
        new ScreenStep(
                WizardScreen.FIX_LATER,
                new StepTransition(WizardScreen.MILESTONE_5_VERIFICATION, FlowAction.NEXT),
                new StepTransition(WizardScreen.VERIFICATION_FAILED, FlowAction.BACK_FROM_INVALID_SETUP)
        ),

        // MILESTONE 5 VERIFICATION
        new ScreenStep(
                WizardScreen.MILESTONE_5_VERIFICATION,
                new StepTransition(WizardScreen.CHOOSE_SIDE, FlowAction.TWO_SENSORS_CHOOSE_SIDE),
                new StepTransition(WizardScreen.BED_TYPE_AND_PROFILE, FlowAction.ONE_SENSOR_STRAIGHT_TO_BED_TYPE)
        ),

        // SCAN BARCODE PREPARE
        new ScreenStep(
                WizardScreen.SCAN_BARCODE_PREPARE,
                new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE_SPLIT_KING, FlowAction.NEXT),
                new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.BYPASS_SCAN_CODE)
        ),

        // SCAN BARCODE PREPARE SPLIT KING
        new ScreenStep(
                WizardScreen.SCAN_BARCODE_PREPARE_SPLIT_KING,
                new StepTransition(WizardScreen.SCAN_BARCODE_CAPTURE, FlowAction.NEXT)
        ),

        // BARCODE SCAN
        new ScreenStep(
                WizardScreen.SCAN_BARCODE_CAPTURE,
                new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.NEXT),
                new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.NO_CODE_REPLACEMENT_BED),
                new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.NO_CODE)
        ),

        // RELEASE THEME CHOOSER
        new ScreenStep(
                WizardScreen.RELEASE_THEME_CHOOSER,
                new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.NEXT)
        ),

        // BED INSTALL OVERVIEW ANDROID
        new ScreenStep(
                WizardScreen.BED_INSTALL_OVERVIEW_ANDROID,
                new StepTransition(WizardScreen.BED_WIFI_JOIN_EXPRESS, FlowAction.NEXT),
                new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.NO_LOCATION_PERMISSIONS)
        ),

        // BED WIFI JOIN EXPRESS
        new ScreenStep(
                WizardScreen.BED_WIFI_JOIN_EXPRESS,
                new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.NEXT),
                new StepTransition(WizardScreen.RESTORE_PROGRESS, FlowAction.FAILSAFE_RESTORE_NEEDED),
                new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.UPDATE_NETWORK),
                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_PROGRESS, FlowAction.FIRMWARE_UPDATE),
                new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.INCOMPATIBLE_PRODUCT_TYPE),
                new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.USE_MANUAL_WIFI_CONNECT),
                new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.USE_MANUAL_WIFI_CONNECT_AFTER_ERROR),
                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT, FlowAction.PACKAGED_FIRMWARE_UPDATE_AVAILABLE)
                ),

        // BED WIFI JOIN MANUAL
        new ScreenStep(
                WizardScreen.BED_WIFI_JOIN_MANUAL,
                new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.NEXT),
                new StepTransition(WizardScreen.RESTORE_PROGRESS, FlowAction.FAILSAFE_RESTORE_NEEDED),
                new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.UPDATE_NETWORK),
                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_PROGRESS, FlowAction.FIRMWARE_UPDATE),
                new StepTransition(WizardScreen.PROCESSOR_NOT_FOUND, FlowAction.PROCESSOR_NOT_FOUND),
                new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.INCOMPATIBLE_PRODUCT_TYPE),
                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT, FlowAction.PACKAGED_FIRMWARE_UPDATE_AVAILABLE)
                ),

        // RESTORE
        new ScreenStep(
                WizardScreen.RESTORE_PROGRESS,
                new StepTransition(WizardScreen.RESTORE_COMPLETE, FlowAction.RESTORE_COMPLETE),
                new StepTransition(WizardScreen.RESTORE_INFO, FlowAction.RESTART_SETUP)
        ),

        // RESTORE COMPLETE
        new ScreenStep(
                WizardScreen.RESTORE_COMPLETE,
                new StepTransition(WizardScreen.BED_WIFI_JOIN_EXPRESS, FlowAction.CONNECT_BED_AFTER_RESTORE),
                new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.CONNECT_BED_AFTER_RESTORE_BARCODE_NEEDED)
        ),

        // SELECT HOME WIFI
        new ScreenStep(
                WizardScreen.SELECT_HOME_WIFI,
                new StepTransition(WizardScreen.SELECT_OTHER_WIFI, FlowAction.OTHER_WIFI_SELECTED),
                new StepTransition(WizardScreen.ENTER_HOME_WIFI_PASSWORD, FlowAction.WIFI_SELECTED),
                new StepTransition(WizardScreen.SEARCHING_FOR_BED, FlowAction.CONNECT_TO_WIFI_NO_PASSWORD)
        ),

        // SELECT OTHER WIFI
        new ScreenStep(
                WizardScreen.SELECT_OTHER_WIFI,
                new StepTransition(WizardScreen.SEARCHING_FOR_BED, FlowAction.CONNECT_TO_OTHER_WIFI)
        ),

        // ENTER HOME WIFI PASSWORD
        new ScreenStep(
                WizardScreen.ENTER_HOME_WIFI_PASSWORD,
                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT,   FlowAction.USER_SELECTED_FIRMWARE_UPDATE),
                new StepTransition(WizardScreen.SEARCHING_FOR_BED,   FlowAction.CONNECT_TO_WIFI)
        ),

        // SEARCHING FOR BED
        new ScreenStep(
                WizardScreen.SEARCHING_FOR_BED,

                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT, FlowAction.CONFIG_ALL_TIMEOUT_NOT_CONNECTED_TO_BED_UPDATE_AVAILABLE),
                new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.CONFIG_ALL_TIMEOUT_NOT_CONNECTED_TO_BED),
                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT, FlowAction.CONFIG_ALL_TIMEOUT_CONNECTED_TO_BED_UPDATE_AVAILABLE),
                new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.CONFIG_ALL_TIMEOUT_CONNECTED_TO_BED),


                new StepTransition(WizardScreen.ENTER_HOME_WIFI_PASSWORD, FlowAction.CONFIG_ALL_FAIL),
                new StepTransition(WizardScreen.SELECT_OTHER_WIFI, FlowAction.CONFIG_ALL_FAIL_OTHER_WIFI),
                new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.CONFIG_ALL_FAIL_NO_PASSWORD),


                new StepTransition(WizardScreen.SEARCHING_FOR_BED_SUCCESS, FlowAction.CONFIG_ALL_SUCCESS)
        ),

        // PACKAGED FIRMWARE UPDATE ABOUT
        new ScreenStep(
                WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT,
                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_PROGRESS, FlowAction.BEGIN_FIRMWARE_UPDATE_CONNECTED_TO_BED),
                new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.BEGIN_FIRMWARE_UPDATE_NOT_CONNECTED_TO_BED)
        ),

        // PACKAGED FIRMWARE UPDATE PROGRESS
        new ScreenStep(
                WizardScreen.PACKAGED_FIRMWARE_UPDATE_PROGRESS,
                new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.FIRMWARE_UPDATE_COMPLETE)
        ),

        // PROCESSOR NOT FOUND
        new ScreenStep(
                WizardScreen.PROCESSOR_NOT_FOUND
        ),

        // SEARCHING FOR BED SUCCESS
        new ScreenStep(
                WizardScreen.SEARCHING_FOR_BED_SUCCESS,
                new StepTransition(WizardScreen.MILESTONE_3_WIFI, FlowAction.CONFIG_ALL_SUCCESS)
        ),

        // MILESTONE 3 WIFI
        new ScreenStep(
                WizardScreen.MILESTONE_3_WIFI,
                new StepTransition(WizardScreen.CHECK_FOR_UPDATE, FlowAction.NEXT),
                new StepTransition(WizardScreen.POST_AP_SUMMARY, FlowAction.NO_SETUP_INFO_NEEDED),
                new StepTransition(WizardScreen.BED_SIZE, FlowAction.SETUP_INFO_NEEDED),
                new StepTransition(WizardScreen.SERIAL_NUMBER_INTRO, FlowAction.SERIAL_NUMBER_NEEDED)
        ),

        // CHECK FOR UPDATE
        new ScreenStep(
                WizardScreen.CHECK_FOR_UPDATE,
                new StepTransition(WizardScreen.UPDATE_EXPLANATION, FlowAction.FIRMWARE_UPDATE_AVAILABLE_OR_IN_PROGRESS),
                new StepTransition(WizardScreen.MILESTONE_4_FIRMWARE, FlowAction.NEXT)
        ),

        // POST AP SUMMARY
        new ScreenStep(
                WizardScreen.POST_AP_SUMMARY,
                new StepTransition(WizardScreen.BED_SETUP_PRIMER, FlowAction.REVIEW_BED_SETUP_INSTRUCTIONS),
                new StepTransition(WizardScreen.FIXED_OR_ADJUSTABLE, FlowAction.START_RETAIL_PACKAGE_SETUP),
                new StepTransition(WizardScreen.CHECKING_BED_TYPE, FlowAction.NEXT)
        ),

        // UPDATE EXPLANATION
        new ScreenStep(
                WizardScreen.UPDATE_EXPLANATION,
                new StepTransition(WizardScreen.UPDATE_PROGRESS, FlowAction.NEXT)
        ),

        // UPDATE PROGRESS
        new ScreenStep(
                WizardScreen.UPDATE_PROGRESS,
                new StepTransition(WizardScreen.FAIL_TIME_OUT, FlowAction.FIRMWARE_TIMEOUT),
                new StepTransition(WizardScreen.MILESTONE_4_FIRMWARE, FlowAction.NEXT)
        ),

        // FAIL TIME OUT
        new ScreenStep(
                WizardScreen.FAIL_TIME_OUT,
                new StepTransition(WizardScreen.UPDATE_PROGRESS, FlowAction.RESTART_FIRMWARE_UPDATE),
                new StepTransition(WizardScreen.RETAIL_PACKAGE_OR_EXPRESS, FlowAction.RESTART_BED_FLOW)
        ),

        // MILESTONE 4 FIRMWARE
        new ScreenStep(
                WizardScreen.MILESTONE_4_FIRMWARE,
                new StepTransition(WizardScreen.POST_AP_SUMMARY, FlowAction.NO_SETUP_INFO_NEEDED),
                new StepTransition(WizardScreen.BED_SIZE, FlowAction.SETUP_INFO_NEEDED)
        ),

        // CHOOSE SIDE
        new ScreenStep(
                WizardScreen.CHOOSE_SIDE,
                new StepTransition(WizardScreen.BED_TYPE_AND_PROFILE, FlowAction.NEXT)
        ),

        // BED TYPE AND PROFILE
        new ScreenStep(
                WizardScreen.BED_TYPE_AND_PROFILE,
                new StepTransition(WizardScreen.INVITE_USER_OFFER, FlowAction.ONE_USER_EXISTS)
        ),

        // INVITE USER OFFER
        new ScreenStep(
                WizardScreen.INVITE_USER_OFFER,
                new StepTransition(WizardScreen.INVITE_USER_CODE, FlowAction.ADD_SECOND_USER)
        ),

        // INVITE USER CODE
        new ScreenStep(
                WizardScreen.INVITE_USER_CODE
        ),

        // REPLACE USER EXPLANATION
        new ScreenStep(
                WizardScreen.REPLACE_USER_EXPLANATION,
                new StepTransition(WizardScreen.INVITE_USER_OFFER, FlowAction.NEXT)
        ),
    };



    /**
     * Table returned for HARDWARE_CHECK. It holds bed configuration and verification screens also
     * wired in mainFlow, headed by FROM_MENU_SUMMARY, which mainFlow lacks. It has no
     * PRE_AP_SUMMARY: a known serial with size takes SERIAL_NUMBER_SUPPORTED_HAVE_SIZE_FROM_MENU
     * to POST_VERIFY_SUMMARY. Apart from their split-king and tandem branches, BED_SIZE, TANDEM
     * and SYNCD_OR_UNSYNCD reach only POST_VERIFY_SUMMARY. No action here leads to a barcode,
     * Wi-Fi, side or invite screen. SENSOR_PLACEMENT_CHECK lists no action, FIX_LATER only goes
     * back to VERIFICATION_FAILED, and VERIFICATION_FAILED keeps five of the eight actions it has
     * in mainFlow.
     */
    private final ScreenStep[] hardwareCheckFlow = new ScreenStep[] {
        // hardware check summary
        new ScreenStep(
                WizardScreen.FROM_MENU_SUMMARY,
                new StepTransition(WizardScreen.BED_SETUP_PRIMER, FlowAction.REVIEW_BED_SETUP_INSTRUCTIONS),
                new StepTransition(WizardScreen.FIXED_OR_ADJUSTABLE, FlowAction.CHANGE_BED_CONFIGURATION),
                new StepTransition(WizardScreen.CHECKING_BED_TYPE, FlowAction.NEXT)
        ),

        // FIXED OR ADJUSTABLE
        new ScreenStep(
                WizardScreen.FIXED_OR_ADJUSTABLE,
                new StepTransition(WizardScreen.BED_SIZE, FlowAction.HAS_FIXED_BASE),
                new StepTransition(WizardScreen.SERIAL_NUMBER_INTRO, FlowAction.HAS_ADJUSTABLE_BASE)
        ),

        // SERIAL NUMBER INTRO
        new ScreenStep(
                WizardScreen.SERIAL_NUMBER_INTRO,
                new StepTransition(WizardScreen.SERIAL_NUMBER_ENTRY, FlowAction.NEXT),
                new StepTransition(WizardScreen.BED_SIZE, FlowAction.HAS_FIXED_BASE)

        ),

        // SERIAL NUMBER ENTRY
        new ScreenStep(
                WizardScreen.SERIAL_NUMBER_ENTRY,
                new StepTransition(WizardScreen.LOCATING_YOUR_SERIAL_NUMBER, FlowAction.SERIAL_NUMBER_NOT_RECOGNIZED),
                new StepTransition(WizardScreen.BED_SIZE, FlowAction.SERIAL_NUMBER_RECOGNIZED_NOT_SUPPORTED),
                new StepTransition(WizardScreen.LOCATING_YOUR_SERIAL_NUMBER, FlowAction.NO_SERIAL),
                new StepTransition(WizardScreen.BED_SIZE, FlowAction.SERIAL_NUMBER_SUPPORTED_NEED_SIZE),
                new StepTransition(WizardScreen.POST_VERIFY_SUMMARY, FlowAction.SERIAL_NUMBER_SUPPORTED_HAVE_SIZE_FROM_MENU)
        ),

        // LOCATING YOUR SERIAL NUMBER
        new ScreenStep(
                WizardScreen.LOCATING_YOUR_SERIAL_NUMBER,
                new StepTransition(WizardScreen.SERIAL_NUMBER_ENTRY, FlowAction.REENTER_SERIAL),
                new StepTransition(WizardScreen.BED_SIZE, FlowAction.NEXT)
        ),

        // BED SIZE SELECTION
        new ScreenStep(
                WizardScreen.BED_SIZE,
                new StepTransition(WizardScreen.SYNCD_OR_UNSYNCD, FlowAction.HAS_ADJUSTABLE_SPLIT_KING),
                new StepTransition(WizardScreen.TANDEM, FlowAction.HAS_ADJUSTABLE_KING_NEEDS_BASE_COUNT),
                new StepTransition(WizardScreen.POST_VERIFY_SUMMARY, FlowAction.POST_VERIFY_SUMMARY)

        ),

        // Tandem Adjustable Ask Screen
        new ScreenStep(
                WizardScreen.TANDEM,
                new StepTransition(WizardScreen.POST_VERIFY_SUMMARY, FlowAction.POST_VERIFY_SUMMARY),
                new StepTransition(WizardScreen.SYNCD_OR_UNSYNCD, FlowAction.IS_TANDEM)
        ),

        //Sync vs Unsync question
        new ScreenStep(
                WizardScreen.SYNCD_OR_UNSYNCD,
                new StepTransition(WizardScreen.POST_VERIFY_SUMMARY, FlowAction.POST_VERIFY_SUMMARY)
        ),

        // POST VERIFY SUMMARY
        new ScreenStep(
                WizardScreen.POST_VERIFY_SUMMARY,
                new StepTransition(WizardScreen.BED_SETUP_PRIMER, FlowAction.REVIEW_BED_SETUP_INSTRUCTIONS),
                new StepTransition(WizardScreen.FIXED_OR_ADJUSTABLE, FlowAction.START_RETAIL_PACKAGE_SETUP),
                new StepTransition(WizardScreen.CHECKING_BED_TYPE, FlowAction.NEXT)
        ),

        new ScreenStep(
                //check for valid setup/ configuration here
                WizardScreen.CHECKING_BED_TYPE,
                new StepTransition(WizardScreen.VERIFICATION_FAILED, FlowAction.BED_TYPE_MISSING_INFO),
                new StepTransition(WizardScreen.SENSOR_PLACEMENT_CHECK, FlowAction.BED_TYPE_SETUP_SUCCESS),
                new StepTransition(WizardScreen.VERIFICATION_FAILED, FlowAction.CANNOT_VERIFY)
        ),

        // VERIFICATION FAIL
        new ScreenStep(
                WizardScreen.VERIFICATION_FAILED,
                new StepTransition(WizardScreen.BED_SETUP_PRIMER, FlowAction.REVIEW_BED_SETUP_INSTRUCTIONS),
                new StepTransition(WizardScreen.FIXED_OR_ADJUSTABLE, FlowAction.START_RETAIL_PACKAGE_SETUP),
                new StepTransition(WizardScreen.RETRY_VERIFICATION, FlowAction.RETRY_VERIFICATION),
                new StepTransition(WizardScreen.FIX_LATER, FlowAction.INVALID_SETUP_WARN_USER),
                new StepTransition(WizardScreen.SENSOR_SETUP_HELP, FlowAction.REVIEW_SENSOR_SETUP)
        ),

        // RETRY VERIFICATION
        new ScreenStep(
                WizardScreen.RETRY_VERIFICATION,
                new StepTransition(WizardScreen.CHECKING_BED_TYPE, FlowAction.NEXT)
        ),

        // SENSOR PLACEMENT CHECK
        new ScreenStep(
                WizardScreen.SENSOR_PLACEMENT_CHECK
        ),

        // FIX LATER
        new ScreenStep(
                WizardScreen.FIX_LATER,
                new StepTransition(WizardScreen.VERIFICATION_FAILED, FlowAction.BACK_FROM_INVALID_SETUP)
        ),
    };

    /**
     * REPLACE_BED_DISCLAIMER appears only in this table, and its NEXT joins the same barcode and
     * Wi-Fi chain that mainFlow uses. The copies here differ from mainFlow's.
     * BED_WIFI_JOIN_EXPRESS and BED_WIFI_JOIN_MANUAL have no PACKAGED_FIRMWARE_UPDATE_AVAILABLE
     * transition. SEARCHING_FOR_BED_SUCCESS has no transitions: a replacement bed (every start of
     * this flow sets "sleepZReplacementBed") is polled for there and the wizard ends. Edits to these screens
     * in mainFlow do not carry over here.
     */
    private final ScreenStep[] replaceBedFlow = new ScreenStep[] {
        // REPLACE BED
        new ScreenStep(
                WizardScreen.REPLACE_BED_DISCLAIMER,
                new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.NEXT)
        ),

        // SCAN BARCODE PREPARE
        new ScreenStep(
                WizardScreen.SCAN_BARCODE_PREPARE,
                new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE_SPLIT_KING, FlowAction.NEXT),
                new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.BYPASS_SCAN_CODE)
        ),

        // SCAN BARCODE PREPARE SPLIT KING
        new ScreenStep(
                WizardScreen.SCAN_BARCODE_PREPARE_SPLIT_KING,
                new StepTransition(WizardScreen.SCAN_BARCODE_CAPTURE, FlowAction.NEXT)
        ),

        // BARCODE SCAN
        new ScreenStep(
                WizardScreen.SCAN_BARCODE_CAPTURE,
                new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.NEXT),
                new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.NO_CODE_REPLACEMENT_BED),
                new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.NO_CODE)
        ),

        // RELEASE THEME CHOOSER
        new ScreenStep(
                WizardScreen.RELEASE_THEME_CHOOSER,
                new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.NEXT)
        ),

        // BED INSTALL OVERVIEW ANDROID
        new ScreenStep(
                WizardScreen.BED_INSTALL_OVERVIEW_ANDROID,
                new StepTransition(WizardScreen.BED_WIFI_JOIN_EXPRESS, FlowAction.NEXT),
                new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.NO_LOCATION_PERMISSIONS)
        ),

        // BED WIFI JOIN EXPRESS
        new ScreenStep(
                WizardScreen.BED_WIFI_JOIN_EXPRESS,
                new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.NEXT),
                new StepTransition(WizardScreen.RESTORE_PROGRESS, FlowAction.FAILSAFE_RESTORE_NEEDED),
                new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.UPDATE_NETWORK),
                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_PROGRESS, FlowAction.FIRMWARE_UPDATE),
                new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.USE_MANUAL_WIFI_CONNECT),
                new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.USE_MANUAL_WIFI_CONNECT_AFTER_ERROR),
                new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.INCOMPATIBLE_PRODUCT_TYPE)
        ),

        // BED WIFI JOIN MANUAL
        new ScreenStep(
                WizardScreen.BED_WIFI_JOIN_MANUAL,
                new StepTransition(WizardScreen.RESTORE_PROGRESS, FlowAction.FAILSAFE_RESTORE_NEEDED),
                new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.UPDATE_NETWORK),
                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_PROGRESS, FlowAction.FIRMWARE_UPDATE),
                new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.NEXT),
                new StepTransition(WizardScreen.PROCESSOR_NOT_FOUND, FlowAction.PROCESSOR_NOT_FOUND),
                new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.INCOMPATIBLE_PRODUCT_TYPE)
        ),

        // RESTORE
        new ScreenStep(
                WizardScreen.RESTORE_PROGRESS,
                new StepTransition(WizardScreen.RESTORE_COMPLETE, FlowAction.RESTORE_COMPLETE),
                new StepTransition(WizardScreen.RESTORE_INFO, FlowAction.RESTART_SETUP)
        ),

        // RESTORE COMPLETE
        new ScreenStep(
                WizardScreen.RESTORE_COMPLETE,
                new StepTransition(WizardScreen.BED_WIFI_JOIN_EXPRESS, FlowAction.CONNECT_BED_AFTER_RESTORE),
                new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.CONNECT_BED_AFTER_RESTORE_BARCODE_NEEDED)
        ),

        // SELECT HOME WIFI
        new ScreenStep(
                WizardScreen.SELECT_HOME_WIFI,
                new StepTransition(WizardScreen.SELECT_OTHER_WIFI, FlowAction.OTHER_WIFI_SELECTED),
                new StepTransition(WizardScreen.ENTER_HOME_WIFI_PASSWORD, FlowAction.WIFI_SELECTED),
                new StepTransition(WizardScreen.SEARCHING_FOR_BED, FlowAction.CONNECT_TO_WIFI_NO_PASSWORD)
        ),

        // SELECT OTHER WIFI
        new ScreenStep(
                WizardScreen.SELECT_OTHER_WIFI,
                new StepTransition(WizardScreen.SEARCHING_FOR_BED, FlowAction.CONNECT_TO_OTHER_WIFI)
        ),

        // ENTER HOME WIFI PASSWORD
        new ScreenStep(
                WizardScreen.ENTER_HOME_WIFI_PASSWORD,
                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT,   FlowAction.USER_SELECTED_FIRMWARE_UPDATE),
                new StepTransition(WizardScreen.SEARCHING_FOR_BED,   FlowAction.CONNECT_TO_WIFI)
        ),

        // SEARCHING FOR BED
        new ScreenStep(
                WizardScreen.SEARCHING_FOR_BED,

                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT, FlowAction.CONFIG_ALL_TIMEOUT_NOT_CONNECTED_TO_BED_UPDATE_AVAILABLE),
                new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.CONFIG_ALL_TIMEOUT_NOT_CONNECTED_TO_BED),
                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT, FlowAction.CONFIG_ALL_TIMEOUT_CONNECTED_TO_BED_UPDATE_AVAILABLE),
                new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.CONFIG_ALL_TIMEOUT_CONNECTED_TO_BED),

                new StepTransition(WizardScreen.ENTER_HOME_WIFI_PASSWORD, FlowAction.CONFIG_ALL_FAIL),
                new StepTransition(WizardScreen.SELECT_OTHER_WIFI, FlowAction.CONFIG_ALL_FAIL_OTHER_WIFI),
                new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.CONFIG_ALL_FAIL_NO_PASSWORD),

                new StepTransition(WizardScreen.SEARCHING_FOR_BED_SUCCESS, FlowAction.CONFIG_ALL_SUCCESS)
        ),

        // PACKAGED FIRMWARE UPDATE ABOUT
        new ScreenStep(
                WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT,
                new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_PROGRESS, FlowAction.BEGIN_FIRMWARE_UPDATE_CONNECTED_TO_BED),
                new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.BEGIN_FIRMWARE_UPDATE_NOT_CONNECTED_TO_BED)
        ),

        // PACKAGED FIRMWARE UPDATE PROGRESS
        new ScreenStep(
                WizardScreen.PACKAGED_FIRMWARE_UPDATE_PROGRESS,
                new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.FIRMWARE_UPDATE_COMPLETE)
        ),

        // PROCESSOR NOT FOUND
        new ScreenStep(
                WizardScreen.PROCESSOR_NOT_FOUND
        ),

        // SEARCHING FOR BED SUCCESS
        new ScreenStep(
                WizardScreen.SEARCHING_FOR_BED_SUCCESS
        ),
    };

    // Picks the step table for the given flow mode; null for modes without one.
    @Override
    ScreenStep[] overrideSteps(FlowMode flowMode) {
        // Local result that every branch below assigns, the default included. Java's
        // definite-assignment rule requires this, so dropping the assignment from any branch makes
        // the final return fail to compile rather than yield a stray value.
        ScreenStep[] steps;

        // Switching on an enum reference dereferences it, so a null flowMode throws
        // NullPointerException here instead of reaching the default branch. Any FlowMode constant
        // not named in a case label below goes to default.
        switch (flowMode) {
            // NORMAL has no body and no break, so it falls through to the INITIAL_INTRO_FLOW label
            // and shares its assignment. Both modes therefore receive the very same mainFlow array
            // object, not two copies.
            case NORMAL:
            // The braces only open a scope block; the break that ends this case sits after the
            // closing brace and behaves the same as one placed inside it.
            case INITIAL_INTRO_FLOW: {
                // Worked example from the account screens: WELCOME with NEXT gives ACCOUNT_CHOOSE.
                // There the action ACCOUNT_CREATE gives PROFILE_SETUP rather than the
                // ACCOUNT_CREATE screen. NEXT then gives the ACCOUNT_CREATE screen, and another
                // NEXT gives ROUTINE_GOAL_SETUP. QUICK_ADD from ACCOUNT_CHOOSE gives
                // REDEEM_INVITE, whose NEXT returns to ACCOUNT_CHOOSE.
                steps = mainFlow;
            }
            // Ends the NORMAL and INITIAL_INTRO_FLOW case. Without it, control falls into the
            // HARDWARE_CHECK body and overwrites steps with hardwareCheckFlow, so both intro modes
            // would get the hardware-check graph.
            break;
            // HARDWARE_CHECK is the only mode mapped to hardwareCheckFlow.
            case HARDWARE_CHECK: {
                // Worked example: FROM_MENU_SUMMARY with NEXT gives CHECKING_BED_TYPE, and
                // BED_TYPE_SETUP_SUCCESS gives SENSOR_PLACEMENT_CHECK, which lists no action in
                // this table. CANNOT_VERIFY or BED_TYPE_MISSING_INFO gives VERIFICATION_FAILED,
                // from which RETRY_VERIFICATION then NEXT lead back to CHECKING_BED_TYPE.
                // INVALID_SETUP_WARN_USER gives FIX_LATER, whose only action,
                // BACK_FROM_INVALID_SETUP, returns to VERIFICATION_FAILED.
                steps = hardwareCheckFlow;
            }
            // Without this break the REPLACE_BED body would run as well, and HARDWARE_CHECK would
            // end up with replaceBedFlow.
            break;
            // REPLACE_BED is the only mode mapped to replaceBedFlow.
            case REPLACE_BED: {
                // Worked example: REPLACE_BED_DISCLAIMER with NEXT gives SCAN_BARCODE_PREPARE, and
                // BYPASS_SCAN_CODE skips to BED_INSTALL_OVERVIEW_ANDROID. NEXT gives
                // BED_WIFI_JOIN_EXPRESS, and NEXT again gives SELECT_HOME_WIFI. WIFI_SELECTED
                // gives ENTER_HOME_WIFI_PASSWORD, CONNECT_TO_WIFI gives SEARCHING_FOR_BED, and
                // CONFIG_ALL_SUCCESS gives SEARCHING_FOR_BED_SUCCESS, which in mainFlow continues
                // to MILESTONE_3_WIFI. INCOMPATIBLE_PRODUCT_TYPE from either join screen sends the
                // flow back to SCAN_BARCODE_PREPARE.
                steps = replaceBedFlow;
            }
            // Without this break, control would enter the default branch and set steps to null, so
            // REPLACE_BED would get no table.
            break;
            // Reached for every FlowMode constant other than NORMAL, INITIAL_INTRO_FLOW,
            // HARDWARE_CHECK and REPLACE_BED.
            default:
                // A null result differs from an empty array. Code that takes this result must test
                // for null before indexing or looping over it, or it throws NullPointerException.
                steps = null;
        }

        // Returns the field's array itself, not a copy, so every caller on this instance shares
        // it, and writing into an element alters the table for later calls on the same object. The
        // final modifier only stops the field being reassigned, not its elements being replaced.
        return steps;
    }
}
