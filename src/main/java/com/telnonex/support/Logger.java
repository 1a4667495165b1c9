/*
 * Provides per-class loggers that drop messages below a threshold, format what is left and pass it
 * to LogManager. Each logger's threshold comes from an ordered table of regex filters matched
 * against its key; the last matching filter wins. A key=value config file can add or override
 * filters at run time, after which every cached logger recomputes its threshold. The filter table,
 * the logger cache and reloads all share the Logger.class lock, and a file watch reloads the
 * config whenever it changes.
 */
package com.telnonex.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.SneakyThrows;

public class Logger {

    /**
     * The public set of severity levels for logging.
     */
    public static enum LogLevel {
        /**
         * Priorities are compared numerically; VERBOSE and MATLAB share 13, so either lets every
         * message through.
         */
        LOG_LEVEL_VERBOSE(13, LogSeverity.PLAIN, "VERBOSE"),
        LOG_LEVEL_MATLAB(13, LogSeverity.MATLAB, "MATLAB"),
        LOG_LEVEL_DEBUG(14, LogSeverity.DEBUG, "DEBUG"),
        LOG_LEVEL_INFO(15, LogSeverity.INFO, "INFO"),
        LOG_LEVEL_WARNING(16, LogSeverity.WARNING, "WARN"),
        LOG_LEVEL_ERROR(17, LogSeverity.ERROR, "ERROR"),
        LOG_LEVEL_PLAIN(18, LogSeverity.PLAIN, "PLAIN"),
        /**
         * At 100 it is above every priority a message is logged at, so a logger or global level of
         * NONE drops everything.
         */
        LOG_LEVEL_NONE(100, LogSeverity.PLAIN, "NONE");

        private final int numericLevel;
        private final LogSeverity severity;
        private final String label;

        /**
         * The label is also what appears in the list of valid levels in the config parse error,
         * e.g. "[VERBOSE, MATLAB, DEBUG, ...]".
         */
        public String toString() {
            return label.toString();
        }

        LogLevel(int numericLevel, LogSeverity severity, String label) {
            this.numericLevel = numericLevel;
            this.severity = severity;
            this.label = label;
        }

        /**
         * Parses the given string label (ignoring case) and returns the matching {@link LogLevel} level.
         *
         * @param label the label to parse
         * @return the matching level
         * @throws IllegalArgumentException if no matching label is found
         */
        public static LogLevel fromLabel(String label) {
            for (LogLevel level : values()) {
                // Matches the label, not the constant name, so a config file must say "WARN"
                // rather than "WARNING"; a null label throws NullPointerException.
                if (label.equalsIgnoreCase(level.label)) {
                    return level;
                }
            }
            // The message is the unmatched label; loadConfigStream catches this to report an
            // unknown level.
            throw new IllegalArgumentException(label);
        }

        public int getPriority() {
            return this.numericLevel;
        }
    }

    /**
     * The name is passed on as the log file name, which FileLogWriter resolves inside the app
     * files directory.
     */
    public static void printRaw(String name) {
        LogManager.writeRaw(name);
    }

    private static final StringBuilder formatBuffer = new StringBuilder();
    /**
     * Static and synchronized because all callers share one builder; it is emptied before and
     * after use so it never keeps the last message.
     */
    private static synchronized String formatMessage(String msg, Throwable t) {
        final StringBuilder builder = formatBuffer;
        builder.setLength(0);
        builder.append(msg);
        if (t != null) {
            builder.append(stackTraceToString(t));
        }

        String formatted = builder.toString();
        builder.setLength(0);

        return formatted;
    }

    private static String stackTraceToString(Throwable t) {
        if (t == null) {
            return "";
        }

        StringWriter swriter = new StringWriter();
        PrintWriter pwriter = new PrintWriter(swriter);
        t.printStackTrace(pwriter);

        // The leading newline puts the trace on its own lines after the message text.
        final String stackTrace = "\n" + swriter.toString();
        return stackTrace;
    }

