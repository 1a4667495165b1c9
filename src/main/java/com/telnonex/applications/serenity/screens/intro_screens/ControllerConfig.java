/*
 * Enumerates every pairing of sensor count (0 to 2), smart cable presence and control box count (0
 * to 2) as eighteen constants, ordered by sensor count, then cable, then box count. find maps a
 * reported triple back to its constant by a linear search over values().
 */
package com.telnonex.applications.serenity.screens.intro_screens;

/**
 * Cable configuration: sensor count, smart cable presence and control box count.
 */
public enum ControllerConfig {

    FIRST(0, false, 0),
    SECOND(0, false, 1),
    THIRD(0, false, 2),
    FOURTH(0, true, 0),
    FIFTH(0, true, 1),
    SIXTH(0, true, 2),
    SEVENTH(1, false, 0),
    EIGHTH(1, false, 1),
    NINTH(1, false, 2),
    TENTH(1, true, 0),
    ELEVENTH(1, true, 1),
    TWELFTH(1, true, 2),
    THIRTEENTH(2, false, 0),
    FOURTEENTH(2, false, 1),
    FIFTEENTH(2, false, 2),
    SIXTEENTH(2, true, 0),
    SEVENTEENTH(2, true, 1),
    EIGHTEENTH(2, true, 2),;

    private final int controlBoxCount;
    private final boolean hasSmartCable;
    private final int sensorCount;

    /**
     * Returns the first constant whose three fields all match, or null when a count falls outside
     * 0 to 2; for example find(1, true, 2) gives TWELFTH.
     */
    public static ControllerConfig find(int sensorCount, boolean hasSmartCable, int controlBoxCount) {
        for (ControllerConfig config : values()) {
            if (config.sensorCount == sensorCount && config.hasSmartCable == hasSmartCable && config.controlBoxCount == controlBoxCount) {
                return config;
            }
        }
        return null;
    }

    /**
     * Takes sensorCount first although controlBoxCount is declared first, so each constant's
     * arguments read sensors, cable, boxes.
     */
    private ControllerConfig(final int sensorCount, final boolean hasSmartCable, final int controlBoxCount) {
        this.controlBoxCount = controlBoxCount;
        this.hasSmartCable = hasSmartCable;
        this.sensorCount = sensorCount;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Sensor count: ").append(sensorCount).append(", has smart cable: ").append(hasSmartCable).append(", control box count: ").append(controlBoxCount);
        return builder.toString();
    }
}
