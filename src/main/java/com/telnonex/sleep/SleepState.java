/*
 * Sleep states, each with a numeric code, looked up through a map that is built once when the
 * class loads. fromCode returns UNDEF for an unknown code and logs it through commons-logging when
 * that library is present.
 */
package com.telnonex.sleep;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public enum SleepState {
    UNDEF(0),
    AWAKE(1),
    LIGHT(2),
    DEEP(3),
    REM(4),
    OFF_BED(5),
    BED_MOTION(6),
    BED_MASSAGER(7),
    BAD_DATA(8),
    MISSING_DATA(9),
    BAD_ANGLE(10),
    NOT_DETECTED(11),
    SUSTAINED_MOTION(12),
    ASLEEP(13),
    RESTFUL_SLEEP(14),
    BREAK_BETWEEN_RECORDINGS(1000);

    private int code;

    SleepState(int code) {
        this.code = code;
    }

    private static final Map<Integer, SleepState> stateByCode;

    static {
        stateByCode = new HashMap<Integer, SleepState>();
        // Runs after all constants exist. The codes are distinct, so each one maps to exactly one
        // state.
        for (SleepState stage : EnumSet.allOf(SleepState.class))
            stateByCode.put(stage.getCode(), stage);
    }

    // Logging is optional: stays null when commons-logging is not on the classpath
    private static Log log;
    static {
        Log l = null;
        try {
            // Probes for the library, and any Exception leaves log null, so lookups keep working
            // without logging.
            Class.forName("org.apache.commons.logging.Log");
            l = LogFactory.getLog(SleepState.class);
        }
        catch(Exception e) {}
        finally {
            SleepState.log = l;
        }
    }

    public static SleepState fromCode(int code) {
        // Absent codes give null from the map; for example, 15 returns UNDEF and the log message
        // says "returning: 0".
        if (stateByCode.get(code) != null) {
            return stateByCode.get(code);
        } else {
            if (log != null) {
                log.error("INVESTIGATE: Unable to find sleep state code: " + code + " returning: " + SleepState.UNDEF.getCode());
            }
            return SleepState.UNDEF;
        }
    }

    public int getCode() {
        return code;
    }


}
