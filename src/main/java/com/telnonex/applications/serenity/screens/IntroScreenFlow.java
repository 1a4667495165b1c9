/*
 * Holds the step tables that drive a setup wizard. Each flow mode maps to an array of steps, and
 * each step pairs a WizardScreen with the FlowAction labels that leave it and the screen each
 * label leads to. stepsFor picks a table for a mode. It asks the overrideSteps hook first, then
 * falls back to three built-in tables: network update, factory restore and SOB. The tables are
 * final instance fields built once per instance and returned by reference.
 */
package com.telnonex.applications.serenity.screens;

import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

/**
 * Not final, and overrideSteps is package-private, so a subclass in this package can add tables.
 * Because stepsFor is final, the lookup order stays fixed.
 */
public class IntroScreenFlow {

    /**
     * Selects the table stepsFor returns. In this class only SOB, FACTORY_RESTORE and
     * UPDATE_NETWORK have tables; every other constant yields null unless overrideSteps supplies
     * one.
     */
    public enum FlowMode{
        /**
         * stepsFor also replaces a null mode with this value. NORMAL has no case there, so a null
         * mode ends with a null result.
         */
        NORMAL,
        UPDATE_NETWORK,
        FROM_MENU,
        CHANGE_SIDES,
        FIRMWARE_UPDATE,
        RECOVER_MISSING_BEDNAME,
        SOB,
        INITIAL_INTRO_FLOW,
        CONSENT_FLOW,
        FACTORY_RESTORE,
        REPLACE_BED,
        HARDWARE_CHECK
    }

    /**
     * Labels on transitions. The same label can lead to different screens depending on the step it
     * sits in, so an action only has meaning together with the current screen. For example,
     * BOTH_SENSORS_PLUGGED_IN leads from SENSOR_REVIEW to SOB_UNPLUG_YOUR_SIDE, but from
     * SOB_UNPLUG_YOUR_SIDE to SOB_BOTH_PLUGGED.
     */
    public enum FlowAction{
        //generic
        NEXT,

        //sign in
        ACCOUNT_LOGIN,
        ACCOUNT_CREATE,
        QUICK_ADD,

        //code_scan
        CODE_SCANNED,
        NO_CODE,
        NO_CODE_REPLACEMENT_BED,
        CONNECTION_LOST,
        CONNECTED,
        BACK,
        SET_BEDTIME_REMINDER,
        NEW_BED_PERMISSIONS_NEEDED,

        //sign up
        SIGN_IN,

        //forgot_password
        FORGOT_PASSWORD,

        //wifi connect
        FAILSAFE_RESTORE_NEEDED,
        /**
         * In both the network update and factory restore tables, this moves RESTORE_PROGRESS to
         * the RESTORE_COMPLETE screen. RESTART_SETUP sends it back to RESTORE_INFO instead, so a
         * restore can go round again.
         */
        RESTORE_COMPLETE,
        /**
         * Both this action and NEXT take BED_WIFI_JOIN_EXPRESS to SELECT_HOME_WIFI, so more than
         * one action may point at the same target.
         */
        UPDATE_NETWORK,
        FIRMWARE_UPDATE,
        USE_MANUAL_WIFI_CONNECT,
        /**
         * Both manual-connect actions lead from BED_WIFI_JOIN_EXPRESS to BED_WIFI_JOIN_MANUAL, so
         * the table does not tell them apart by target.
         */
        USE_MANUAL_WIFI_CONNECT_AFTER_ERROR,

        //sensor_orientation
        SENSORS_RESOLVED,
        LOGIN_AFTER_SENSOR_FAIL,
        ONE_SENSOR_INTENTIONAL,
        ONE_SENSOR_NOT_INTENTIONAL,

