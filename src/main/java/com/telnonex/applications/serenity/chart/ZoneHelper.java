/*
 * Builds searchable, sortable descriptions of the platform's time zones. loadZones creates a
 * ZoneInfo for every available zone ID and sorts the list with ZoneComparator. That ordering is by
 * UTC offset at the reference time (unless its flag turns that step off), then by label. Each
 * ZoneInfo precomputes a place name, a GMT offset string, a localized display name and lowercase
 * copies of them, so matches() can run substring searches. It marks hits in SpannableStrings using
 * one bold span shared by all instances. dumpTimeZoneChurn is a debug-only pass that filters zone
 * IDs and sorts them by offset and name.
 */
package com.telnonex.applications.serenity.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.support.AppContext;
import com.telnonex.support.Logger;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.TextStyle;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ZoneHelper {

    private static Logger log = Logger.forClass(ZoneHelper.class);
    /**
     * One span object shared by every ZoneInfo. Setting it again on the same SpannableString moves
     * it rather than adding a second one, so each string shows at most one highlight, and
     * removeSpan clears it.
     */
    private static TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, null, null);

    /**
     * Up to three uppercase letters followed by a signed hh:mm offset, such as "GMT+05:30" or
     * "-05:00"; used to spot zones whose display name is only an offset.
     */
    private static final Pattern offsetPattern = Pattern.compile("\\p{Upper}{0,3}[-+]\\d\\d:\\d\\d");
    /**
     * Matches IDs made of at most three uppercase letters and nothing else, such as "EST".
     */
    private static final Pattern abbreviationPattern = Pattern.compile("\\p{Upper}{0,3}");

    /**
     * Each ZoneInfo computes its offset and display name at referenceTime. Because a context is
     * passed, every label is set to the derived name. When includeOffsets is true the comparator
     * skips the offset step, so the list ends up in pure label order.
     */
    public static ArrayList<ZoneInfo> loadZones(final Context context, final boolean includeOffsets, final long referenceTime) {
        final Set<String> ids = ZoneId.getAvailableZoneIds();
        final ArrayList<ZoneInfo> zoneInfos = new ArrayList<>(ids.size());
        for (String id : ids) {
            final ZoneId zoneId = ZoneId.of(id);
            ZoneInfo zoneInfo = new ZoneInfo(zoneId, referenceTime, context);

            zoneInfos.add(zoneInfo);
        }

        Collections.sort(zoneInfos, new ZoneComparator(referenceTime, includeOffsets));
        return zoneInfos;
    }

    /**
     * Builds one ZoneInfo at referenceTime; an unknown or malformed ID makes ZoneId.of throw a
     * DateTimeException.
     */
    public static ZoneInfo createZoneInfo(String id, long referenceTime, Context appContext) {
        final ZoneId zoneId = ZoneId.of(id);
        if (zoneId == null) {
            return null;
        }
        return new ZoneInfo(zoneId, referenceTime, appContext);
    }

    /**
     * Uses the offset the zone's rules give at referenceTime, so daylight saving is reflected, and
     * drops any leftover seconds. Example: -27000 s gives sign '-', 27000/3600 = 7 hours and
     * 27000%3600/60 = 30 minutes, so the result is "GMT-07:30"; a zero offset gives "GMT+00:00".
     */
    private static String formatGmtOffset(final ZoneId zone, long referenceTime) {
        final ZoneOffset offset = zone.getRules().getOffset(Instant.ofEpochMilli(referenceTime));
        int offsetS = (int)offset.getLong(ChronoField.OFFSET_SECONDS);
        char sign = '+';
        if (offsetS < 0) {
            sign = '-';
            offsetS = -offsetS;
        }
        int offsetHours = offsetS / 60 / 60;
        int offsetMinutes = offsetS % 3600 / 60;
        return String.format("GMT%c%02d:%02d", sign, offsetHours, offsetMinutes);
    }

    /**
     * One zone described at a fixed reference time. The strings are fixed once built; only the
     * highlight state inside the *Span fields changes, through matches() and resetMatch().
     */
    public static class ZoneInfo {
        public final ZoneId zoneId;
        @Deprecated
        public final String name;
        public final String label;
        public final String altName;
        public final String gmtOffset;
        public final String displayName;
        public final String combinedLabel;

        public final SpannableString gmtSpan;
        public final SpannableString altSpan;
        public final SpannableString labelSpan;
        public final SpannableString displaySpan;
        public final SpannableString combinedSpan;

        /**
         * Where label and altName start inside combinedLabel, or -1 if absent; matches() adds
         * these to a hit's index to highlight the same text in combinedSpan.
         */
        private int matchStart;
        private int matchStartAlt;

        /**
         * Lowercase copies searched by matches(); a null alt or label becomes an empty string so
         * indexOf never sees null.
         */
        private final String lowerGmt;
        private final String lowerAlt;
        private final String lowerLabel;
        private final String lowerDisplay;


        /**
         * With a context the label is the derived name; no override is given here.
         */
        private ZoneInfo(final ZoneId zoneId, long referenceTime, Context context) {
            this(zoneId, referenceTime, context,null);
        }

        /**
         * Without a context the label and combinedLabel stay null, so ZoneComparator falls back to
         * the name.
         */
        private ZoneInfo(final ZoneId zoneId, long referenceTime) {
            this(zoneId, referenceTime, null);
        }

        private ZoneInfo(final ZoneId zoneId, long referenceTime, Context context, String overrideDisplayName) {

            this.zoneId = zoneId;

            // the name is the ID in Java
            //  America/New_York, Asia/Tokyo, etc.
            final String id = zoneId.getId();

            // An ID containing a slash becomes a place name: underscores turn to spaces and the
            // last segment is used, plus its parent when there are three or more segments.
            // "America/New_York" gives "New York"; "America/Argentina/Buenos_Aires" gives "Buenos
            // Aires, Argentina". IDs without a slash use the localized full standalone zone name
            // instead.
            String n = null;
            if (id.contains("/")) {
                // Use the city, with an enclosing region as needed
                final String[] parts = id.replaceAll("_", " ").split("/");
                final int len = parts.length;
                if (len > 2) {
                    n = parts[len -1] + ", " + parts[len -2];
                }
                else {
                    n = parts[len -1];
                }
            }
            else {
                n = zoneId.getDisplayName(TextStyle.FULL_STANDALONE, AppContext.getLocale());
            }
            this.name = n;

            // the GMT offset in hours:minutes, e.g. GMT+03:00 or GMT-07:30
            this.gmtOffset = formatGmtOffset(zoneId, referenceTime);

            // the localized zone name at the reference time
            this.displayName = new DateTimeFormatterBuilder()
                    .appendZoneText(TextStyle.FULL_STANDALONE)
                    .toFormatter()
                    .format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(referenceTime), zoneId));

            // A label is set only when a context is given: the override text if supplied, else the
            // derived name.
            String l = null;
            if (context != null) {
                if (overrideDisplayName != null) {
                    l = overrideDisplayName;
                } else {
                    l = name; // label is the city
                }
            }

            this.label = l;
            this.altName = null;

            // With altName null, combinedLabel is just the label, matched from offset 0 with no
            // alt position. Otherwise a resource format joins both, and each one's start inside
            // the result is recorded for highlighting.
            if (altName == null || label.equals(altName) || label.endsWith(altName)) {
                combinedLabel = label;
                matchStart = 0;
                matchStartAlt = -1;
            }
            else {
                combinedLabel = context.getResources().getString(AppResources.Strings.zone_label_with_alt, label, altName);
                matchStart = combinedLabel.indexOf(label);
                matchStartAlt = combinedLabel.indexOf(altName);
            }


            // prep for search
            this.lowerGmt = this.gmtOffset.toLowerCase();
            this.lowerAlt = this.altName == null ? "" : this.altName.toLowerCase();
            this.lowerLabel = this.label == null ? "" : this.label.toLowerCase();
            this.lowerDisplay = this.displayName.toLowerCase();


            // The displayed text; matches() places highlights in them at indexes found in the
            // lowercase copies.
            this.gmtSpan = new SpannableString(this.gmtOffset);
            this.altSpan = new SpannableString(this.altName == null ? "" : this.altName);
            this.labelSpan = new SpannableString(this.label == null ? "" : this.label);
            this.displaySpan = new SpannableString(this.displayName);
            this.combinedSpan = new SpannableString(this.combinedLabel == null ? "" : this.combinedLabel);

        }

        /**
         * Get Java time zone ID
         */
        public String getId() {
            return this.zoneId.getId();
        }

        /**
         * Returns true if any field contains searchString. Matching is case-sensitive against
         * lowercase copies, so a query needs lowercase letters to hit. A hit places the shared
         * span over the match in that field's span. Alt and label hits are also mapped into
         * combinedSpan by the stored offset; a miss removes the span. Example: label "New York",
         * query "york": found at 3, so labelSpan and combinedSpan get 3..7. An empty query is
         * found at 0 in every field.
         */
        public boolean matches(String searchString) {
            boolean matched = false;

            final int len = searchString.length();

            // combinedSpan is cleared up front because it is only ever set, never cleared, in the
            // alt and label branches below.
            this.combinedSpan.removeSpan(highlightSpan);

            int f = this.lowerGmt.indexOf(searchString);
            if (f != -1) {
                matched = true;
                this.gmtSpan.setSpan(highlightSpan, f, f + len, 0);
            } else {
                this.gmtSpan.removeSpan(highlightSpan);
            }

            f = this.lowerAlt.indexOf(searchString);
            if (f != -1) {
                matched = true;
                this.altSpan.setSpan(highlightSpan, f, f + len, 0);

                if (matchStartAlt != -1) {
                    int startIndex = f + matchStartAlt;
                    this.combinedSpan.setSpan(highlightSpan, startIndex, startIndex + len, 0);
                }

            } else {
                this.altSpan.removeSpan(highlightSpan);
            }

            // Checked after alt, so when both hit, the shared span ends at the label position in
            // combinedSpan.
            f = this.lowerLabel.indexOf(searchString);
            if (f != -1) {
                matched = true;
                this.labelSpan.setSpan(highlightSpan, f, f + len, 0);

                if (matchStart != -1) {
                    int startIndex = f + matchStart;
                    this.combinedSpan.setSpan(highlightSpan, startIndex, startIndex + len, 0);
                }

            } else {
                this.labelSpan.removeSpan(highlightSpan);
            }

            f = this.lowerDisplay.indexOf(searchString);
            if (f != -1) {
                matched = true;
                this.displaySpan.setSpan(highlightSpan, f, f + len, 0);
            } else {
                this.displaySpan.removeSpan(highlightSpan);
            }

            return matched;

        }

        /**
         * Clears the highlight from all five spans without running a search.
         */
        public void resetMatch() {
            this.combinedSpan.removeSpan(highlightSpan);
            this.gmtSpan.removeSpan(highlightSpan);
            this.altSpan.removeSpan(highlightSpan);
            this.labelSpan.removeSpan(highlightSpan);
            this.displaySpan.removeSpan(highlightSpan);
        }

        /**
         * Returns the derived place name rather than the label, so it is set even when no context
         * was given.
         */
        @Override
        public String toString() {
            return this.name;
        }

    }

    /**
     * Orders ZoneInfo objects at one fixed instant. As a raw Comparator it casts both arguments,
     * so anything other than ZoneInfo throws ClassCastException.
     */
    public static class ZoneComparator implements Comparator {
        private final boolean useOffset;
        public final long referenceTime;

        /**
         * Offset ordering stays on, because useOffset false means offsets are compared.
         */
        private ZoneComparator(final long referenceTime) {
            this(referenceTime, false);
        }

        public ZoneComparator(final long referenceTime, final boolean useOffset) {
            this.referenceTime = referenceTime;
            this.useOffset = useOffset;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareZones((ZoneInfo)o1, (ZoneInfo)o2);
        }

        /**
         * The same object gives 0. When useOffset is false, zones are ordered by UTC offset in
         * seconds at referenceTime, west first. For example, -18000 minus 3600 is negative, so the
         * -05:00 zone sorts before +01:00. Offsets stay within ±18 hours, so the subtraction
         * cannot overflow. Ties, or every pair when useOffset is true, go to label order, or to
         * name order when either label is null.
         */
        public int compareZones(final ZoneInfo z1, final ZoneInfo z2) {
            if (z1 == z2) {
                return 0;
            }

            if (!useOffset) {
                final ZoneOffset sOffset1 = z1.zoneId.getRules().getOffset(Instant.ofEpochMilli(referenceTime));
                final ZoneOffset sOffset2 = z2.zoneId.getRules().getOffset(Instant.ofEpochMilli(referenceTime));
                final int offsetDiff = sOffset1.get(ChronoField.OFFSET_SECONDS) - sOffset2.get(ChronoField.OFFSET_SECONDS);
                if (offsetDiff != 0) {
                    return offsetDiff;
                }
            }

            // labels may be null, fall back to the names
            if (z1.label == null || z2.label == null) {
                return z1.name.compareTo(z2.name);
            }

            return z1.label.compareTo(z2.label);
        }

        /**
         * Equality is identity only; it is unrelated to compare() returning 0.
         */
        @Override
        public boolean equals(Object obj) {
            return obj == this;
        }

    }

    // Use this to check names, IDs, GMT offsets etc.
    public static void dumpTimeZoneChurn() {

        // Returns at once outside debug builds.
        if (! AppConfig.DEBUG) {
            return;
        }

        long now = System.currentTimeMillis();

        final Set<String> zones = ZoneId.getAvailableZoneIds();

        // uniqueZones is the working set. The maps key zones by localized display name, so a later
        // zone with the same name replaces the earlier entry.
        final ArrayList<ZoneId> uniqueZones = new ArrayList<>();
        final Map<String, ZoneId> uniqueNames = new LinkedHashMap<>();
        final Map<String, ZoneId> uniqueDisplayNames = new LinkedHashMap<>();
        final Map<String, ZoneId> offsetNames = new LinkedHashMap<>();
        final ArrayList<ZoneInfo> zoneInfos = new ArrayList<>();

        // An ID is kept unless already present, under Etc/, or an all-capital abbreviation whose
        // display name is only an offset.
        for (String z : zones) {
            final ZoneId zoneId = ZoneId.of(z);
            if (uniqueZones.contains(zoneId)) {
                continue;
            }

            // we want to remove redundant, old names
            if (zoneId.getId().startsWith("Etc/")) {
                // skip
            } else if (uniqueZones.contains(zoneId)) {
                // skip
            } else if (
                // abbreviation IDs whose display name is a GMT offset, e.g. EST as -05:00
                    abbreviationPattern.matcher(zoneId.getId()).matches()
                            && offsetPattern.matcher(zoneId.getDisplayName(TextStyle.FULL_STANDALONE, AppContext.getLocale())).matches()

            ) {
                // skip these
            } else {
                // Use this zone
                uniqueZones.add(zoneId);

                // testing
                uniqueNames.put(zoneId.getDisplayName(TextStyle.FULL_STANDALONE, AppContext.getLocale()), zoneId);
                // Only IDs without a region are collected here; all but UTC are removed from
                // uniqueZones afterward.
                if (zoneId.getId().contains("/")) {
                    // skip
                } else {
                    uniqueDisplayNames.put(zoneId.getDisplayName(TextStyle.FULL_STANDALONE, AppContext.getLocale()), zoneId);
                }

                if (z.equals(zoneId.getId())) {
                    // the ID is unchanged
                } else {
                    final String abb = zoneId.getId();
                }
            }

        }

        // trim the IDs without a region, leaving only UTC
        for (final ZoneId zoneId : uniqueDisplayNames.values()) {
            // UTC is the one region-less ID kept.
            if (zoneId.getId().equals("UTC")) {
                continue;
            }
            uniqueZones.remove(zoneId);
        }

        // Built without a context, so sorting falls back to names after the offset.
        for (ZoneId zoneId : uniqueZones) {
            zoneInfos.add(new ZoneInfo(zoneId, now));
        }
        // sort by offset, then name
        Collections.sort(zoneInfos, new ZoneComparator(now));
        for (ZoneInfo info : zoneInfos) {
            int offsetTotalSeconds = (int)info.zoneId.getRules().getOffset(Instant.now()).getLong(ChronoField.OFFSET_SECONDS);
            if (offsetTotalSeconds < 0) {
                offsetTotalSeconds = -offsetTotalSeconds;
            }
            int offsetHours = offsetTotalSeconds / 60 / 60;
            int offsetMinutes = offsetTotalSeconds % 3600 / 60;
            String nn = info.name;
        }
        log.info("    These are IDs only; display names and sorting should be");
        for (ZoneInfo info : zoneInfos) {
        }

    }

}
