/*
 * Lists audio files from the media store in a searchable, sortable list and lets the user adopt
 * one as the white-noise or alarm sound. Each reload closes the current cursor and runs a
 * MediaQueryTask with a sort string and the trimmed search text. The resulting cursor backs a
 * CursorAdapter only if the fragment is resumed when it arrives. Sort field and direction persist
 * in app preferences and are applied to the SortButtonGroup before the first query. Tapping a row
 * previews the file, then a confirm dialog stores it through AppPrefs for the type named in the
 * "soundType" argument and opens the matching screen.
 */
package com.telnonex.applications.serenity.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.PluralResources;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.SoundPicker;
import com.telnonex.applications.serenity.SoundService;
import com.telnonex.applications.serenity.SoundWorker;
import com.telnonex.applications.serenity.tasks.MediaQueryTask;
import com.telnonex.applications.serenity.tasks.MediaScanTask;
import com.telnonex.widget.SortButton;
import com.telnonex.widget.SortButtonGroup;

public class ExternalSongList extends ScreenFragment
    implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener, SortButtonGroup.SortChangeListener {
	
    private ListView listView;
    private TextView countLabel;
    private EditText searchField;
    /**
     * Cursor currently backing the list adapter, shared by the lifecycle methods and the query
     * callback. It is null until a query result is installed, and is left closed but non-null
     * after onStop, which onResume treats as the signal to query again.
     */
    private Cursor cursor = null;

    @Override
    protected int getInitialIndex() {
        return Strings.external_songs_title;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Volume keys adjust the music stream while this screen is resumed, the same stream nudged
        // in onItemClick and used by the confirm dialog; onPause restores the default.
        getHostActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Only a cursor closed by onStop triggers a new query here; a null cursor starts nothing,
        // because onCreateView already ran reloadSongs.
        if (cursor != null && cursor.isClosed())
            reloadSongs();
    }

    @Override
    public void onPause() {
        super.onPause();
        getHostActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // The null check comes first, so isPlayingOfType() is only called on an existing service
        // instance.
        if (SoundService.getInstance() == null || SoundService.getInstance().isPlayingOfType() == false)
            SoundWorker.enqueueAction(SoundService.STOP_ACTION);
        // The adapter is detached from this cursor before it is closed. A later reloadSongs() skips
        // closing because isClosed() is already true.
        if (cursor != null && cursor.isClosed() == false) {
            listView.setAdapter(null);
            cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Ids.scan_button) {
            final View view = v;
            // The scan button stays disabled from task start until its result, and the result also
            // requeries so newly indexed files appear in the list.
            MediaScanTask task = new MediaScanTask(this) {
                @Override
                protected void onTaskStarted() {
                    view.setEnabled(false);
                }
                @Override
                protected void onResult(Object result) {
                    super.onResult(result);
                    view.setEnabled(true);
                    reloadSongs();
                }
            };
            task.suppressDialog().execute();
        } else if (id == Ids.search_button) {
            // The search button and the keyboard action in onEditorAction do the same thing:
            // requery with the current field text, then hide the keyboard.
            reloadSongs();
            getHostActivity().hideKeyboard();
        } else {
            super.onClick(v);
        }        
    }
    
	/**
	 * Reads the "soundType" argument as a SoundType constant name. A missing arguments bundle, a
	 * missing key (valueOf throws on a null name) or an unknown name all fall back to WHITE_NOISE.
	 */
	private SoundPicker.SoundType getSoundType() {
		try {
			return SoundPicker.SoundType.valueOf(getArguments().getString("soundType"));
		}
		catch (Exception e) {
			return SoundPicker.SoundType.WHITE_NOISE;
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflated = inflateScreen(inflater, container, Layouts.external_song_list);
        View scanButton = inflated.findViewById(Ids.scan_button);
        scanButton.setOnClickListener(this);
        scanButton.setEnabled(true);
        inflated.findViewById(Ids.search_button).setOnClickListener(this);
        countLabel = (TextView) inflated.findViewById(Ids.song_count_text);
        searchField = (EditText) inflated.findViewById(Ids.search_field);
        searchField.setOnEditorActionListener(this);
        SortButtonGroup btnGroup = (SortButtonGroup) inflated.findViewById(Ids.sort_button_group);
        // Each sort button is bound to a MediaStore column; that column string is what
        // onSortChanged persists and what the sort string is built from.
        SortButton btn = (SortButton) btnGroup.findViewById(Ids.sort_by_artist);
        btn.setSortField(MediaStore.Audio.Media.ARTIST);
        btn = (SortButton) btnGroup.findViewById(Ids.sort_by_duration);
        btn.setSortField(MediaStore.Audio.Media.DURATION);
        btn = (SortButton) btnGroup.findViewById(Ids.sort_by_title);
        btn.setSortField(MediaStore.Audio.Media.TITLE);
        btnGroup.setOnSortButtonListener(this);
        // Restores the saved sort field (default TITLE) and direction before the first query. The
        // stored flag is ascending; the button takes descending.
        btnGroup.selectSort(isSnoreReliefOptIn(), !getDaysBackForSleepLogCoaching());
        listView = (ListView) inflated.findViewById(Ids.song_list);
        listView.setOnItemClickListener(this);
        
        // First query for this view, using the restored sort and the search field's current text.
        reloadSongs();
        return inflated;
    }
    
    @Override
    public void onSortChanged(SortButtonGroup group, int buttonId, String sortField, boolean descending) {
        // Both values are saved before requerying, so the sort string built inside reloadSongs
        // already reflects the new choice.
        saveSortField(sortField);
        saveSortAscending(!descending);
        reloadSongs();
    }

    /**
     * Returns the stored ascending flag, default false, so with no saved choice the list sorts
     * descending.
     */
    private boolean getDaysBackForSleepLogCoaching() {
        return getAppPreferences().getBoolean("SONG_LIST_SORT_ASC", false);
    }

    private void saveSortAscending(boolean ascending) {
        getAppPreferences().edit().putBoolean("SONG_LIST_SORT_ASC", ascending).apply();
    }

    /**
     * Returns the stored sort column, defaulting to the title column.
     */
    private String isSnoreReliefOptIn() {
        return getAppPreferences().getString("SONG_LIST_SORT_FIELD", MediaStore.Audio.Media.TITLE);
    }

    private void saveSortField(String sortBy) {
        getAppPreferences().edit().putString("SONG_LIST_SORT_FIELD", sortBy).apply();
    }

    /**
     * Builds the sort string from the stored column, adding " DESC" when the ascending flag is
     * false. With defaults this gives "title DESC"; duration ascending gives "duration".
     */
    private String getSnoreBedControlLearnMoreUrl() {
        return isSnoreReliefOptIn() + (getDaysBackForSleepLogCoaching() ? "" : " DESC");
    }

    private void updateCountLabel(int count) {
        // count serves as both the plural selector and the format argument, so 1 and 5 pick
        // different plural forms.
        countLabel.setText(getResources().getQuantityString(PluralResources.songs_found, count, count));
    }

    /**
     * Runs an asynchronous query. The open cursor is closed and dropped first, and the new cursor
     * is installed only in onQueryResult.
     */
    void reloadSongs() {
        if (cursor != null && cursor.isClosed() == false) {
            cursor.close();
            cursor = null;
        }
        MediaQueryTask task = new MediaQueryTask(getHostActivity()) {
            @Override
            protected void onQueryResult(final Cursor cur) {
                // A result that arrives while the fragment is not resumed is closed rather than
                // shown.
                if (isResumed()) {
                    updateCountLabel(cur.getCount());
                    // Closes a previously installed cursor only if it is still open and is not the
                    // one being installed. This covers overlapping queries where another result
                    // was installed first.
                    if (ExternalSongList.this.cursor != null && ExternalSongList.this.cursor != cur && ExternalSongList.this.cursor.isClosed() == false)
                        ExternalSongList.this.cursor.close();
                    ExternalSongList.this.cursor = cur;
                    // autoRequery is false, so the adapter does not requery by itself when content
                    // changes; new data comes only from reloadSongs.
                    listView.setAdapter(new CursorAdapter(getHostActivity(), cur, false) {
                        @Override
                        public View newView(Context context, Cursor cur, ViewGroup container) {
                            // Rows are inflated without a parent; bindView fills each one,
                            // including recycled rows.
                            return View.inflate(context, Layouts.song_list_item, null);
                        }
                        @Override
                        public void bindView(View view, Context context, Cursor cur) {
                            TextView title = (TextView) view.findViewById(Ids.song_title);
                            TextView artist = (TextView) view.findViewById(Ids.song_artist);
                        	TextView duration = (TextView) view.findViewById(Ids.song_duration);
                        	String titleText = getTitle(cur);
                        	String artistText = getArtist(cur);
                        	int millis = getDuration(cur);
                        	Uri fileUri = getFileUri(cur);
                        	title.setText(titleText);
                            artist.setText(artistText);
                            // whole seconds only
                            duration.setText(CommonUtils.formatDuration((double) (millis / 1000)));
                        	// The tag holds the title at index 0 and the file Uri at index 1.
                        	// onItemClick and its confirm handler read these exact positions, so
                        	// the order must stay in sync.
                        	Object[] tagDetails = new Object[] { titleText, fileUri };
                        	view.setTag(tagDetails);
                        }
                        @Override
                        public void notifyDataSetChanged() {
                            super.notifyDataSetChanged();
                            // Recomputes the label from cur, the cursor this adapter was built
                            // with, each time the data set changes.
                            updateCountLabel(cur.getCount());
                        }
                    });
                } else {
                    cur.close();
                }
            }
        };
        // The sort string comes first and the search text second; input made only of whitespace
        // becomes an empty string.
        task.execute(getSnoreBedControlLearnMoreUrl(), searchField.getText().toString().trim());
    }

    /**
     * Previews the tapped file, then asks whether to use it for the current sound type. Any
     * exception while reading the tag, starting playback or building the dialog shows the
     * song_error toast instead.
     */
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        try {
        	Object[] tagDetails = (Object[]) view.getTag();
        	AudioManager mgr = (AudioManager) getHostActivity().getSystemService(Context.AUDIO_SERVICE);
        	// ADJUST_SAME leaves the music stream's level unchanged.
        	mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_PLAY_SOUND);
        	SoundService.playSound(getHostActivity(), (Uri)tagDetails[1], 8);
        	AlertDialog dialog = createDialogBuilder()
        	    .setMessage(getString(Strings.use_as_sound_message, getSoundType()))
        	    .setNegativeButton(Strings.use_as_sound_cancel, null)
        	    .setPositiveButton(Strings.use_as_sound_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		            	// Reads the title and Uri from the tapped row's tag at the indices set in
		            	// bindView.
		            	Object[] tagDetails = (Object[]) view.getTag();
		            	String soundName = (String)tagDetails[0];
		            	Uri soundUri = (Uri)tagDetails[1];
		            	getHostActivity().getSupportFragmentManager().popBackStackImmediate();
		            	Bundle args = new Bundle();
		            	ScreenFragment newScreen;
		        		// Each known type stores the sound in its My Music list and as the current
		        		// selection, note the swapped argument order between the two calls, then
		        		// opens its screen with the name under SOUND_NAME. Any other type returns
		        		// after the back stack pop, storing and opening nothing.
		        		switch (getSoundType()) {
		        		case WHITE_NOISE:
		        			AppPrefs.putMyMusicWhiteNoise(soundName, soundUri);
		        			AppPrefs.setWhiteNoise(soundUri, soundName);
		        			newScreen = new WhiteNoise();
		        			args.putString("SOUND_NAME", soundName);
		        			break;
		        		case ALARM:
		        			AppPrefs.putMyMusicAlarm(soundName, soundUri);
		        			AppPrefs.setAlarmSound(soundUri, soundName);
		        			newScreen = new SmartCycleAlarm();
		        			args.putString("SOUND_NAME", soundName);
		        			break;
		        		default:
		        			return;
		        		}
		        		pushScreenWithArgs(newScreen, args);
		            	popScreen();
					}
				}).create();
        	// Volume keys keep controlling the music stream while the dialog is up.
        	dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        	dialog.show();
        }
        catch (Exception e) {
        	Toast.makeText(getHostActivity(), Strings.song_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every editor action triggers the search and hides the keyboard, whatever actionId or event
     * it carries; returning true marks the action as handled.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        reloadSongs();
        getHostActivity().hideKeyboard();
        return true;
    }

}