        /**
         * From SELECT_HOME_WIFI, OTHER_WIFI_SELECTED opens SELECT_OTHER_WIFI and WIFI_SELECTED
         * opens ENTER_HOME_WIFI_PASSWORD. Either path then reaches SEARCHING_FOR_BED through
         * CONNECT_TO_OTHER_WIFI or CONNECT_TO_WIFI.
         */
        OTHER_WIFI_SELECTED,
        WIFI_SELECTED,
        CONNECT_TO_OTHER_WIFI,
        CONNECT_TO_WIFI,

        USER_SELECTED_FIRMWARE_UPDATE,

        //searching_for_bed
        CONFIG_ALL_TIMEOUT_CONNECTED_TO_BED_UPDATE_AVAILABLE,
        CONFIG_ALL_TIMEOUT_CONNECTED_TO_BED,
        CONFIG_ALL_TIMEOUT_NOT_CONNECTED_TO_BED_UPDATE_AVAILABLE,
        CONFIG_ALL_TIMEOUT_NOT_CONNECTED_TO_BED,
        CONFIG_ALL_SUCCESS,

        BEGIN_FIRMWARE_UPDATE_CONNECTED_TO_BED,
        BEGIN_FIRMWARE_UPDATE_NOT_CONNECTED_TO_BED,
        FIRMWARE_UPDATE_COMPLETE,

        /**
         * In the factory restore table this leads to a PROCESSOR_NOT_FOUND step whose transition
         * array is empty, so no action leaves that screen within the table.
         */
        PROCESSOR_NOT_FOUND,
        /**
         * From BED_WIFI_JOIN_EXPRESS, BED_WIFI_JOIN_MANUAL and RESTORE_WIFI_CHECK alike, this
         * action goes to SCAN_BARCODE_PREPARE.
         */
        INCOMPATIBLE_PRODUCT_TYPE,
        ONE_SENSOR_STRAIGHT_TO_BED_TYPE,
        TWO_SENSORS_CHOOSE_SIDE,
        ONE_USER_EXISTS,
        ADD_SECOND_USER,
        SEND_QUICK_ADD_CODE,

        /**
         * After RESTORE_COMPLETE, these two choose between rejoining through BED_WIFI_JOIN_EXPRESS
         * and going to SCAN_BARCODE_PREPARE first.
         */
        CONNECT_BED_AFTER_RESTORE,
        CONNECT_BED_AFTER_RESTORE_BARCODE_NEEDED,
        PERMISSIONS_COMPLETE,
        PERMISSIONS_COMPLETE_NEW_BED,
        RESTART_SETUP,
        CONTINUING_WITH_UNRESOLVED_SENSOR_SETUP,
        GDPR_INFO_REQUEST,
        CHECKING_BED_TYPE,
        BED_TYPE_MISSING_INFO,
        BED_TYPE_SETUP_SUCCESS,
        REENTER_BED_INFO,
        ERROR_PROCESSING_HELLO,
        NO_LOCATION_PERMISSIONS,
        JOIN_EXISTING_BED,
        /**
         * In the SOB table, SOB_NET_CONNECT and SOB_NET_DISCONNECTED each list NO_NETWORK pointing
         * at the other, so repeated NO_NETWORK actions toggle between them. SENSOR_REVIEW enters
         * the pair at SOB_NET_CONNECT.
         */
        NO_NETWORK,
        /**
         * In SOB_BOTH_PLUGGED this action targets SOB_BOTH_PLUGGED itself, and
         * BOTH_SENSORS_NOT_PLUGGED_IN does the same in SOB_BOTH_UNPLUGGED. Repeating the same
         * result therefore keeps the flow on the same screen.
         */
        BOTH_SENSORS_PLUGGED_IN,
        BOTH_SENSORS_NOT_PLUGGED_IN,
        REVIEW_SENSOR_SETUP,
        VIEW_SENSOR_DIAGRAM,
        /**
         * Leads to SOB_OK, whose transition array is empty, as is that of SOB_DIAGRAM, reached by
         * VIEW_SENSOR_DIAGRAM.
         */
        CORRECT_SENSOR_UNPLUGGED,
        /**
         * Goes to SOB_WRONG_SENSOR, whose only exit is BOTH_SENSORS_PLUGGED_IN back to
         * SOB_UNPLUG_YOUR_SIDE.
         */
        SENSORS_SWAPPED,

