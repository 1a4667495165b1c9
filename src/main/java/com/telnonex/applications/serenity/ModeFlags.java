package com.telnonex.applications.serenity;

/**
 * Static mode flags and the checks derived from them.
 */
public class ModeFlags {
    /**
     * Set through setPrimaryFlag and combined with the restricted-user setting by computeState;
     * there is no other reader in this class.
     */
    private static boolean primaryFlag = false;
    private static boolean secondaryFlag = false;

    /**
     * Combines the primary flag with the restricted-user setting.
     *
     * @return true when exactly one of the two is set
     */
    private static boolean computeState() {
        // Exclusive or: true when exactly one of the two is set. For example, both true gives
        // false, so isAllowed, isReady and isIdle all return true.
        return (primaryFlag ^ AppPrefs.isRestrictedUser());
    }

    /**
     * @return true when the combined state is not set
     */
    public static boolean isAllowed() {
        return !computeState();
    }

    /**
     * @return true when the combined state is not set
     */
    public static boolean isReady() {
        return !computeState();
    }

    /**
     * @return true when the combined state is not set
     */
    public static boolean isIdle() {
        return !computeState();
    }

    /**
     * Returns the timeout value for the current flag set.
     *
     * @return 1800 when supported, otherwise zero
     */
    public static int getTimeout() {
        // isSupported always returns true, so this always returns 1800.
        return (isSupported() ? 1800 : 0);
    }

    /** Updates the primary mode flag. */
    public static void setPrimaryFlag(boolean f) {
        primaryFlag = f;
    }

    /** Updates the secondary mode flag. */
    public static void setSecondaryFlag(boolean f) {
        secondaryFlag = f;
    }

    /** Returns the primary mode flag. */
    public static boolean getPrimaryFlag() {
        return primaryFlag;
    }

    /** Returns the secondary mode flag. */
    public static boolean getSecondaryFlag() {
        return secondaryFlag;
    }

    /**
     * Determines if a secondary mode flag is currently active.
     *
     * @return true when secondary mode flag is set
     */
    public static boolean isSecondaryActive() {
        return secondaryFlag;
    }

    /**
     * Provides a hook for feature availability checks.
     *
     * @return always true
     */
    public static boolean isSupported() {
        return true;
    }
}
