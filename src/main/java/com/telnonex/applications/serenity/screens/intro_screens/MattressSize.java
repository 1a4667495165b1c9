/*
 * Maps a numeric mattress size code to a named size that carries that code and a base count; only
 * the two-base king size has a count of two.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

/**
 * Mattress size codes with the number of bases for each size.
 */
public enum MattressSize {

    UNKNOWN(0, 0), TWIN(1, 1), FULL(2, 1), QUEEN(3, 1), KING_ONE_BASE(4, 1), KING_TWO_BASES(5,2);

    int code;
    int baseCount;

    private MattressSize(int code, int baseCount) {
        this.code = code;
        this.baseCount = baseCount;
    }

    /**
     * Codes 1 to 5 map to their size, and any other value, including 0 and negatives, gives
     * UNKNOWN rather than null.
     */
    public static MattressSize fromCode(int encoding) {

        switch (encoding) {
            case 1 :
                return TWIN;
            case 2 :
                return FULL;
            case 3 :
                return QUEEN;
            case 4 :
                return KING_ONE_BASE;
            case 5 :
                return KING_TWO_BASES;
            default :
                return UNKNOWN;
        }
    }

    public int getCode() {
        return code;
    }
}