        HAS_RETAIL_PACKAGE,
        HAS_ADJUSTABLE_BED,
        START_RETAIL_PACKAGE_SETUP,

        HAS_ADJUSTABLE_BASE,
        HAS_FIXED_BASE,

        HAS_ADJUSTABLE_SPLIT_KING,
        HAS_QUEEN_FULL_OR_TWIN,

        IS_TANDEM,
        NOT_TANDEM,

        IS_SYNCHRONIZED,
        IS_UNSYNCHRONIZED,

        SCAN_BARCODE,
        NO_SETUP_INFO_NEEDED,
        SETUP_INFO_NEEDED,
        PRE_AP_SCAN_CODE,
        INVALID_SETUP_WARN_USER,
        CONTINUE_WITH_INVALID_SETUP,
        BACK_FROM_INVALID_SETUP,
        SETUP_CONFIRMED,
        RETRY_VERIFICATION,
        VERIFICATION_CONTINUE,
        CONTINUE_VERIFIED,
        REVIEW_BED_SETUP_INSTRUCTIONS,
        FIRMWARE_UPDATE_AVAILABLE_OR_IN_PROGRESS,
        FIRMWARE_TIMEOUT,
        RESTART_FIRMWARE_UPDATE,
        CANNOT_VERIFY,
        /**
         * Each failure variant returns from SEARCHING_FOR_BED to a screen that feeds it.
         * CONFIG_ALL_FAIL goes to ENTER_HOME_WIFI_PASSWORD, the OTHER_WIFI variant to
         * SELECT_OTHER_WIFI, and the NO_PASSWORD variant to SELECT_HOME_WIFI. Worked path:
         * SEARCHING_FOR_BED, then CONFIG_ALL_FAIL to ENTER_HOME_WIFI_PASSWORD, then
         * CONNECT_TO_WIFI back to SEARCHING_FOR_BED, a cycle that CONFIG_ALL_SUCCESS or a timeout
         * action leaves.
         */
        CONFIG_ALL_FAIL,
        CONFIG_ALL_FAIL_NO_PASSWORD,
        CONFIG_ALL_FAIL_OTHER_WIFI,
        /**
         * Skips the password screen, going from SELECT_HOME_WIFI straight to SEARCHING_FOR_BED.
         */
        CONNECT_TO_WIFI_NO_PASSWORD,

        RESTART_BED_FLOW,
        PRE_AP_SUMMARY,
        POST_AP_SUMMARY,
        POST_VERIFY_SUMMARY,

        PACKAGED_FIRMWARE_UPDATE_AVAILABLE,
        SERIAL_NUMBER_RECOGNIZED_NOT_SUPPORTED,
        SERIAL_NUMBER_NOT_RECOGNIZED,
        SERIAL_NUMBER_SUPPORTED_NEED_SIZE,
        NO_POWER_BASE,
        SERIAL_NUMBER_SUPPORTED_KING,
        HAS_POWER_BASE, //have power base
        SERIAL_NUMBER_SUPPORTED_HAVE_SIZE_POST_AP,
        SERIAL_NUMBER_SUPPORTED_HAVE_SIZE_PRE_AP,
        SERIAL_NUMBER_SUPPORTED_HAVE_SIZE_FROM_MENU,
        SERIAL_NUMBER_NEEDED,
        CHANGE_BED_CONFIGURATION,
        HAS_ADJUSTABLE_KING_NEEDS_BASE_COUNT,
        REENTER_SERIAL,
        NO_SERIAL,
        /**
         * Used from CHANGE_BED_NETWORK to reach LED_GUIDE.
         */
        SHOW_LED_GUIDE,
        GDPR_INFO_OPTIONS,
        GDPR_PROVIDING_CONSENT,

