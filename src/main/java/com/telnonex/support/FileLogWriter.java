package com.telnonex.support;

import com.telnonex.support.Logger.LogSeverity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log records to a file through a FileChannel.  All writes happen on a separate
 * thread than where the application calls log.  The calls are first enqueued on the worker
 * queue and then written in order.
 */
public class FileLogWriter extends QueueWorker {

    /**
     * Instruction codes, stored as the first element of every Object[] passed to processBatch.
     */
    private static final int CLOSE = 0;
    private static final int LOG = 1;
    private static final int XOR_ENCODING = 2;
    private static final int FILE_NAME = 3;

    private FileChannel fileChannel = null;
    private File logFile;
    private boolean xorEncoding = false;

    /**
     * Date format for log records, US locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS", Locale.US);

    private final boolean ready = true;

    // always do writes in utf-8
    private final String charset = "UTF-8";
    private final byte newline = 0x0A;

    // xor bytes used to hide log data (placeholder value)
    private final byte[] xorKey = new byte[]{0x00, 0x00, 0x00, 0x00};
    private final byte padByte = 0x20;

    /**
     * Threshold in bytes, 100,000,000. It is checked before each write, so a file can exceed it by
     * one record.
     */
    private final long maxFileSize = 100000000;  // 100MB
    private final int maxBackups = 5;
    private long fileLength = 0;
    private long recordCount = 0;

    private final StringBuilder lineBuilder;

    /**
     * Enqueues an instruction to close the writer.
     */
    public void close() {
        enqueue(new Object[]{CLOSE});
    }

    /**
     * Enqueues an instruction to set the current file name to write to for the log.
     *
     * @param name  the name of the file to write to
     */
    public void setFileName(String name) {
        enqueue(new Object[]{FILE_NAME, name});
    }

    /**
     * Enqueues an instruction to log the given message.
     *
     * @param tag       the tag part of the message
     * @param message   the message part of the message
     * @param severity  the logging severity at which to log
     */
    public void log(String tag, String message, LogSeverity severity) {
        enqueue(new Object[]{LOG, tag, message, severity});
    }