    /** Message severities, each with a display color and a short code. */
    public static enum LogSeverity {
        /**
         * Each carries an ARGB color and a one-letter code; the code, via toString, is what
         * FileLogWriter writes into each record.
         */
        ERROR(0xFF7F0000, "E"),
        WARNING(0xFFC0C000, "W"),
        INFO(0xFF00007F, "I"),
        DEBUG(0xFF007FC0, "D"),
        MATLAB(0xFF000000, "M"),
        PLAIN(0xFFFFFFFF, "P");

        private final int colorValue;
        private final String shortCode;

        public String toString() {
            return shortCode;
        }

        LogSeverity(int color, String shortCode) {
            this.colorValue = color;
            this.shortCode = shortCode;
        }
    }

    /**
     * Starts at VERBOSE and is only replaced when some filter matches this logger's key.
     */
    private LogLevel level = LogLevel.LOG_LEVEL_VERBOSE;

    /**
     * Checked together with each logger's own level; a message must reach both to be written.
     */
    private static LogLevel globalLevel = LogLevel.LOG_LEVEL_VERBOSE;
    /**
     * Keyed by the logger key, not the tag; read and written only under the Logger.class lock.
     */
    private static final Map<String, Logger> loggers = new HashMap<>();

    // The map of filters by class; each entry contains the compiled pattern followed by the loglevel to apply for matches
    private static final LinkedHashMap<String, Object[]> filters = new LinkedHashMap<>();
    static {
        // default filter levels
        addFilter(filters, "com\\.telnonex", LogLevel.LOG_LEVEL_INFO);

        // Listed after the general com.telnonex entry, so these override it for matching names.
        addFilter(filters, "com\\.telnonex\\.core", LogLevel.LOG_LEVEL_WARNING);
        addFilter(filters, "com\\.telnonex\\.motionlib", LogLevel.LOG_LEVEL_WARNING);

        addFilter(filters, "com\\.telnonex\\.activitystorage\\.db", LogLevel.LOG_LEVEL_WARNING);
        addFilter(filters, "com\\.telnonex\\.location", LogLevel.LOG_LEVEL_INFO);
        addFilter(filters, "com\\.telnonex\\.applications\\.mxaeservice\\.ipc", LogLevel.LOG_LEVEL_WARNING);

        // These DEBUG entries come after the INFO entry for all com.telnonex names, so they lower
        // the threshold for the listed packages.
        addFilter(filters, "com\\.telnonex\\.synchromesh", LogLevel.LOG_LEVEL_DEBUG);
        addFilter(filters, "com\\.telnonex\\.bandito", LogLevel.LOG_LEVEL_DEBUG);
        addFilter(filters, "com\\.telnonex\\.activeband", LogLevel.LOG_LEVEL_DEBUG);
        addFilter(filters, "com\\.telnonex\\.bandwireless", LogLevel.LOG_LEVEL_DEBUG);
        addFilter(filters, "com\\.telnonex\\.hareband", LogLevel.LOG_LEVEL_DEBUG);
        addFilter(filters, "com\\.telnonex\\.hsos", LogLevel.LOG_LEVEL_DEBUG);
        // The trailing "\\.*" allows zero or more dots, so with find() any name containing
        // "com.telnonex.types.band" matches.
        addFilter(filters, "com\\.fullpower\\.types\\.band\\.*", LogLevel.LOG_LEVEL_DEBUG);
    }

    /**
     * Handle of the single active config-file watch, replaced on every successful load.
     */
    private static Object watchHandle = null;

    private final String className;

    /**
     * The tag written with every log record of this logger.
     */
    private final String displayTag;

    /**
     * The threshold is computed from the current filters as soon as the logger exists.
     */
    private Logger(String className, String tag) {
        this.className = className;
        this.displayTag = tag;
        updateLevel();
    }

