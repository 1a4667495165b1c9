/*
 * Static helpers for a period summary screen's section menu. sectionForMenuItem turns a menu item
 * id into a section number. pageIndex turns a section number into a pager page, which depends on
 * the period and on the first and last flags. updateMenuVisibility shows or hides the sixth
 * section item in the day view.
 */
package com.telnonex.applications.serenity.screens;

import android.view.Menu;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;

public class PeriodMenus {

    /**
     * Maps menu ids to section numbers: menu_section_two gives 2 and menu_section_eight gives 8.
     * No id gives 1, and the top item gives 0, the same as any unknown id.
     */
    public static int sectionForMenuItem(int menuId) {
        if (menuId == AppResources.Ids.menu_section_top) {
            return 0;
        } else if (menuId == AppResources.Ids.menu_section_two) {
            return 2;
        } else if (menuId == AppResources.Ids.menu_section_three) {
            return 3;
        } else if (menuId == AppResources.Ids.menu_section_four) {
            return 4;
        } else if (menuId == AppResources.Ids.menu_section_five) {
            return 5;
        } else if (menuId == AppResources.Ids.menu_section_six) {
            return 6;
        } else if (menuId == AppResources.Ids.menu_section_seven) {
            return 7;
        } else if (menuId == AppResources.Ids.menu_section_eight) {
            return 8;
        }
        return 0;
    }

    /**
     * The day view has more pages than the other periods, so its sections sit further along. For
     * example, section 4 in DAY gives 5, or 6 when last is set, but 3 in any other period. Section
     * numbers with no case, such as 0 or 1, give 0.
     */
    public static int pageIndex(int menuIndex, SummaryPeriod period, boolean first, boolean last) {
        switch (menuIndex) {
            case 2:
                return last ? 2 : 1;
            case 3:
                if (period == SummaryPeriod.DAY) return last ? 4 : 3;
                else return 1;
            case 4:
                if (period == SummaryPeriod.DAY) return last ? 6 : 5;
                else return 3;
            case 5:
                if (period == SummaryPeriod.DAY) return last ? 8 : 7;
                else return 5;
            case 6:
                return (period == SummaryPeriod.DAY) ? (last ? 10 : 9) : 7;
            case 7:
                // In DAY with first set, section 7 moves two pages further: DAY, first and last
                // gives 12, while DAY with last but not first gives 10.
                if (period == SummaryPeriod.DAY && first) return last ? 12 : 11;
                else return (last ? 10 : 9);
            case 8:
                // In DAY, section 8 gives 14 when first and last are both set, and 11 when neither
                // is. A period other than the four listed breaks out and gives 0.
                if (period == SummaryPeriod.DAY) return first ? (last ? 14 : 13) : (last ? 12 : 11);
                if (period == SummaryPeriod.WEEK) return 5;
                if (period == SummaryPeriod.MONTH) return 7;
                if (period == SummaryPeriod.YEAR) return 3;
                break;
        }
        return 0;
    }

    /**
     * Only the day view changes the sixth item. In other periods its visibility is left as it
     * already is.
     */
    public static void updateMenuVisibility(SummaryPeriod period, Menu menu, boolean isSleepZ) {
        if (period == SummaryPeriod.DAY) {
            menu.findItem(AppResources.Ids.menu_section_six).setVisible(isSleepZ);
        }
    }
}