        BYPASS_SCAN_CODE
    }

    /**
     * One labelled edge out of a step. Fields and constructor are package-private, so only this
     * package can build or read it.
     */
    public static class StepTransition{
        FlowAction action;
        WizardScreen target;
        /**
         * Takes the target before the action, the reverse of the field order. Swapping them is
         * caught by the compiler because the two parameter types differ.
         */
        StepTransition(WizardScreen target, FlowAction action){
            this.action = action;
            this.target = target;
        }
    }

    /**
     * Pairs a screen with the edges leaving it. An empty transitions array marks a screen the
     * table gives no way out of, such as SEARCHING_FOR_BED_SUCCESS.
     */
    public static class ScreenStep{
        WizardScreen screen;
        StepTransition[] transitions;

        /**
         * Varargs lets the tables pass an explicit StepTransition array, which is stored as given.
         * A call with no transitions would store a zero-length array, not null.
         */
        ScreenStep(WizardScreen s, StepTransition... trans){
            screen = s;
            transitions = trans;
        }
    }


    /**
     * Returns the table for a mode, or null when neither overrideSteps nor the switch knows the
     * mode. The result is the field array itself, not a copy, so changes to it show in later calls
     * on the same instance. Examples: SOB with no override returns sobSteps, and CONSENT_FLOW with
     * no override returns null.
     */
    final ScreenStep[] stepsFor(FlowMode mode){
        ScreenStep[] ret = null;
        // A null mode is mapped to NORMAL without asking overrideSteps, so the hook never receives
        // null. NORMAL then matches no case and the result is null.
        if(mode==null){
            mode = FlowMode.NORMAL;
        }else{
            ret = overrideSteps(mode);
        }

        // A non-null override wins even for SOB, FACTORY_RESTORE and UPDATE_NETWORK, letting a
        // subclass replace a built-in table.
        if(ret==null) {
                // Has no default branch, so any mode without a case leaves ret null.
                switch (mode) {
                    case SOB:
                        // sobSteps begins with SENSOR_REVIEW, which branches on NO_NETWORK and on
                        // whether both sensors are plugged in.
                        ret = sobSteps;
                        break;
                    case FACTORY_RESTORE:
                        // restoreSteps moves RESTORE_START to RESTORE_INFO and then
                        // RESTORE_WIFI_CHECK on NEXT twice, after which one of five outcome
                        // actions picks the next screen.
                        ret = restoreSteps;
                        break;
                    case UPDATE_NETWORK:
                        // updateNetworkSteps holds RESTORE_PROGRESS and RESTORE_COMPLETE steps
                        // with the same transitions as restoreSteps. They are separate arrays, so
                        // editing one does not change the other.
                        ret = updateNetworkSteps;
                        break;
                }
        }
          return ret;
    }


    /**
     * Hook for subclasses: returning a non-null array supplies or replaces the table for that
     * mode. This base version returns null for every mode, leaving only the three built-in tables.
     */
    ScreenStep[] overrideSteps(FlowMode mode){
        return null;
    }


