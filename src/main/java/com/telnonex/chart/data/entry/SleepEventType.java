/*
 * Kinds of sleep data, with static predicates that sort them into groups. SleepStageChart uses
 * isArtifact to draw artifact intervals at awake height and to drop artifact events.
 */
package com.telnonex.chart.data.entry;

public enum SleepEventType {
    ALARM, SUNRISE, SUNSET, MANUAL_TILT, AUTO_TILT, AUTO_MASSAGE, OFF_BED, AWAKE, DEEP, LIGHT,
    REM, MISSING_DATA, BED_MOTION, BAD_ANGLE, BED_MASSAGER, BAD_DATA, NOT_DETECTED, BRIEF_AWAKES,
    BBR, HR, BR, SNORE, DISRUPTED,
    UNDEF;

    /**
     * True for the stage types and, through isArtifact, for every artifact type; MISSING_DATA is
     * listed in both.
     */
    public static boolean isSleepState(SleepEventType type) {
        boolean bRV = false;
        switch (type) {
            case AWAKE:
            case REM:
            case LIGHT:
            case DEEP:
            case BBR:
            case MISSING_DATA:
            case OFF_BED:
                bRV = true;
                break;
            default:
                bRV = isArtifact(type);
                break;
        }
        return bRV;
    }

    /**
     * OFF_BED counts both as a bed event and as a sleep state.
     */
    public static boolean isBedEvent(SleepEventType type) {
        boolean bRV = false;
        switch (type) {
            case SUNRISE:
            case SUNSET:
            case MANUAL_TILT:
            case AUTO_TILT:
            case AUTO_MASSAGE:
            case OFF_BED:
            case ALARM:
                bRV = true;
                break;
            default:
                break;
        }
        return bRV;
    }

    /**
     * UNDEF counts as an artifact, so undefined intervals also get an awake-height bar.
     */
    public static boolean isArtifact(SleepEventType type) {
        boolean bRV = false;
        switch (type) {
            case BAD_ANGLE:
            case BED_MASSAGER:
            case BED_MOTION:
            case BAD_DATA:
            case NOT_DETECTED:
            case MISSING_DATA:
            case UNDEF:
                bRV = true;
                break;
            default:
                break;
        }
        return bRV;
    }

}
