package com.telnonex.app;

import com.telnonex.applications.serenity.R;

/**
 * This class holds references to resources used by {@link DebugCapture}.
 */
public class AppResources {

    /**
     * Resource IDs that DebugCapture needs from the app's R class.
     */
    public static class ViewIds {
        public static final int okButton = R.id.okButton;
        public static final int fileNameInput = R.id.fileNameInput;
    }

    public static class LayoutIds {
        public static final int debugDialog = R.layout.debug_dialog;
    }

}