    /**
     * A later call with the same key returns the cached logger and ignores the tag passed in.
     */
    private static synchronized Logger getOrCreate(String loggerKey, String tag) {
        Logger inst = loggers.get(loggerKey);
        if (inst == null) {
            inst = new Logger(loggerKey, tag);
            loggers.put(loggerKey, inst);
        }
        return inst;
    }

    /**
     * For com.telnonex.core.Foo the key is the full name and the tag is "Foo"; the core filter
     * then sets WARNING.
     */
    public static Logger forClass(Class<?> clazz) {
        return getOrCreate(clazz.getName(), identity(clazz.getSimpleName()));
    }

    public static Logger forClassWithTag(Class<?> clazz, String tag) {
        // For ManagedExecutor with tag "FullpowerExecutor" the key is
        // "com.telnonex.support.ManagedExecutor:FullpowerExecutor" and the tag
        // "FullpowerExecutor:ManagedExecutor"; filters see the whole key, suffix included.
        return getOrCreate(clazz.getName() + ":" + tag, tag + ":" + identity(clazz.getSimpleName()));
    }

    private void updateLevel() {

        LogLevel computed = null;

        // the last filter whose pattern matches this logger's name wins
        for (Map.Entry<String, Object[]> entry : filters.entrySet()) {

            Pattern p = (Pattern)entry.getValue()[0];
            LogLevel levelToApply = (LogLevel)entry.getValue()[1];
            // find() is unanchored, so a pattern matches anywhere in the key;
            // com.telnonex.core.Foo matches the INFO entry and then the later WARNING entry,
            // ending at WARNING.
            Matcher m = p.matcher(className);
            if (m.find()) {
                m.group();
                computed = levelToApply;
            }
        }

        // With no matching filter the previous level is kept rather than reset to VERBOSE.
        if (computed != null && computed != level) {
            level = computed;
        }
    }

    /**
     * Returns false if the file cannot be opened or fails to parse, leaving filters and the
     * existing watch untouched.
     */
    public static boolean loadConfigFile(final File file) {
        // first off, load the file
        InputStream input = null;
        try {
            input = new FileInputStream(file);
        } catch (Exception e) {
            System.err.println("Failed to find " + file + " on file system.");
            return false;
        }

        try {
            // parse the filter set and compile the patterns
            loadConfigStream(input);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try { input.close(); } catch (Exception e) { /* do nothing */ }
        }

        // replace any existing watch
        if (watchHandle != null) {
            // Only one watch is kept; a successful load always replaces it.
            AppContext.stopWatching(watchHandle);
            watchHandle = null;
        }
        if (file != null) {
            try {

                // now start watching for changes
                watchHandle = AppContext.watchDirectory(file.getCanonicalPath(), new AppContext.Listener() {
                    @Override
                    public void onChange() {
                        Logger.loadConfigFile(file);
                    }
                });
            } catch (Exception e) {
                // some problem initiating the file monitor, write stack trace
                e.printStackTrace();
            }
        }
        // True means the filters were applied, even if starting the watch failed.
        return true;
    }

