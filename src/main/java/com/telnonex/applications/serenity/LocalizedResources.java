/*
 * Wraps another Resources object so that text lookups can be rewritten and missing layouts can
 * fall back to a spare layout. The base class is built from the constructor's arguments, but every
 * override reads from a delegate that setDelegate installs afterwards, so setDelegate must run
 * before any getter is used. getText passes the delegate's text through an optional TextReplacer,
 * which applies a fixed list of search-and-replace pairs held in one process-wide instance.
 * getLayout swaps in AppResources.Layouts.fallback when the requested layout is not found, and
 * every other override forwards its arguments and result unchanged.
 */
package com.telnonex.applications.serenity;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.InputStream;

/**
 * Resource wrapper that supports optional text replacement.
 */
public class LocalizedResources extends Resources {
    /**
     * Source of every value this class returns; it stays null until setDelegate is called, and
     * each override dereferences it directly.
     */
    private Resources delegate;
    /**
     * May be null, in which case getText returns the delegate's text without changes.
     */
    private TextReplacer replacer;

    /**
     * Helper for runtime text replacement based on loaded resource maps.
     */
    public static class TextReplacer {
        /**
         * Starts empty, so a replacer built from null or mismatched arrays still works and leaves
         * text unchanged.
         */
        private String[] searchStrings = new String[0];
        /**
         * Entry i replaces searchStrings[i]; the two arrays are only stored together when their
         * lengths match, which keeps every index valid in applyReplacements.
         */
        private String[] replacementStrings = new String[0];
        /**
         * Shared instance set by the first getOrCreate call; getInstance returns null until then.
         */
        private static TextReplacer instance = null;

        /**
         * Constructs a replacer from matching search/replacement arrays.
         *
         * @param search search strings to replace
         * @param replaceWith replacement strings aligned with search entries
         */
        private TextReplacer(String[] search, String[] replaceWith) {
            // When either array is null or the lengths differ, both fields keep their empty
            // defaults, so no replacement happens at all rather than a partial one.
            if (search != null && replaceWith != null && search.length == replaceWith.length) {
                this.searchStrings = search;
                this.replacementStrings = replaceWith;
            }
        }

        /**
         * Returns the singleton instance or creates one from arrays.
         *
         * @param search search strings to replace
         * @param replaceWith replacement strings aligned with search entries
         * @return shared TextReplacer instance
         */
        static TextReplacer getOrCreate(String[] search, String[] replaceWith) {
            // Only the first call uses its arguments; later calls return the existing instance and
            // ignore the arrays they pass.
            if (instance == null) {
                instance = new TextReplacer(search, replaceWith);
            }
            return instance;
        }

        /**
         * Applies replacement strings to a source string.
         *
         * @param source original string
         * @return string with replacements applied
         */
        public String applyReplacements(String source) {
            // Pairs are applied in array order and each works on the output of the one before, so
            // earlier replacements can feed later ones: with search {"a","b"} and replacements
            // {"b","c"}, "ab" becomes "bb" and then "cc". With empty arrays the source is returned
            // as it is.
            String result = source;
            final int count = this.searchStrings.length;
            for (int i = 0; i < count; ++i) {
                // String.replace substitutes every literal occurrence of the search text, not a
                // pattern match.
                result = result.replace(this.searchStrings[i], this.replacementStrings[i]);
            }
            return result;
        }

        /**
         * @return the shared instance, or null when unavailable
         */
        public static TextReplacer getInstance() {
            return instance;
        }
    }

    /**
     * The assets, metrics and configuration go to the base class, but the overrides read from
     * delegate instead; the replacer may be null.
     */
    public LocalizedResources(AssetManager assets, DisplayMetrics metrics, Configuration config, TextReplacer replacer) {
        super(assets, metrics, config);
        this.replacer = replacer;
    }

    /**
     * Retrieves text from the delegate and applies replacements when available.
     */
    @Override
    public CharSequence getText(int id) {
        // toString flattens the delegate's text to a plain String, so any styling spans are
        // dropped even when no replacer is set.
        String text = this.delegate.getText(id).toString();
        if (replacer != null) {
            text = replacer.applyReplacements(text);
        }
        return text;
    }

    /**
     * Loads layout XML, falling back to a helper layout when missing.
     */
    @Override
    public XmlResourceParser getLayout(int id) {
        // Tries the requested layout first; only a NotFoundException triggers the fallback, and
        // any other exception propagates to the caller.
        XmlResourceParser layout = null;
        NotFoundException failure = null;
        try {
            layout = this.delegate.getLayout(id);
        } catch (NotFoundException e) {
            failure = e;
            // If the fallback layout is also missing, its own NotFoundException escapes from here
            // instead of the original one.
            layout = this.delegate.getLayout(AppResources.Layouts.fallback);
        }
        // When the fallback lookup returns null, the original NotFoundException is rethrown so the
        // caller still learns which id was missing.
        if (layout == null) {
            throw failure;
        }
        return layout;
    }

