/*
 * A number picker whose selected index picks one entry from three parallel lists: display names,
 * server names and sound Uris. setAlarmType rebuilds all three, first from the built-in resource
 * arrays for alarms or white noise and then from the user's own music stored in AppPrefs, and sets
 * the picker's maximum to match. The getters and format look up the current or given index in
 * these lists, so the lists must always have the same length.
 */
package com.telnonex.applications.serenity;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.NumberPicker;

import com.telnonex.applications.serenity.widgets.FPNumberPicker;

import java.util.Arrays;
import java.util.Vector;

/**
 * SoundPicker is a number picker that contains a list of sound names and corresponding Uri's.  It is
 * abstracted to handle alarm sounds and white noise sounds.
 */
public class SoundPicker extends FPNumberPicker implements NumberPicker.Formatter {
    /**
     * Index i in displayNames, serverNames and resources describes the same sound, so the matching
     * resource arrays must have equal counts.
     */
    private Vector<String> displayNames = new Vector<>();
    private Vector<String> serverNames = new Vector<>();
    private Vector<Uri> resources = new Vector<>();
    private SoundType alarmType;
    private Context context;
    
    public enum SoundType {
        ALARM,
        WHITE_NOISE;
        
        @Override
        public String toString() {
            // Turns the constant into lower-case words, for example WHITE_NOISE into "white
            // noise".
            return name().toLowerCase().replace('_', ' ');
        }
    }

    public SoundPicker(Context context){
        this(context, null);
    }

    public SoundPicker(Context context, AttributeSet attrs) {
        // The theme wrapper is used only for the view itself; init gets the original context for
        // resource lookups.
        super(new ContextThemeWrapper(context, AppResources.Styles.sound_picker_theme), attrs);
        init(context);
    }

    public void init(Context context) {
        // Has to be set before setAlarmType, which reads string arrays through this context.
        this.context = context;
        setAlarmType(SoundType.ALARM);
        setMinValue(0);
        setFormatter(this);
        // With wrapping off, the wheel stops at the first and last sounds.
        setWrapSelectorWheel(false);
    }
    
    public void setAlarmType(SoundType alarmType) {
        displayNames.clear();
        resources.clear();
        serverNames.clear();
        
        this.alarmType = alarmType;
        switch (alarmType) {
        case WHITE_NOISE:
            displayNames.addAll(Arrays.asList(context.getResources().getStringArray(
                    AppResources.ArrayIds.white_noise_display_names)));
            serverNames.addAll(Arrays.asList(context.getResources().getStringArray(
                    AppResources.ArrayIds.white_noise_server_names)));
            final String[] whiteNoiseSoundList = context.getResources().getStringArray(
                    AppResources.ArrayIds.white_noise_sounds);
            for (String white_noise : whiteNoiseSoundList) {
                resources.add(AppUtils.getResourceUri(white_noise));
            }

            displayNames.addAll(AppPrefs.getMyMusicWhiteNoiseNames());
            // User music entries use the same name for display and for the server.
            serverNames.addAll(AppPrefs.getMyMusicWhiteNoiseNames());
            for (String path : AppPrefs.getMyMusicWhiteNoiseUris()) {
                resources.add(Uri.parse(path));
            }
            break;
        default:
            displayNames.addAll(Arrays.asList(context.getResources().getStringArray(
                    AppResources.ArrayIds.alarm_display_names)));
            serverNames.addAll(Arrays.asList(context.getResources().getStringArray(
                    AppResources.ArrayIds.alarm_server_names)));
            final String[] sleepAlarmList =
                    context.getResources().getStringArray(AppResources.ArrayIds.alarm_sounds);
            for (String sleep_alarm : sleepAlarmList) {
                resources.add(AppUtils.getResourceUri(sleep_alarm));
            }
            
            displayNames.addAll(AppPrefs.getMyMusicAlarmNames());
            serverNames.addAll(AppPrefs.getMyMusicAlarmNames());
            for (String path : AppPrefs.getMyMusicAlarmUris()) {
                resources.add(Uri.parse(path));
            }
            break;
        }

        // An empty list leaves the previous maximum in place.
        if (serverNames.size() > 0)
            setMaxValue(serverNames.size() - 1);
    }

    public String getDisplayName() {
        return displayNames.get(getValue());
    }

    public String getServerName() {
        return serverNames.get(getValue());
    }

    public void setValueByServerName(String itemName) {
        // A name that is not in the list gives -1, which NumberPicker clamps to 0 because wrapping
        // is off, so the first sound is selected.
        setValue(serverNames.indexOf(itemName));
    }
    
    public Uri getResource() {
        return resources.get(getValue());
    }
    
    @Override
    public String format(int value) {
        // Returns an empty label while no names are loaded.
        if ( displayNames.size() == 0 ) return "";
        else return displayNames.get(value);
    }

    /**
     * Get the alarm type of this sound picker.  The alarm type is alarm sound or white noise.
     * 
     * @return the alarm type
     */
    public final SoundType getAlarmType() {
        return alarmType;
    }

}