    /**
     * Lets the IOException below escape without a throws clause.
     */
    @SneakyThrows
    public static void loadConfigStream(InputStream input) {
        // read the file into the temporary map w/compiled patterns
        final BufferedReader br = new BufferedReader(new InputStreamReader(input));
        final LinkedHashMap<String, Object[]> filterUpdates = new LinkedHashMap<>();
        try {
            int lineno = 0;
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                ++lineno;
                line = line.trim();

                // skip blank and commented lines
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }

                // split on the first =
                int index = line.indexOf('=');
                // Rejects lines with no '=' (-1) and lines with an empty key (0).
                if (index < 1) {
                    throw new Exception("Error on line " + lineno + ", not of form <key>=<value>");
                }

                final String patternString = line.substring(0, index).trim();
                // The value is not trimmed, so "a.b = INFO" yields " INFO" and fails as an unknown
                // level.
                final String levelString = line.substring(index + 1);
                try {
                    // we store the compiled pattern and the desired log level with the pattern string key
                    addFilter(filterUpdates,
                            patternString.replace(".", "\\.").replace("*", ".*"),
                            LogLevel.fromLabel(levelString));
                } catch (PatternSyntaxException pse) {
                    throw new Exception("Error on line " + lineno + ", invalid pattern '" + patternString + "'");
                } catch (IllegalArgumentException iae) {
                    throw new Exception("Error on line " + lineno + ", unknown log level '" + levelString + "' must be one of: " + Arrays.asList(LogLevel.values()));
                } catch (Exception e) {
                    throw new Exception("Error on line " + lineno + ": " + e.getClass().getSimpleName() + " " + e.getMessage());
                }
            }
        } catch (IOException ioe) {
            // Read errors pass through unchanged; parse errors are wrapped, and either way nothing
            // parsed so far reaches the live filters.
            throw ioe;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage(), e);
        } finally {
            br.close();
        }

        // now that the file has been successfully parsed, replace the entries with the same keys
        // with the parsed set and reevaluate loggers.
        synchronized (Logger.class) {
            // Removing before putAll moves every reloaded key to the end of the ordered map, so it
            // outranks built-in entries; e.g. "com.telnonex=DEBUG" then beats the core WARNING
            // entry. Keys the file does not mention stay as they were.
            for (String key : filterUpdates.keySet())
                filters.remove(key);
            filters.putAll(filterUpdates);

            // Existing loggers are recomputed; only those matched by some filter change level.
            for (String loggerKey : loggers.keySet()) {
                Logger logger = loggers.get(loggerKey);
                logger.updateLevel();
            }
        }
    }

    /**
     * Compiling happens before put, so an invalid pattern throws and is never stored.
     */
    private static void addFilter(Map<String, Object[]> filters, String patternString, LogLevel level) {
        filters.put(patternString, new Object[] {
                Pattern.compile(patternString), level });
    }

    /**
     * Example: a logger at WARNING (16) drops info (15) and writes error (17). Formatting happens
     * only after the check, so dropped messages cost nothing to format.
     */
    private final void logInternal(LogLevel msgLevel, LogSeverity severity, String msg, Object... objects) {
        if (msgLevel.getPriority() >= level.getPriority() && msgLevel.getPriority() >= globalLevel.getPriority()) {
            try {
                if (objects != null && objects.length > 0) {
                    // A lone Throwable argument appends its stack trace instead of going through
                    // String.format.
                    if (objects.length == 1 && objects[0] instanceof Throwable) {
                        msg = formatMessage(msg, (Throwable) objects[0]);
                    } else {
                        msg = String.format(msg, objects);
                    }
                }
            }
            catch (Exception e) {
                // couldn't format the string
                System.err.println("Formatting exception on msg: " + msg + "\n   " + e.getMessage());
                // On a format failure the raw, unformatted message is still logged.
                e.printStackTrace();
            }

            LogManager.writeLog(this.displayTag, msg, severity);
        }
    }

    public void debug(String msg, Object... data) {
        logInternal(LogLevel.LOG_LEVEL_DEBUG, LogSeverity.DEBUG, msg, data);
    }

    public void info(String msg, Object... data) {
        logInternal(LogLevel.LOG_LEVEL_INFO, LogSeverity.INFO, msg, data);
    }

    public void error(String msg, Object... data) {
        logInternal(LogLevel.LOG_LEVEL_ERROR, LogSeverity.ERROR, msg, data);
    }

    /**
     * Takes effect for every logger at once; LOG_LEVEL_NONE silences all of them.
     */
    public static void setGlobalLevel(LogLevel level) {
        Logger.globalLevel = level;
    }

    private static String identity(String s) {
        return s;
    }
}
