/*
 * Translates sleep states from the sleep library into the chart's SleepEventType values and gives
 * each chart type a localized stage name from app resources. toChartStage maps each state to its
 * chart counterpart, and stageLabel turns a chart type into display text.
 */
package com.telnonex.applications.serenity.chart;

import android.content.res.Resources;

import com.telnonex.sleep.SleepState;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.support.Logger;

public class SleepStageMapper {
    /**
     * Each listed state maps to the chart type of the same name, except BREAK_BETWEEN_RECORDINGS,
     * which becomes BBR. Any other state yields UNDEF, and a null state makes the enum switch
     * throw NullPointerException.
     */
    public static SleepEventType toChartStage(SleepState staterState, Logger log) {
        SleepEventType chartState;

        switch (staterState) {
            // States such as BAD_DATA or BAD_ANGLE keep their own chart type here, and stageLabel
            // later decides whether they display as artifacts.
            case AWAKE:
                chartState = SleepEventType.AWAKE;
                break;
            case OFF_BED:
                chartState = SleepEventType.OFF_BED;
                break;
            case REM:
                chartState = SleepEventType.REM;
                break;
            case LIGHT:
                chartState = SleepEventType.LIGHT;
                break;
            case DEEP:
                chartState = SleepEventType.DEEP;
                break;
            case BREAK_BETWEEN_RECORDINGS:
                chartState = SleepEventType.BBR;
                break;
            case MISSING_DATA:
                chartState = SleepEventType.MISSING_DATA;
                break;
            case BED_MOTION:
                chartState = SleepEventType.BED_MOTION;
                break;
            case BED_MASSAGER:
                chartState = SleepEventType.BED_MASSAGER;
                break;
            case BAD_DATA:
                chartState = SleepEventType.BAD_DATA;
                break;
            case BAD_ANGLE:
                chartState = SleepEventType.BAD_ANGLE;
                break;
            case NOT_DETECTED:
                chartState = SleepEventType.NOT_DETECTED;
                break;
            default:
                chartState = SleepEventType.UNDEF;
                break;
        }

        return chartState;
    }

    /**
     * Returns the empty string rather than null when no label applies.
     */
    public static String stageLabel(Resources res, SleepEventType state) {
        String result = "";
        // Artifact types are checked first and all share one generic label, so an artifact type
        // that is also listed in the switch below never reaches its own case.
        if (SleepEventType.isArtifact(state)) {
            result = res.getString(AppResources.Strings.stage_artifact);
        } else {
            // A non-artifact type with no case below, UNDEF for instance unless isArtifact accepts
            // it, keeps the empty label.
            switch (state) {
                case DEEP:
                    result = res.getString(AppResources.Strings.stage_deep);
                    break;
                case LIGHT:
                    result = res.getString(AppResources.Strings.stage_light);
                    break;
                case REM:
                    result = res.getString(AppResources.Strings.stage_rem);
                    break;
                case AWAKE:
                    result = res.getString(AppResources.Strings.stage_awake);
                    break;
                case ALARM:
                    result = res.getString(AppResources.Strings.stage_alarm);
                    break;
                case OFF_BED:
                    result = res.getString(AppResources.Strings.stage_off_bed);
                    break;
                case SUNRISE:
                    result = res.getString(AppResources.Strings.stage_sunrise);
                    break;
                case SUNSET:
                    result = res.getString(AppResources.Strings.stage_sunset);
                    break;
                case DISRUPTED:
                    result = res.getString(AppResources.Strings.stage_disrupted);
                    break;
                case BRIEF_AWAKES:
                    result = res.getString(AppResources.Strings.stage_brief_awakes);
                    break;
                case SNORE:
                    result = res.getString(AppResources.Strings.stage_snore);
                    break;
                case BBR:
                    result = res.getString(AppResources.Strings.stage_bbr);
                    break;
                case HR:
                    result = res.getString(AppResources.Strings.stage_hr);
                    break;
                case BR:
                    result = res.getString(AppResources.Strings.stage_br);
                    break;
                case MANUAL_TILT:
                    result = res.getString(AppResources.Strings.stage_manual_tilt);
                    break;
                case AUTO_TILT:
                    result = res.getString(AppResources.Strings.stage_auto_tilt);
                    break;
                case AUTO_MASSAGE:
                    result = res.getString(AppResources.Strings.stage_auto_massage);
                    break;
            }
        }
        return result;
    }
}
