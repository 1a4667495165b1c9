/*
 * Sends every static logging call to one FileLogWriter owned by a private singleton. writeRaw
 * names the log file, writeLog queues a record, and the uncaught-exception callback queues a close
 * of that writer.
 */
package com.telnonex.support;

public class LogManager implements Thread.UncaughtExceptionHandler {

    private static final LogManager INSTANCE = new LogManager();

    private final FileLogWriter writer = new FileLogWriter();

    private static final StringBuilder messageBuilder = new StringBuilder();

    private static final StringBuilder detailBuilder = new StringBuilder();

    private LogManager() { }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            writer.close();
        } catch (Throwable die) {
            // ignore
        }
    }

    public static void writeRaw(String name) {
        INSTANCE.writer.setFileName(name);
    }

    /**
     * Synchronized on the class, so concurrent callers hand records to the writer one at a time.
     */
    public static synchronized void writeLog(String tag, String msg, Logger.LogSeverity severity) {
        INSTANCE.writer.log(tag, msg, severity);
    }
}
