/*
 * Builds the settings screen from the values in PreferenceHandler and writes each change back
 * straight away. The radio groups save the start page and the language, the check boxes share one
 * onCheckedChanged, the seconds field saves a threshold in milliseconds, and the time picker
 * reschedules the sleep alarm. Filter changes send the "requerySongListCursor" broadcast, and a
 * language change pushes a new configuration into the activity. Each control is filled from
 * storage before its listener is attached, so opening the screen saves nothing.
 */
package com.cynorex.music_cube.dialogs;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.handlers.PreferenceHandler;
import com.cynorex.music_cube.receiver.SleepTimer;

import java.util.Locale;

/**
 * Full-screen settings dialog. Every change is saved at once in PreferenceHandler, where
 * MainActivity, DialogArtist, FragmentSongs and SleepTimer read it.
 */
public class DialogSettings extends FullScreenDialogFragment implements CompoundButton.OnCheckedChangeListener {

    private PreferenceHandler preferenceHandler;
    /**
     * Created together with the dialog; it is given the activity as its context on each call.
     */
    private SleepTimer sleepTimer = new SleepTimer();

    /**
     * Kept as fields because the time listener reads chkSleep, and setSleepTimer reads timePicker,
     * both after onCreateView has returned.
     */
    private CheckBox chkSleep;
    private TimePicker timePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_settings, container, false);

        // All reads and writes below go through this handler.
        preferenceHandler = new PreferenceHandler(getActivity());

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));
        int[] headers = {R.id.dg_settings_header, R.id.dg_settings_startpage_header, R.id.dg_settings_language_header,
                R.id.dg_settings_filter_header, R.id.dg_settings_sleep_header};
        for (int id : headers) {
            ((TextView) view.findViewById(id)).setTypeface(tf);
        }

        // Start page: the checked button's id is stored, MainActivity maps it to a page.
        // An id that is not one of the buttons opens the songs page there, so check that one.
        RadioGroup rdgStartPage = (RadioGroup) view.findViewById(R.id.dg_settings_rdg_startpage);
        int startPage = preferenceHandler.getStartPage();
        // findViewById on the group only finds its own children. So the stored default of -1, or
        // an id that matches no button in this group, falls back to the songs button.
        rdgStartPage.check(rdgStartPage.findViewById(startPage) != null ? startPage : R.id.dg_settings_rdb_songs);
        rdgStartPage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The raw resource id is saved; the check above handles an id that no longer
                // matches a button.
                preferenceHandler.saveStartPage(checkedId);
            }
        });

        // Language: null follows the device, otherwise a language res/ holds strings for
        RadioGroup rdgLanguage = (RadioGroup) view.findViewById(R.id.dg_settings_rdg_language);
        String lang = preferenceHandler.getSettingsLanguage();
        if (lang == null) {
            rdgLanguage.check(R.id.dg_settings_rdb_lang_device);
        } else if (lang.equals("de")) {
            rdgLanguage.check(R.id.dg_settings_rdb_lang_de);
        } else {
            rdgLanguage.check(R.id.dg_settings_rdb_lang_en);
        }
        rdgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The device button leaves newLang null. That value is saved and later read back
                // as meaning "follow the device".
                String newLang = null;
                if (checkedId == R.id.dg_settings_rdb_lang_en) {
                    newLang = "en";
                } else if (checkedId == R.id.dg_settings_rdb_lang_de) {
                    newLang = "de";
                }
                preferenceHandler.saveSettingsLanguage(newLang);

                // The activity restarts itself from onConfigurationChanged and reopens this dialog
                Configuration config = new Configuration(getResources().getConfiguration());
                // The change is made on a copy of the current configuration, so only the locale
                // differs. Resources.getSystem() supplies the device's locale, not the app's
                // overridden one. For example, "de" becomes new Locale("de").
                config.locale = newLang == null ? Resources.getSystem().getConfiguration().locale : new Locale(newLang);
                getActivity().onConfigurationChanged(config);
            }
        });

        // On/off settings, saved in onCheckedChanged
        chkSleep = (CheckBox) view.findViewById(R.id.dg_settings_chk_sleep);
        // The sleep box is found twice: chkSleep above serves the time listener, and this call
        // loads its state and attaches the shared listener.
        initCheckBox(view, R.id.dg_settings_chk_id3_cover, preferenceHandler.getSettingsShowID3Cover());
        initCheckBox(view, R.id.dg_settings_chk_artist_info, preferenceHandler.getSettingsAutoDownloadArtistArt());
        initCheckBox(view, R.id.dg_settings_chk_hide_unknown, preferenceHandler.getSqlFilterHideUnknown());
        initCheckBox(view, R.id.dg_settings_chk_hide_small, preferenceHandler.getSqlFilterHideSmallTracks());
        initCheckBox(view, R.id.dg_settings_chk_sleep, preferenceHandler.getSleepTimerOn());

        // The user types seconds; the filter compares the duration in milliseconds
        EditText edtSeconds = (EditText) view.findViewById(R.id.dg_settings_edt_small_seconds);
        // The stored milliseconds are shown as whole seconds. The default 30000 shows as "30", and
        // integer division turns 1500 into "1".
        edtSeconds.setText(String.valueOf(preferenceHandler.getSqlFilterHideSmallTracksLowerAs() / 1000));
        edtSeconds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // maxLength 4 and the number input type keep this a small positive number
                if (s.length() > 0) {
                    // For example, "45" saves 45000. An empty field saves nothing, so clearing the
                    // field keeps the last value. The requery runs whether or not the small-track
                    // filter is on.
                    preferenceHandler.saveSqlFilterHideSmallTracksLowerAs(Integer.parseInt(s.toString()) * 1000);
                    requerySongs();
                }
            }
        });

        // Sleep timer: pauses playback every day at the chosen time while it is on
        timePicker = (TimePicker) view.findViewById(R.id.dg_settings_sleep_time);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(preferenceHandler.getSleepTimeHour());
        timePicker.setCurrentMinute(preferenceHandler.getSleepTimeMinutes());
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // The alarm is only rescheduled while the timer is on. While it is off, the picked
                // time is neither saved nor used until the box is checked; then setSleepTimer
                // reads the picker.
                if (chkSleep.isChecked()) {
                    setSleepTimer();
                }
            }
        });

        Button btnClose = (Button) view.findViewById(R.id.dg_settings_close);
        btnClose.setTypeface(tf);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    // The stored state is shown before the listener is set, so only the user's changes are saved
    private void initCheckBox(View view, int id, boolean checked) {
        CheckBox checkBox = (CheckBox) view.findViewById(id);
        checkBox.setChecked(checked);
        // All five boxes share this dialog as their listener and are told apart by id in
        // onCheckedChanged.
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each id maps to one saved setting; any other id falls through to default and does
        // nothing.
        switch (buttonView.getId()) {
            case R.id.dg_settings_chk_id3_cover:
                preferenceHandler.saveSettingsShowID3Cover(isChecked);
                break;
            case R.id.dg_settings_chk_artist_info:
                preferenceHandler.saveSettingsAutoDownloadArtistArt(isChecked);
                break;
            // A visible songs page requeries after a filter change
            case R.id.dg_settings_chk_hide_unknown:
                preferenceHandler.saveSqlFilterHideUnknown(isChecked);
                requerySongs();
                break;
            case R.id.dg_settings_chk_hide_small:
                preferenceHandler.saveSqlFilterHideSmallTracks(isChecked);
                requerySongs();
                break;
            case R.id.dg_settings_chk_sleep:
                preferenceHandler.saveSleepTimerOn(isChecked);
                // Turning the timer on saves the picker's current time and sets the alarm. Turning
                // it off cancels the alarm but leaves the saved time in place.
                if (isChecked) {
                    setSleepTimer();
                } else {
                    sleepTimer.cancelAlarm(getActivity());
                }
                break;
            default:
                break;
        }
    }

    // Keeps the picked time for SleepTimer, which sets the alarm again after it fired
    private void setSleepTimer() {
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        preferenceHandler.saveSleepTime(hour, minute);
        sleepTimer.setAlarm(getActivity(), hour, minute);
    }

    private void requerySongs() {
        // A broadcast carrying only an action string; any receiver registered for this action,
        // such as the songs list, reloads its cursor.
        getActivity().sendBroadcast(new Intent("requerySongListCursor"));
    }
}
