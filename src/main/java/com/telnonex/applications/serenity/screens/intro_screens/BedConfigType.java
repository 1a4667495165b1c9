package com.telnonex.applications.serenity.screens.intro_screens;

/**
 * Bed configuration types with their base count and size code.
 */
public enum BedConfigType {

    /**
     * KING_DUAL_BASE_FLAT has the same counts as FULL_QUEEN_KING_FLAT, so the two differ only by
     * name.
     */
    UNKNOWN(0,0),
    TWIN_ADJ(1, 1),
    FULL_QUEEN_KING_ADJ(1,2),
    KING_DUAL_BASE_ADJ(2,2),
    TWIN_FLAT(0,1),
    FULL_QUEEN_KING_FLAT(0,2),
    KING_DUAL_BASE_FLAT(0,2);

    private int baseCount,sizeCode;

    private BedConfigType(int baseCount, int sizeCode) {
        this.baseCount = baseCount;
        this.sizeCode = sizeCode;
    }

    /**
     * Matching ignores case. An unknown or null name returns null.
     */
    public static BedConfigType fromName(String name) {
        for (BedConfigType t : BedConfigType.values()) {
            if (t.name().equalsIgnoreCase(name))
                return t;
        }
        return null;
    }

    /**
     * Get the bed type from a bed size code and whether the bed is adjustable.
     *
     * @param firmwareBedSize Bed size: 1=twin, 2=full, 3=queen, 4=king, 5=dual King
     * @param isAdjustable Boolean value for hasBase
     */
    public static BedConfigType fromSizeAndAdjustable(Integer firmwareBedSize, Boolean isAdjustable) {
        // Null inputs default to flat and queen size 3. A size outside 1 to 5 returns null.
        if (isAdjustable == null) isAdjustable = false;
        if (firmwareBedSize == null) firmwareBedSize = 3;   // queen default bed size;

        switch (firmwareBedSize) {
            case 1: return isAdjustable ? TWIN_ADJ : TWIN_FLAT;
            case 2: // fall through
            case 3: // fall through
            case 4: return isAdjustable ? FULL_QUEEN_KING_ADJ : FULL_QUEEN_KING_FLAT;
            case 5: return isAdjustable ? KING_DUAL_BASE_ADJ : KING_DUAL_BASE_FLAT;
            default: return null;
        }
    }

}
