/*
 * Configures a note text field. The Done action hides the keyboard and, when the field is empty,
 * restores a centred hint. Gaining focus clears the hint, aligns the text to the top start, and
 * shows the keyboard and cursor. Losing focus hides them again. Input passes through a non-BMP
 * filter and a 160-character limit, and the caller's TextWatcher is attached.
 */
package com.telnonex.applications.serenity.widgets.holder;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.chart.NonBmpInputFilter;

public class NoteInputHolder extends RecyclerView.ViewHolder
{
    private final EditText noteEditor;


    public NoteInputHolder(View view)
    {
        super(view);

        noteEditor = (EditText)view.findViewById(AppResources.Ids.noteInput);
    }


    /**
     * The setOn... listeners replace any earlier ones, but addTextChangedListener appends, so each
     * call adds the given watcher alongside any added before.
     */
    public void bindInput(TextWatcher watcher)
    {
        noteEditor.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // Only an empty field goes back to the centred hint; a field with text keeps
                    // the top-start alignment set on focus.
                    if(noteEditor.getText().length() == 0)
                    {
                        noteEditor.setGravity(Gravity.CENTER);
                        noteEditor.setHint(AppResources.Strings.noteHint);
                    }

                    InputMethodManager imm = (InputMethodManager)noteEditor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(noteEditor.getWindowToken(), 0);
                    noteEditor.setCursorVisible(false);

                    // Returning true marks Done as handled; other actions return false and get the
                    // default editor handling.
                    return true;
                }

                return false;
            }
        });

        noteEditor.setOnFocusChangeListener((v, hasFocus)-> {

            if(hasFocus)
            {
                // The hint is cleared on focus so the empty field shows only the cursor at the top
                // start.
                noteEditor.setHint("");
                noteEditor.setGravity(Gravity.START | Gravity.TOP);
                noteEditor.setCursorVisible(true);

                InputMethodManager mgr = (InputMethodManager)noteEditor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(noteEditor, 0);
            }
            else
            {
                InputMethodManager mgr = (InputMethodManager)noteEditor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(noteEditor.getWindowToken(), 0);
                noteEditor.setCursorVisible(false);
            }
        });

        // setFilters replaces any filters already on the field. The non-BMP filter runs first,
        // then the length limit of 160 UTF-16 chars.
        noteEditor.setFilters(new InputFilter[]{new NonBmpInputFilter(), new InputFilter.LengthFilter(160)});
        noteEditor.addTextChangedListener(watcher);
    }
}
