package com.telnonex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Multiline EditText whose IME shows a DONE action: an IME action is replaced by
 * IME_ACTION_DONE and the NO_ENTER_ACTION flag is removed from the imeOptions.
 */
public class EditTextMultiLineIMEDone extends EditText {

    public EditTextMultiLineIMEDone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextMultiLineIMEDone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        int imeOptions = outAttrs.imeOptions;
        int IME_ACTIONS = (imeOptions & EditorInfo.IME_MASK_ACTION);
        // In this branch, XOR with the masked action bits clears exactly those bits, because each
        // is set in both operands. The OR then leaves DONE as the only action.
        if ((imeOptions & EditorInfo.IME_ACTION_DONE) != 0) {

            //Replace the ACTION in the IME options with DONE
            outAttrs.imeOptions ^= IME_ACTIONS;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;

        }

        // Without this flag the IME may show the action key in place of Enter on a multiline
        // field.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            // Remove the flag
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }

        return inputConnection;
    }


}
