/*
 * Enumerates verification result codes, each recording how many sensors are missing, whether a
 * smart cable is missing and how many control boxes are missing. Overloaded constructors let each
 * constant pass only the values it needs, with omitted counts set to zero and the cable flag to
 * false. toString renders all three values on one line.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

public enum SensorSetupCode {
    /**
     * GREEN, AA and CC use the no-argument constructor, so each reports nothing missing.
     */
    GREEN,

    AA,

    CC,

    ONE_ONE(1, true, 1),
    ONE_TWO(2, true, 1),
    ONE_THREE(2, true, 2),
    ONE_FOUR(1, false, 0),
    ONE_FIVE(2, false, 0),
    ONE_SIX(2, false, 0),
    /**
     * Two int arguments mean sensors then control boxes: FOUR_THREE(2, 2) gives two missing
     * sensors, two missing control boxes and no smart cable.
     */
    FOUR_ONE(1, 1),
    FOUR_TWO(2, 1),
    FOUR_THREE(2, 2),
    /**
     * A single int sets only the missing sensor count.
     */
    FIVE_ONE(1),
    FIVE_TWO(2),
    FIVE_THREE(2, 1),
    SIX_THREE(2),
    /**
     * The boolean-first form sets the smart cable flag and the control box count, with zero
     * sensors.
     */
    SEVEN_ONE(true, 1),
    SEVEN_TWO(1, true, 1),
    SEVEN_THREE(1, true, 2),
    SEVEN_FIVE(1),
    SEVEN_SIX(1),
    TEN_ONE(0, 1),
    TEN_TWO(1, 1),
    TEN_THREE(1, 2),
    ELEVEN_TWO(1),
    ELEVEN_THREE(1, 1),
    TWELVE_THREE(1),
    THIRTEEN_ONE(true, 1),
    THIRTEEN_TWO(true, 1),
    THIRTEEN_THREE(true, 2),
    SIXTEEN_ONE(0, 1),
    SIXTEEN_TWO(0, 1),
    SIXTEEN_THREE(0, 2),
    SEVENTEEN_THREE(0, 1);

    int missingSensors;
    boolean missingSmartCable;
    int missingControlBoxes;

    SensorSetupCode(int sensors, boolean smartcable, int controlboxes) {
        missingSensors = sensors;
        missingSmartCable = smartcable;
        missingControlBoxes = controlboxes;
    }

    SensorSetupCode(int sensors, int controlboxes) {
        missingSensors = sensors;
        missingControlBoxes = controlboxes;
        missingSmartCable = false;
    }

    SensorSetupCode(int sensors) {
        missingSensors = sensors;
        missingControlBoxes = 0;
        missingSmartCable = false;
    }

    SensorSetupCode(boolean smartCable, int controlboxes) {
        missingSensors = 0;
        missingControlBoxes = controlboxes;
        missingSmartCable = smartCable;
    }

    SensorSetupCode() {
        missingSensors = 0;
        missingSmartCable = false;
        missingControlBoxes = 0;
    }

    @Override
    public String toString() {
        return "Missing sensors: " + missingSensors + ", missing smart cable: " + missingSmartCable + ", missing control boxes: " + missingControlBoxes;
    }
}