    @Override
    protected void processBatch(Object data, int count) {
        try {
            // process an incoming instruction
            Object [] args = (Object[]) data;
            // An unknown code does nothing. Any failure, such as a bad cast or I/O, is printed and
            // dropped so the worker keeps running.
            switch((Integer)args[0]) {
                case CLOSE: {
                    closeChannel();
                    break;
                }

                case LOG: {
                    writeRecord((String)args[1], (String)args[2], (LogSeverity)args[3]);
                    break;
                }

                case XOR_ENCODING: {
                    xorEncoding = (Boolean) args[1];
                    break;
                }

                case FILE_NAME: {
                    applyFileName((String)args[1]);
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    FileLogWriter() {
        super(false, 10, null);

        // MIN_PRIORITY is 1, so this is 4, one below the normal priority of 5.
        this.setPriority(Thread.MIN_PRIORITY + 3);

        this.lineBuilder = new StringBuilder();
    }

    private File getLogDirectory() {
        return AppContext.getFilesDir();
    }

    private void applyFileName(String name) {
        // The error goes through writeRecord, so it is written only if a file is already set, and
        // that file stays current.
        if (name == null || name.length() == 0) {
            writeRecord("LogRendererCT", "setLogFileName got null or empty name", LogSeverity.ERROR);
            return;
        }

        // a close must happen before incoming writes get applied to the new file
        if (this.fileChannel != null) {
            closeChannel();
        }
        // No file is opened here; writeBuffer opens it lazily on the next record.
        this.logFile = new File(getLogDirectory(), name);
    }

    private void writeRecord(String tag, String msg, LogSeverity severity) {
        // Records arriving before any file name has been set are dropped.
        if (logFile == null) {
            return;
        }

        // Formatting runs on the writer thread, so the id written is this worker's thread, not the
        // caller's. The line has the form "<date> <thread id> <severity code>: <tag>-<msg>\n".
        lineBuilder.append(dateFormat.format(new Date())).append(" ").
                append(Long.toString(Thread.currentThread().getId())).append(" ").
                append(severity.toString()).append(": ").
                append(tag).append("-").append(msg).append("\n");
        // lineBuilder is shared; it is used only from processBatch on this worker and is emptied
        // after each record.
        String record = lineBuilder.toString();

        // now shove it all into the buffer
        lineBuilder.setLength(0);

        // now add the bytes to the writer
        ByteBuffer newBytes = null;
        if (xorEncoding) {
            newBytes = encodeXor(record);
        } else {
            try {
                newBytes = ByteBuffer.wrap(record.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // nope, won't happen
            }
        }

        if (newBytes != null) {
            writeBuffer(newBytes);
        }
    }

    private ByteBuffer encodeXor(String
                                         record) {
        ByteBuffer newBytes = null;

        try {
            byte[] recordBytes = record.getBytes("UTF-8");

            int byteBufferSize = recordBytes.length;
            // Rounds up to a multiple of 4. For example, 10 bytes becomes 4 - 2 + 10 = 12, and 12
            // stays 12.
            if ((byteBufferSize & 0x3) != 0) {
                byteBufferSize = 4 - (byteBufferSize & 0x3) + recordBytes.length;;
            }

            // xor encoded output is a multiple of 4 bytes
            byte [] xorBytes = (byteBufferSize == recordBytes.length) ? Arrays.copyOf(recordBytes, recordBytes.length) : null;
            if (xorBytes == null) {
                // The record is never empty because writeRecord always ends it with a newline. The
                // padding goes before that newline, so 10 bytes become 9 content bytes, 2 spaces
                // and the newline.
                boolean hasNewline = recordBytes[recordBytes.length - 1] == newline ? true : false;

                xorBytes = Arrays.copyOf(recordBytes, byteBufferSize);

                // pad with spaces
                int count = hasNewline == true ? recordBytes.length - 1 : recordBytes.length;
                for (int i = count; i < xorBytes.length; ++i) {
                    xorBytes[i] = padByte;
                }

                // always keep the newline at the very end
                if (hasNewline) {
                    xorBytes[xorBytes.length - 1] = newline;
                }
            }

            // do the common xor construction
            for (int i = 0, j = 0; i < xorBytes.length; ++i, j = (j + 1) % 4) {
                // The key position restarts at 0 for each record, so every record is encoded
                // independently.
                xorBytes[i] = (byte)(xorBytes[i] ^ xorKey[j]);
            }

            newBytes = ByteBuffer.wrap(xorBytes);
        }
        catch (Exception e) {
            // nope, won't happen
        }

        return newBytes;
    }

    private void writeBuffer(ByteBuffer newBytes) {
        // first check to see if we are over file size max
        rotateIfNeeded();

        try {
            // open the file for writing in append mode
            if (fileChannel == null || !logFile.exists()) {

                if (!logFile.exists()) {
                    if (!logFile.createNewFile()) {
                        throw new IOException("Can't create file" + logFile);
                    }

                    // reset the counters for the new file
                    fileLength = 0;
                    recordCount = 0;
                }

                // Append mode keeps the existing contents of a file that is reused by name.
                fileChannel = new FileOutputStream(logFile, true).getChannel();
            }

            // only things that would happen here is no file to write to
            if (fileChannel == null ||newBytes == null) {
                return;
            }

            fileChannel.write(newBytes);
            // Every record is forced to storage before the next one, at the cost of one sync per
            // line.
            fileChannel.force(true);

            ++recordCount;
        }
        catch (Exception e) {
            // A failed write loses that record silently.
            return;
        }
    }

    private void pruneOldFiles() {
        File dir = new File(AppContext.getFilesDir().getAbsolutePath());

        // now get all the log files, and let's delete the ones that exceed the max
        String name = logFile.getName();
        // Rotated copies are named "<base><millis>.log", where base is the name without a trailing
        // ".log": "app.log" gives "app". Only files of that form are candidates for pruning.
        final String baseName = name.endsWith(".log") ? name.substring(0, name.length() - 4) : name;

        File files[] = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (!filename.startsWith(baseName) || !filename.endsWith(".log")
                        || filename.length() <= baseName.length() + 4) {
                    return false;
                }
                return filename.substring(baseName.length(), filename.length() - 4).matches("\\d+");
            }
        });

        if (files == null) {
            return;
        }

        // now sort by date, newest first
        Arrays.sort(files, Comparator.<File>comparingLong(File::lastModified).reversed());

        // now delete all old remaining files past the limit
        for (int i = 0; i < files.length; ++i) {
            // Indices 0 through maxBackups are kept, so the 6 newest matching files survive.
            if (i > maxBackups) {
                files[i].delete();
            }
        }
    }

    private void closeChannel() {
        if (fileChannel != null) {
            try {
                fileChannel.force(true);
                fileChannel.close();
            } catch (IOException e) {

            } finally {
                // Cleared even if force or close throws, so the next write reopens the file.
                fileChannel = null;
            }
        }
    }

    private void rotateIfNeeded() {
        // once the file reaches the maximum size, close it and rename it aside
        final String fname = logFile.getAbsolutePath();

        // first check for the file length
        if (logFile.length() < maxFileSize) {
            return;
        }

        // force an ensure closing of the file
        closeChannel();

        // "app.log" becomes "app<millis>.log". A name not ending in ".log" gets "<millis>.log"
        // appended.
        String rotatedName = fname.endsWith(".log") ? fname.substring(0, fname.length() - 4) : fname;
        rotatedName += System.currentTimeMillis() + ".log";

        File rotatedFile = new File(rotatedName);
        // If the rename fails, the channel is still closed; the next write reopens and appends to
        // the same file, and rotation is retried.
        if (logFile.renameTo(rotatedFile)) {
            // if we're successfully able to move the current file
            // then we must do DELETE pruning of old files
            pruneOldFiles();
        }
    }
}