    /**
     * From here on the overrides forward to delegate without changes; in particular
     * getQuantityString, getQuantityText, getStringArray and getTextArray return delegate text
     * with no replacement applied.
     */
    @Override
    public XmlResourceParser getAnimation(int id) {
        return this.delegate.getAnimation(id);
    }

    @Override
    public boolean getBoolean(int id) {
        return this.delegate.getBoolean(id);
    }

    @Override
    public int getColor(int id) {
        return this.delegate.getColor(id);
    }

    @Override
    public int getColor(int id, Theme theme) {
        return this.delegate.getColor(id, theme);
    }

    @Override
    public ColorStateList getColorStateList(int id, Theme theme) {
        return this.delegate.getColorStateList(id, theme);
    }

    @Override
    public ColorStateList getColorStateList(int id) {
        return this.delegate.getColorStateList(id);
    }

    @Override
    public Configuration getConfiguration() {
        // Configuration and display metrics are reported from the delegate, not from the values
        // passed to this object's constructor.
        return this.delegate.getConfiguration();
    }

    @Override
    public float getDimension(int id) {
        return this.delegate.getDimension(id);
    }

    @Override
    public int getDimensionPixelOffset(int id) {
        return this.delegate.getDimensionPixelOffset(id);
    }

    @Override
    public int getDimensionPixelSize(int id) {
        return this.delegate.getDimensionPixelSize(id);
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        return this.delegate.getDisplayMetrics();
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) {
        return this.delegate.getDrawable(id, theme);
    }

    @Override
    public Drawable getDrawable(int id) {
        return this.delegate.getDrawable(id);
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density) {
        return this.delegate.getDrawableForDensity(id, density);
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density, Theme theme) {
        return this.delegate.getDrawableForDensity(id, density, theme);
    }

    @Override
    public float getFloat(int id) {
        return this.delegate.getFloat(id);
    }

    @Override
    public Typeface getFont(int id) {
        return this.delegate.getFont(id);
    }

    @Override
    public float getFraction(int id, int base, int pbase) {
        return this.delegate.getFraction(id, base, pbase);
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        return this.delegate.getIdentifier(name, defType, defPackage);
    }

    @Override
    public int[] getIntArray(int id) {
        return this.delegate.getIntArray(id);
    }

    @Override
    public int getInteger(int id) {
        return this.delegate.getInteger(id);
    }

    @Override
    public Movie getMovie(int id) {
        return this.delegate.getMovie(id);
    }

    @Override
    public String getQuantityString(int id, int quantity) {
        return this.delegate.getQuantityString(id, quantity);
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) {
        return this.delegate.getQuantityString(id, quantity, formatArgs);
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) {
        return this.delegate.getQuantityText(id, quantity);
    }

    @Override
    public String getResourceEntryName(int id) {
        return this.delegate.getResourceEntryName(id);
    }

    @Override
    public String getResourceName(int id) {
        return this.delegate.getResourceName(id);
    }

    @Override
    public String getResourcePackageName(int id) {
        return this.delegate.getResourcePackageName(id);
    }

    @Override
    public String getResourceTypeName(int id) {
        return this.delegate.getResourceTypeName(id);
    }

    @Override
    public String[] getStringArray(int id) {
        return this.delegate.getStringArray(id);
    }

    @Override
    public CharSequence[] getTextArray(int id) {
        return this.delegate.getTextArray(id);
    }

    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs) {
        this.delegate.getValue(name, outValue, resolveRefs);
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) {
        this.delegate.getValue(id, outValue, resolveRefs);
    }

    @Override
    public void getValueForDensity(int id, int density, TypedValue outValue, boolean resolveRefs) {
        this.delegate.getValueForDensity(id, density, outValue, resolveRefs);
    }

    @Override
    public XmlResourceParser getXml(int id) {
        return this.delegate.getXml(id);
    }

    @Override
    public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
        return this.delegate.obtainAttributes(set, attrs);
    }

    @Override
    public TypedArray obtainTypedArray(int id) {
        return this.delegate.obtainTypedArray(id);
    }

    @Override
    public InputStream openRawResource(int id, TypedValue value) {
        return this.delegate.openRawResource(id, value);
    }

    @Override
    public InputStream openRawResource(int id) {
        return this.delegate.openRawResource(id);
    }

    @Override
    public AssetFileDescriptor openRawResourceFd(int id) {
        return this.delegate.openRawResourceFd(id);
    }

    @Override
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
        // Only the delegate receives the new configuration and metrics; super.updateConfiguration
        // is not called.
        this.delegate.updateConfiguration(config, metrics);
    }

    /**
     * Package-private; installs the object every override reads from and can be called again to
     * switch sources.
     */
    void setDelegate(Resources delegate) {
        this.delegate = delegate;
    }
}