    //----------- NETWORK UPDATE ---------------
    private final ScreenStep [] updateNetworkSteps = new ScreenStep[]{
            new ScreenStep(WizardScreen.CHANGE_BED_NETWORK, new StepTransition[]{
                    new StepTransition(WizardScreen.BED_WIFI_JOIN_EXPRESS, FlowAction.NEXT),
                    new StepTransition(WizardScreen.LED_GUIDE, FlowAction.SHOW_LED_GUIDE)
            })
            ,new ScreenStep(WizardScreen.BED_WIFI_JOIN_EXPRESS, new StepTransition[]{
                    new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.NEXT),
                    new StepTransition(WizardScreen.RESTORE_PROGRESS, FlowAction.FAILSAFE_RESTORE_NEEDED),
                    new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.UPDATE_NETWORK),
                    new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_PROGRESS, FlowAction.FIRMWARE_UPDATE),
                    new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.USE_MANUAL_WIFI_CONNECT),
                    new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.USE_MANUAL_WIFI_CONNECT_AFTER_ERROR),
                    new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.INCOMPATIBLE_PRODUCT_TYPE)
            })
            ,new ScreenStep(WizardScreen.BED_WIFI_JOIN_MANUAL, new StepTransition[]{
                    new StepTransition(WizardScreen.RESTORE_PROGRESS, FlowAction.FAILSAFE_RESTORE_NEEDED),
                    new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.UPDATE_NETWORK),
                    new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_PROGRESS, FlowAction.FIRMWARE_UPDATE),
                    new StepTransition(WizardScreen.PROCESSOR_NOT_FOUND, FlowAction.PROCESSOR_NOT_FOUND),
                    new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.INCOMPATIBLE_PRODUCT_TYPE)
            })

            , new ScreenStep(WizardScreen.RESTORE_PROGRESS, new StepTransition[]{
                    new StepTransition(WizardScreen.RESTORE_COMPLETE, FlowAction.RESTORE_COMPLETE),
                    new StepTransition(WizardScreen.RESTORE_INFO, FlowAction.RESTART_SETUP)
            })
            , new ScreenStep(WizardScreen.RESTORE_COMPLETE, new StepTransition[]{
                    new StepTransition(WizardScreen.BED_WIFI_JOIN_EXPRESS, FlowAction.CONNECT_BED_AFTER_RESTORE)
                    ,new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.CONNECT_BED_AFTER_RESTORE_BARCODE_NEEDED)
            })

            ,new ScreenStep(WizardScreen.SELECT_HOME_WIFI, new StepTransition[]{
                    new StepTransition(WizardScreen.SELECT_OTHER_WIFI, FlowAction.OTHER_WIFI_SELECTED),
                    new StepTransition(WizardScreen.ENTER_HOME_WIFI_PASSWORD, FlowAction.WIFI_SELECTED),
                    new StepTransition(WizardScreen.SEARCHING_FOR_BED, FlowAction.CONNECT_TO_WIFI_NO_PASSWORD)
            })

            ,new ScreenStep(WizardScreen.SELECT_OTHER_WIFI, new StepTransition[]{
                    new StepTransition(WizardScreen.SEARCHING_FOR_BED, FlowAction.CONNECT_TO_OTHER_WIFI)
            })

            ,new ScreenStep(WizardScreen.ENTER_HOME_WIFI_PASSWORD, new StepTransition[]{
                        new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT, FlowAction.USER_SELECTED_FIRMWARE_UPDATE)
                        ,new StepTransition(WizardScreen.SEARCHING_FOR_BED, FlowAction.CONNECT_TO_WIFI)
            })

            ,new ScreenStep(WizardScreen.SEARCHING_FOR_BED, new StepTransition[]{
                    new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT, FlowAction.CONFIG_ALL_TIMEOUT_NOT_CONNECTED_TO_BED_UPDATE_AVAILABLE)
                    ,new StepTransition(WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, FlowAction.CONFIG_ALL_TIMEOUT_NOT_CONNECTED_TO_BED)
                    ,new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT, FlowAction.CONFIG_ALL_TIMEOUT_CONNECTED_TO_BED_UPDATE_AVAILABLE)
                    ,new StepTransition(WizardScreen.BED_WIFI_JOIN_MANUAL, FlowAction.CONFIG_ALL_TIMEOUT_CONNECTED_TO_BED)

                    ,new StepTransition(WizardScreen.ENTER_HOME_WIFI_PASSWORD, FlowAction.CONFIG_ALL_FAIL)
                    ,new StepTransition(WizardScreen.SELECT_OTHER_WIFI, FlowAction.CONFIG_ALL_FAIL_OTHER_WIFI)
                    ,new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.CONFIG_ALL_FAIL_NO_PASSWORD)

                    ,new StepTransition(WizardScreen.SEARCHING_FOR_BED_SUCCESS, FlowAction.CONFIG_ALL_SUCCESS)

            })
            ,new ScreenStep(WizardScreen.SEARCHING_FOR_BED_SUCCESS, new StepTransition[]{ })
    };
    //----------- NETWORK UPDATE -----------------

    //------------FACTORY RESTORE--------------
    private final ScreenStep[] restoreSteps = new ScreenStep[]{ new ScreenStep(WizardScreen.RESTORE_START, new StepTransition[]{
                new StepTransition(WizardScreen.RESTORE_INFO, FlowAction.NEXT)
                })

                ,new ScreenStep(WizardScreen.RESTORE_INFO, new StepTransition[]{
                new StepTransition(WizardScreen.RESTORE_WIFI_CHECK, FlowAction.NEXT)
                })

                ,new ScreenStep(WizardScreen.RESTORE_WIFI_CHECK, new StepTransition[]{
                    new StepTransition(WizardScreen.RESTORE_PROGRESS, FlowAction.FAILSAFE_RESTORE_NEEDED),
                    new StepTransition(WizardScreen.SELECT_HOME_WIFI, FlowAction.UPDATE_NETWORK),
                    new StepTransition(WizardScreen.PACKAGED_FIRMWARE_UPDATE_PROGRESS, FlowAction.FIRMWARE_UPDATE),
                    new StepTransition(WizardScreen.PROCESSOR_NOT_FOUND, FlowAction.PROCESSOR_NOT_FOUND),
                    new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.INCOMPATIBLE_PRODUCT_TYPE)
                })

                , new ScreenStep(WizardScreen.PROCESSOR_NOT_FOUND, new StepTransition[]{
                })

                , new ScreenStep(WizardScreen.RESTORE_PROGRESS, new StepTransition[]{
                    new StepTransition(WizardScreen.RESTORE_COMPLETE, FlowAction.RESTORE_COMPLETE),
                    new StepTransition(WizardScreen.RESTORE_INFO, FlowAction.RESTART_SETUP)
                })
                , new ScreenStep(WizardScreen.RESTORE_COMPLETE, new StepTransition[]{
                new StepTransition(WizardScreen.BED_WIFI_JOIN_EXPRESS, FlowAction.CONNECT_BED_AFTER_RESTORE)
                ,new StepTransition(WizardScreen.SCAN_BARCODE_PREPARE, FlowAction.CONNECT_BED_AFTER_RESTORE_BARCODE_NEEDED)
                 })

    };
    //------------FACTORY RESTORE---------------

    //------------SOB--------------
    private final ScreenStep[] sobSteps = new ScreenStep[]{ new ScreenStep(WizardScreen.SENSOR_REVIEW, new StepTransition[]{
                new StepTransition(WizardScreen.SOB_NET_CONNECT, FlowAction.NO_NETWORK),
                new StepTransition(WizardScreen.SOB_UNPLUG_YOUR_SIDE, FlowAction.BOTH_SENSORS_PLUGGED_IN),
                new StepTransition(WizardScreen.SOB_BOTH_SENSORS_CONNECT, FlowAction.BOTH_SENSORS_NOT_PLUGGED_IN)
        })

        ,new ScreenStep(WizardScreen.SOB_NET_CONNECT, new StepTransition[]{
                new StepTransition(WizardScreen.SENSOR_REVIEW, FlowAction.REVIEW_SENSOR_SETUP)
                ,new StepTransition(WizardScreen.SOB_NET_DISCONNECTED, FlowAction.NO_NETWORK)
                ,new StepTransition(WizardScreen.SOB_UNPLUG_YOUR_SIDE, FlowAction.BOTH_SENSORS_PLUGGED_IN)
                ,new StepTransition(WizardScreen.SOB_BOTH_SENSORS_CONNECT, FlowAction.BOTH_SENSORS_NOT_PLUGGED_IN)
        })

        ,new ScreenStep(WizardScreen.SOB_UNPLUG_YOUR_SIDE, new StepTransition[]{
                new StepTransition(WizardScreen.SOB_DIAGRAM, FlowAction.VIEW_SENSOR_DIAGRAM)
                ,new StepTransition(WizardScreen.SOB_OK, FlowAction.CORRECT_SENSOR_UNPLUGGED)
                ,new StepTransition(WizardScreen.SOB_BOTH_PLUGGED, FlowAction.BOTH_SENSORS_PLUGGED_IN)
                ,new StepTransition(WizardScreen.SOB_BOTH_UNPLUGGED, FlowAction.BOTH_SENSORS_NOT_PLUGGED_IN)
                ,new StepTransition(WizardScreen.SOB_WRONG_SENSOR, FlowAction.SENSORS_SWAPPED)
        })

        ,new ScreenStep(WizardScreen.SOB_BOTH_SENSORS_CONNECT, new StepTransition[]{
                new StepTransition(WizardScreen.SOB_UNPLUG_YOUR_SIDE, FlowAction.BOTH_SENSORS_PLUGGED_IN)
        })

        ,new ScreenStep(WizardScreen.SOB_NET_DISCONNECTED, new StepTransition[]{
                new StepTransition(WizardScreen.SOB_NET_CONNECT, FlowAction.NO_NETWORK)
                ,new StepTransition(WizardScreen.SOB_UNPLUG_YOUR_SIDE, FlowAction.BOTH_SENSORS_PLUGGED_IN)
                ,new StepTransition(WizardScreen.SOB_BOTH_SENSORS_CONNECT, FlowAction.BOTH_SENSORS_NOT_PLUGGED_IN)
        })

        ,new ScreenStep(WizardScreen.SOB_DIAGRAM, new StepTransition[]{ })
        ,new ScreenStep(WizardScreen.SOB_OK, new StepTransition[]{ })
        ,new ScreenStep(WizardScreen.SOB_BOTH_PLUGGED, new StepTransition[]{
                 new StepTransition(WizardScreen.SOB_OK, FlowAction.CORRECT_SENSOR_UNPLUGGED)
                ,new StepTransition(WizardScreen.SOB_BOTH_PLUGGED, FlowAction.BOTH_SENSORS_PLUGGED_IN)
                ,new StepTransition(WizardScreen.SOB_BOTH_UNPLUGGED, FlowAction.BOTH_SENSORS_NOT_PLUGGED_IN)
                ,new StepTransition(WizardScreen.SOB_WRONG_SENSOR, FlowAction.SENSORS_SWAPPED)
        })
        ,new ScreenStep(WizardScreen.SOB_BOTH_UNPLUGGED, new StepTransition[]{
                 new StepTransition(WizardScreen.SOB_OK, FlowAction.CORRECT_SENSOR_UNPLUGGED)
                ,new StepTransition(WizardScreen.SOB_BOTH_PLUGGED, FlowAction.BOTH_SENSORS_PLUGGED_IN)
                ,new StepTransition(WizardScreen.SOB_BOTH_UNPLUGGED, FlowAction.BOTH_SENSORS_NOT_PLUGGED_IN)
                ,new StepTransition(WizardScreen.SOB_WRONG_SENSOR, FlowAction.SENSORS_SWAPPED)
        })

        ,new ScreenStep(WizardScreen.SOB_WRONG_SENSOR, new StepTransition[]{
                new StepTransition(WizardScreen.SOB_UNPLUG_YOUR_SIDE, FlowAction.BOTH_SENSORS_PLUGGED_IN)
        })

    };
    //------------SOB---------------

}
