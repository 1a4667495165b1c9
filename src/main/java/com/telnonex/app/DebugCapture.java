/*
 * Writes a set of debug records into an FPRecords folder on external storage when a capture is
 * triggered: a logcat dump, a PNG of the activity's content view, an optional typed note, copies
 * of extra files and a version text block, all sharing one base file name. A capture begins at
 * startCapture, called directly or through the key combinations in handleVolumeKey. startCapture
 * checks storage, picks the base name and calls captureAll, which resets the shared status and
 * then runs each enabled writer, several of them on their own background threads. Each writer
 * reports progress through setStatus, which packs a 4-bit state per capture into the static
 * statusBits and reposts a summary toast through the handler. The note dialog carries the base
 * name until the user presses OK, and saveState and restoreState keep that name when the activity
 * is recreated.
 */
package com.telnonex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Create a file containing system debugging information, logcat output and/or
 * a screen shot.
 *
 * Usage:
 *
 * 1. In your debugging UI, use {@link #create(Activity)} to create an instance
 * of this class.
 *
 * 2. In your activity, override {@link Activity#onSaveInstanceState(Bundle)}
 * and {@link Activity#onRestoreInstanceState(Bundle)}, and forward to
 * {@link #saveState(Bundle)} and {@link #restoreState(Bundle)}
 *
 * 3. In your activity, override {@link Activity#onKeyDown(int, KeyEvent)} and
 * forward to {@link #handleVolumeKey(int, KeyEvent)}
 */
public class DebugCapture {

    /**
     * Paths copied by copyExtraFiles. While this is null nothing is copied, even when extra files
     * are enabled.
     */
    private String[] extraFiles;
    /**
     * Base name set by setFileName. While it is null, resolveFileName uses a fresh timestamp
     * instead.
     */
    private String customFileName;
    /**
     * Header that writeTextFile puts before every note and version file. It is filled by
     * setVersionInfo, or by startCapture from readVersionInfo while it is still null.
     */
    private String versionInfo;
    /**
     * Time in ms of the last volume-down press that has not yet been paired with an up press. It
     * is set back to 0 once a pair fires.
     */
    private long lastVolumeDownTime = 0;
    private long lastVolumeUpTime = 0;

    /**
     * Order matches the status nibbles: label ii reads bits ii*4 to ii*4+3, so "Scrn" pairs with
     * captureType_Screenshot at offset 4.
     */
    private static final String[] captureLabels = new String[] {
            "Logs", "Scrn", "Note", "Vers", "Xtra"
    };

    /**
     * Static, so every instance shares one toast and one status word. beginStatus replaces the
     * toast at the start of each capture.
     */
    private static Toast statusToast;
    /**
     * Five 4-bit fields, one per capture type. A field holding 0 is left out of the toast.
     * setStatus writes it under the class lock.
     */
    private static int statusBits;

    private final SimpleDateFormat dateFormat;
    private final Context context;
    /**
     * getRecordsPath reassigns this on every capture.
     */
    private File externalStorage;
    /**
     * Built once from the storage root. isStorageReady creates the folder when it is missing.
     */
    private File recordsDir;
    /**
     * A Handler made with no arguments is bound to the constructing thread's looper, so the toast
     * runnables run on that thread.
     */
    private final Handler handler;

    /**
     * Note dialog shown after a capture. It keeps the capture's base name so the note file lands
     * beside the other records.
     */
    private class CaptureDialog extends Dialog implements View.OnClickListener {

        /**
         * Base name of the capture. It survives recreation under the bundle key "filename".
         */
        private String fileName;

        CaptureDialog(Context context) {
            super(context);
            setTitle("Debug capture");
        }

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);

            // The layout must hold views with the okButton and fileNameInput ids, which are looked
            // up here and in onClick.
            setContentView(AppResources.LayoutIds.debugDialog);

            Button okButton = (Button)findViewById(AppResources.ViewIds.okButton);
            okButton.setOnClickListener(this);
        }

        @Override
        public Bundle onSaveInstanceState() {
            // Adds the file name to the dialog's own saved state so that restoreState can rebuild
            // it.
            Bundle bundle = super.onSaveInstanceState();
            bundle.putString("filename", fileName);
            return bundle;
        }

        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
            fileName = savedInstanceState.getString("filename");
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.ViewIds.okButton) {
                // Clearing the outer reference stops saveState from saving a dialog that has
                // already been answered.
                dismiss();
                dialog = null;
                // The text in this field becomes the note body, not a file name. The file name
                // comes from fileName.
                EditText note = (EditText)findViewById(AppResources.ViewIds.fileNameInput);
                // Skip creating note file if no text entered
                captureNote(note.getText().toString(), fileName);
            }
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    private CaptureDialog dialog = null;
    private boolean logsEnabled = true;
    private boolean screenshotEnabled = true;
    private boolean dialogEnabled = true;
    private boolean extraFilesEnabled = true;
    private boolean versionEnabled = true;

    /**
     * Private, so create is the only entry point, and setMode(1) applies to every instance.
     */
    private DebugCapture(Context context) {
        this.context = context;
        this.externalStorage = Environment.getExternalStorageDirectory();
        this.recordsDir = new File(externalStorage.getPath() + File.separator + "FPRecords");
        // This pattern gives base names that sort by time, with dots rather than colons between
        // the time fields.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
        readVersionInfo();
        this.handler = new Handler();
    }

    /**
     * Mode 1 turns on logs, screenshot, note dialog and extra files, and leaves the version file
     * off.
     */
    public static DebugCapture create(Activity activity) {
        DebugCapture debugCapture = new DebugCapture(activity);
        debugCapture.setMode(1);
        return debugCapture;
    }

    /**
     * Forward from {@link Activity#onSaveInstanceState(Bundle)}.
     */
    public void saveState(Bundle state) {
        // Saves only while a dialog is pending. onClick sets dialog to null, so an answered dialog
        // leaves nothing in the bundle.
        if (dialog != null) {
            Bundle dialogState = dialog.onSaveInstanceState();
            state.putBundle("dialogBundle", dialogState);
        }
    }

    /**
     * Forward from {@link Activity#onRestoreInstanceState(Bundle)}.
     */
    public void restoreState(Bundle state) {
        Bundle dialogState = state.getBundle("dialogBundle");
        // A missing "dialogBundle" key gives null, and then nothing is restored.
        if (dialogState != null) {
            if (dialog == null) {
                // Rebuilds the dialog object only to hold the restored fileName. It is not shown
                // here.
                dialog = new CaptureDialog(context);
            }
            dialog.onRestoreInstanceState(dialogState);
        }
    }

    /**
     * Forward from {@link Activity#onKeyDown(int, KeyEvent)}.
     *
     * Checks for volume up and down keypress events arriving within 100 ms of
     * each other, the camera key, or a long press of the D key.
     *
     * @return true if the given key event triggers a capture
     */
    public boolean handleVolumeKey(int keyCode, KeyEvent event) {
        boolean captureStarted;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                long now = System.currentTimeMillis();
                // Example: an up press at 1000 ms stores lastVolumeUpTime=1000. A down press at
                // 1060 gives 60 < 100, so a capture starts and both times reset to 0, which stops
                // the next single press from pairing again. A down press at 1200 instead gives 200
                // and only records the down time.
                if (now - lastVolumeUpTime < 100) {
                    lastVolumeDownTime = lastVolumeUpTime = 0;
                    captureStarted = true;
                } else {
                    lastVolumeDownTime = now;
                    captureStarted = false;
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                long now = System.currentTimeMillis();
                // The same pairing with the roles swapped: an up press within 100 ms after a down
                // press.
                if (now - lastVolumeDownTime < 100) {
                    lastVolumeDownTime = lastVolumeUpTime = 0;
                    captureStarted = true;
                } else {
                    lastVolumeUpTime = now;
                    captureStarted = false;
                }
                break;
            }
            case KeyEvent.KEYCODE_CAMERA:
                captureStarted = true;
                break;
            case KeyEvent.KEYCODE_D:
                // Only an event flagged as a long press triggers. Ordinary D presses return false,
                // so the activity still handles them.
                captureStarted = event.isLongPress();
                break;
            default:
                captureStarted = false;
                break;
        }
        // The capture starts before this returns. A true result tells the activity the key was
        // consumed.
        if (captureStarted) {
            startCapture();
        }
        return captureStarted;
    }

    /**
     * Start all requested captures with the given file name prefix.
     *
     * @param basePath path of the records directory
     * @param fullFileName base name for the capture files
     */
    void captureAll(String basePath, String fullFileName) {
        // beginStatus runs only here. It resets every status nibble and creates the toast before
        // any setStatus call. isStorageReady creates the records folder before any writer starts.
        beginStatus();
        isStorageReady();
        // Logs is marked Started here, before its thread runs. The other writers set their own
        // Started state.
        if (logsEnabled) {
            setStatus(captureType_Logs, captureStatusStarted);
            captureLogcat(fullFileName);
        }

        if (screenshotEnabled) {
            // The view is drawn on the calling thread. Only the PNG encoding and the file write
            // move to a thread.
            captureScreenshot(fullFileName);
        }

        // Showing the dialog needs an Activity. create always passes one, but the check guards the
        // context type here as well.
        if (dialogEnabled && context instanceof Activity) {
            showDialog(fullFileName);
        }

        if (extraFilesEnabled) {
            // Copies on the calling thread, unlike the threaded writers.
            copyExtraFiles(fullFileName);
        }

        if (versionEnabled) {
            captureVersion(fullFileName);
        }
    }

    /**
     * Change which general options are enabled for a capture.  These options
     * are grouped to reasonable defaults so they can be controlled with
     * minimal fuss.
     *
     * @param mode A mode selector indicating the meaning of the various
     * options.
     */
    void setMode(int mode) {
        // Any other mode value leaves every flag as it was.
        switch (mode) {
            /**
             * Enable all capture options except version capture.
             */
            case 1:
                setLogsEnabled(true);
                setScreenshotEnabled(true);
                setDialogEnabled(true);
                setExtraFilesEnabled(true);
                setVersionEnabled(false);
                break;

            /**
             * Disable screen shot but enable all other options
             */
            case 2:
                setLogsEnabled(true);
                setScreenshotEnabled(false);
                setDialogEnabled(true);
                setExtraFilesEnabled(true);
                setVersionEnabled(true);
                break;

            /**
             * Disable logs, screen shot and note dialog, but enable extra
             * files and version capture
             */
            case 3:
                setLogsEnabled(false);
                setScreenshotEnabled(false);
                setDialogEnabled(false);
                setExtraFilesEnabled(true);
                setVersionEnabled(true);
                break;

            default:
                break;
        }
    }

    private String resolveFileName() {
        // A custom name is reused by every capture, so FileOutputStream replaces files from
        // earlier captures that have the same suffix.
        String baseFileName = customFileName != null ? customFileName : currentTimestamp();
        return baseFileName;
    }

    public void startCapture() {
        // Checks both the mount state and root writability before any writer runs. On failure only
        // this toast appears and the status toast is not started.
        if (externalStorage.canWrite() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (versionInfo == null) {
                // Loaded lazily so note files get the version header. It stays null when the
                // Version class can't be read, and the load is retried on the next capture.
                versionInfo = readVersionInfo();
            }
            String fullFileName = resolveFileName();
            // Besides building the path, getRecordsPath refreshes externalStorage.
            String basePath = getRecordsPath();
            captureAll(basePath, fullFileName);
        } else {
            Toast.makeText(context,
                    "SD card not writeable, capture aborted", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void captureScreenshot(final String fileName) {
        // With a non-Activity context no status is set, so "Scrn" stays Pending in the toast.
        if (context instanceof Activity) {
            setStatus(captureType_Screenshot, captureStatusStarted);
            Rect rect = new Rect();
            Window window = ((Activity)context).getWindow();
            View view = window.findViewById(Window.ID_ANDROID_CONTENT);
            // The bitmap takes the content view's current width and height, so the view must
            // already be laid out.
            Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
            view.draw(new Canvas(screenshot));
            saveScreenshot(screenshot, fileName);
        }
    }

    private void saveScreenshot(final Bitmap screenshot, final String fileName) {
        new Thread() {
            @Override
            public void run() {
                // If storage is not ready, or the write throws, no PNG is written, but the status
                // below still turns to Complete.
                if (isStorageReady()) {
                    String finalName = recordsDir.getPath() + File.separator + fileName+".png";
                    try {
                        OutputStream fout = new BufferedOutputStream(new FileOutputStream(finalName));
                        screenshot.compress(CompressFormat.PNG, 100, fout);
                        fout.flush();
                        fout.close();
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    }
                }
                setStatus(captureType_Screenshot, captureStatusFinished);
            }
        }.start();
    }

    private void captureLogcat(final String fileName) {
        new Thread() {
            @Override
            public void run() {
                String outputName = recordsDir.getPath() + File.separator + fileName+".log.txt";
                try {
                    // -d dumps the current log and exits, -f sends it to outputName, and
                    // threadtime adds time and thread columns. exec returns without waiting, so
                    // Finished means the process has started.
                    Runtime.getRuntime().exec(new String[] {"logcat", "-v", "threadtime", "-d", "-f", outputName});
                } catch (IOException e) {
                    // captureStatusError (0xF) shows as "ERR" in the toast.
                    setStatus(captureType_Logs, captureStatusError);
                    return;
                }
                setStatus(captureType_Logs, captureStatusFinished);
            }
        }.start();
    }

    void captureNote(final String noteText, final String baseFileName) {
        // Falls back to the default records path when recordsDir is null.
        if (recordsDir == null) {
            recordsDir = getRecordsDir();
        }
        new Thread() {
            @Override
            public void run() {
                String outputName = recordsDir.getPath() + File.separator + baseFileName+".note.txt";
                String text = noteText.trim();
                // A blank note skips both Started and the write, but Finished is still set below.
                if (text.length() != 0) {
                    setStatus(captureType_Note, captureStatusStarted);
                    writeTextFile(text, outputName);
                }
                setStatus(captureType_Note, captureStatusFinished);
            }
        }.start();
    }

    private void writeTextFile(String text, String fileName) {
        BufferedWriter out = null;
        try {
            File file = new File(fileName);
            // Writes UTF-8. FileOutputStream replaces any existing file of that name.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
            if (versionInfo != null) {
                out.write(versionInfo);
                out.write("\n");
            }
            out.write(text);
            out.flush();
        } catch (IOException e) {
            // Write errors are dropped. The finally block still closes the writer.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Ignored
                }
            }
        }
    }

    /**
     * Returns true only if storage is mounted, the root is writable, and the records folder exists
     * and is writable after mkdir, which creates one level only. A SecurityException gives false.
     */
    private boolean isStorageReady() {
        boolean checkFlag = false;

        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && externalStorage.canWrite()) {
                if (!recordsDir.exists()) {
                    recordsDir.mkdir();
                }
                if (recordsDir.exists() && recordsDir.canWrite()) {
                    checkFlag = true;
                }
            }
        } catch (SecurityException e) {
        }
        return checkFlag;
    }

    private void showDialog(String fileName) {
        // Each capture replaces the previous dialog reference.
        dialog = new CaptureDialog(this.context);
        dialog.setFileName(fileName);
        dialog.show();
    }

    private void copyExtraFiles(String baseFileName) {
        if (extraFiles != null) {
            setStatus(captureType_ExtraFiles, captureStatusStarted);
            for (int ii = 0; ii < extraFiles.length; ii++) {
                File file = new File(extraFiles[ii]);
                // Example: base name "cap" and extra file "/a/b/app.db" give "cap.app.db" in the
                // records folder.
                String fullFileName = recordsDir.getPath() + File.separator + baseFileName + "." + file.getName();
                copyFile(extraFiles[ii], fullFileName);
            }
            // Set to Finished even when some copies failed, because copyFile swallows its errors.
            setStatus(captureType_ExtraFiles, captureStatusFinished);
        }
    }

    private void captureVersion(final String baseFileName) {
        new Thread() {
            @Override
            public void run() {
                String outputName = recordsDir.getPath() + File.separator + baseFileName+".version.txt";
                String versionText = readVersionInfo();
                // When the Version class can't be read, no version file is written, but Finished
                // is still set.
                if (versionText != null && versionText.length() != 0) {
                    setStatus(captureType_Version, captureStatusStarted);
                    writeTextFile(versionText, outputName);
                }
                setStatus(captureType_Version, captureStatusFinished);
            }
        }.start();
    }

    // Bit offsets of each capture's 4-bit status within statusBits
    private final static int captureType_Logs           = 0x0000;
    private final static int captureType_Screenshot     = 0x0004;
    private final static int captureType_Note           = 0x0008;
    private final static int captureType_Version        = 0x000C;
    private final static int captureType_ExtraFiles     = 0x0010;

    /**
     * Every state fits in one nibble. 0 is not listed and means hidden. Any value other than 1, 2
     * or 3 shows as "ERR".
     */
    private final static int captureStatusPending       = 0x01;
    private final static int captureStatusStarted       = 0x02;
    private final static int captureStatusFinished      = 0x03;
    private final static int captureStatusError         = 0x0F;

    /**
     * A missing input is skipped. Each channel closes in its own try, so a failed close of one
     * still closes the other.
     */
    private void copyFile(String inputFile, String outputFile) {
        File file = new File(inputFile);
        File outfile = new File(outputFile);
        if (file.exists()) {
            FileChannel inChannel = null, outChannel = null;
            try {
                inChannel = new FileInputStream(file).getChannel();
                outChannel = new FileOutputStream(outfile).getChannel();
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            } catch (IOException e) {
            } finally {
                try {
                    if (inChannel != null) inChannel.close();
                } catch (IOException e) {
                }
                try {
                    if (outChannel != null) outChannel.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private String currentTimestamp() {
        Date now = new Date();
        String timestamp = dateFormat.format(now);
        return timestamp;
    }

    private String getRecordsPath() {
        externalStorage = Environment.getExternalStorageDirectory();
        // Same path the constructor uses for recordsDir.
        return externalStorage.getPath() + File.separator + "FPRecords";
    }

    private File getRecordsDir() {
        return new File(getRecordsPath());
    }

    @SuppressWarnings("rawtypes")
    private String readVersionInfo() {
        String versionInfo = null;
        // Reads static String fields from the class <package>.Version. A missing class or field,
        // or a value that is not a String, throws, and the catch then returns null.
        String className = context.getPackageName() + ".Version";
        try {
            Class cl = Class.forName(className);
            String PROJECT_NAME = (String) cl.getDeclaredField("PROJECT_NAME").get(null);
            String MANIFEST_PROJECT = (String) cl.getDeclaredField("MANIFEST_PROJECT").get(null);
            String VERSION_NAME = (String) cl.getDeclaredField("VERSION_NAME").get(null);
            String VERSION_CODE = (String) cl.getDeclaredField("VERSION_CODE").get(null);
            String SVN_REVISION = (String) cl.getDeclaredField("SVN_REVISION").get(null);
            String BUILD_TIME = (String) cl.getDeclaredField("BUILD_TIME").get(null);
            String BUILD_TYPE = (String) cl.getDeclaredField("BUILD_TYPE").get(null);
            StringBuffer buffer = new StringBuffer()
                .append("------------------------------------------------------------------\n")
                .append("PROJECT_NAME: \t\t" + PROJECT_NAME + "\n")
                .append("MANIFEST_PROJECT: \t" + MANIFEST_PROJECT + "\n")
                .append("VERSION_NAME: \t\t" + VERSION_NAME +"\n")
                .append("VERSION_CODE: \t\t" + VERSION_CODE + "\n")
                .append("SVN_REVISION: \t\t" + SVN_REVISION + "\n")
                .append("BUILD_TIME: \t\t" + BUILD_TIME + "\n")
                .append("BUILD_TYPE: \t\t" + BUILD_TYPE + "\n")
                .append("------------------------------------------------------------------\n\n\n")
                ;
            versionInfo = buffer.toString();
        } catch (Exception e) {}
        return versionInfo;
    }

    private void beginStatus() {
        // 0x01 * 0x1111 = 0x1111 marks Logs, Scrn, Note and Vers as Pending. The Xtra nibble stays
        // 0, so it is hidden until copyExtraFiles sets it.
        statusBits = captureStatusPending * 0x1111;
        statusToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        updateStatusToast();
    }

    private void updateStatusToast() {
        // Posting moves the toast work onto the handler's thread even when setStatus is called
        // from a background thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling the old toast and showing it again redraws it with the new text.
                statusToast.cancel();
                StringBuffer buf = new StringBuffer(128);
                for (int ii = 0; ii < captureLabels.length; ++ii) {
                    // Example: with statusBits 0x1121 and ii=1, (0x1121 >> 4) & 0xF = 2, which
                    // gives the line "Scrn capture... Started".
                    int status = (statusBits >> (ii * 4)) & 0xF;
                    if (status == 0) {
                        continue;
                    }
                    buf.append(captureLabels[ii]);
                    buf.append(" capture... ");
                    buf.append(status == captureStatusPending ? "Pending"
                            : status == captureStatusStarted ? "Started"
                                    : status == captureStatusFinished ? "Complete" : "ERR");
                    buf.append("\n");
                }
                // Drops the trailing newline. beginStatus sets nonzero nibbles, so there is at
                // least one line.
                buf.setLength(buf.length() - 1);
                statusToast.setText(buf.toString());
                statusToast.show();
            }
        });
    }

    private void setStatus(int captureType, int captureStatus) {
        // Rejects states outside 0..15. For example, 0x10 & 0xF = 0, which differs from 0x10, so
        // an Error is thrown.
        if ((captureStatus & 0xF) != captureStatus) {
            throw new Error();
        }
        synchronized (DebugCapture.class) {
            // Example: 0x1111 with type 4 and Started 2 clears bits 4-7 to get 0x1101, then ORs in
            // 0x20 to get 0x1121.
            statusBits = (statusBits & ~(0xF << captureType)) | (captureStatus << captureType);
        }
        // Called outside the lock. The posted runnable reads statusBits when it runs, so it shows
        // the latest value.
        updateStatusToast();
    }

    private void setLogsEnabled(boolean enabled) {
        this.logsEnabled = enabled;
    }

    private void setScreenshotEnabled(boolean enabled) {
        this.screenshotEnabled = enabled;
    }

    private void setDialogEnabled(boolean enabled) {
        this.dialogEnabled = enabled;
    }

    private void setExtraFilesEnabled(boolean enabled) {
        this.extraFilesEnabled = enabled;
    }

    private void setVersionEnabled(boolean enabled) {
        this.versionEnabled = enabled;
    }

    /**
     * Set the version text which will be written at the top of all note
     * files generated.
     */
    public void setVersionInfo(String versionInfo) {
        // Passing null makes the next startCapture load the text through readVersionInfo.
        this.versionInfo = versionInfo;
    }

    void setExtraFiles(String[] extraFiles) {
        // Read only when copyExtraFiles runs.
        this.extraFiles = extraFiles;
    }

    void setFileName(String fileName) {
        // Applies to every later capture until it is set again.
        this.customFileName = fileName;
    }
}
