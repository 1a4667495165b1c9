/*
 * Pairs a name with an integer score, and SCORE_DESCENDING orders items by score from highest to
 * lowest.
 */
package com.telnonex.applications.serenity;

import java.util.Comparator;

public class ScoredItem {
    public static Comparator<ScoredItem> SCORE_DESCENDING;

    static {
        SCORE_DESCENDING = new Comparator<ScoredItem>() {
            public int compare(final ScoredItem scoredItem, final ScoredItem scoredItem2) {
                return this.compareScores(scoredItem, scoredItem2);
            }
            
            public int compareScores(final ScoredItem scoredItem, final ScoredItem scoredItem2) {
                final int score = scoredItem.getScore();
                final int score2 = scoredItem2.getScore();
                // Subtracting in reverse order gives descending order: scores 5 and 9 give 9 - 5 =
                // 4, a positive result, so the item scoring 9 sorts first; equal scores give 0.
                return score2 - score;
            }
        };
    }
    
    private String name;
    private int score;
    private int hits;
    
    public ScoredItem(final String name, final int score) {
        this.hits = 0;
        this.name = name;
        this.score = score;
    }
    
    public String getName() {
        return this.name;
    }
    
    public int getScore() {
        return this.score;
    }
}
