/*
 * Tests the settings dialog that MainActivity's settings button opens. It covers the start page
 * choice on the next start, the language switch that restarts the activity with settings reopened,
 * the filters that hide rows on the songs page, and the sleep timer's alarm. Each test starts
 * MainActivity through Host after setUp installs it. openSettings clicks the button, and settings
 * finds the dialog by its "Settings" tag, which also works after the restart reopens it without a
 * click.
 */
package com.cynorex.music_cube.dialogs;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    /**
     * The languageSwitch test replaces it with the restarted activity, so that settings() searches
     * the new one.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.install();
    }

    /** Opens the settings with MainActivity's button and returns the dialog's view. */
    private View openSettings() {
        // The dialog is looked up by tag only after Host.run(500).
        activity.findViewById(R.id.main_btn_settings).performClick();
        Host.run(500);
        return settings();
    }

    private View settings() {
        // Looks the dialog up by tag each time, so it finds the instance in whichever activity is
        // current.
        return activity.getSupportFragmentManager().findFragmentByTag("Settings").getView();
    }

    @Test
    public void chosenStartPageOpensNextTime() {
        activity = Host.startMain();
        View settings = openSettings();
        // The songs page is the start page checked by default.
        assertTrue(((RadioButton) settings.findViewById(R.id.dg_settings_rdb_songs)).isChecked());
        settings.findViewById(R.id.dg_settings_rdb_artists).performClick();
        settings.findViewById(R.id.dg_settings_close).performClick();
        Host.run(300);
        // Closing removes the Settings fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Settings"));

        // A second start shows pager item 3, the artists choice made above, so the choice outlives
        // the first activity.
        assertEquals(3, ((ViewPager) Host.startMain().findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void languageSwitchRestartsWithSettingsReopened() {
        activity = Host.startMain();
        openSettings().findViewById(R.id.dg_settings_rdb_lang_de).performClick();
        // Choosing German finishes the current activity straight away.
        assertTrue(activity.isFinishing());
        // the latest start, after the intro of the first launch
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The restart intent carries "Changed" = "Language". Building MainActivity from it reopens
        // settings in German, with the German button checked and a toast.
        assertEquals("Language", restart.getStringExtra("Changed"));

        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        Host.run(500);
        assertTrue(((RadioButton) settings().findViewById(R.id.dg_settings_rdb_lang_de)).isChecked());
        assertEquals("Einstellungen", ((TextView) settings().findViewById(R.id.dg_settings_header)).getText().toString());
        assertEquals(activity.getString(R.string.dg_settings_language_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filtersChangeTheSongsPageRows() {
        ContentValues unknown = new ContentValues();
        unknown.put(MediaStore.Audio.Media.ARTIST, "<unknown>");
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                unknown, MediaStore.Audio.Media._ID + "=?", new String[]{"6"});
        activity = Host.startMain();
        TextView counter = (TextView) activity.findViewById(R.id.fragment_songs_counter);
        assertEquals("6", counter.getText().toString());

        View settings = openSettings();
        settings.findViewById(R.id.dg_settings_chk_hide_unknown).performClick();
        Host.run(500);
        assertEquals("5", counter.getText().toString());

        // 220 s keeps Night Drive, Iron Hills and Broken Gate
        ((EditText) settings.findViewById(R.id.dg_settings_edt_small_seconds)).setText("220");
        // Ticking the box applies the seconds typed just before it, which brings the counter from
        // 5 to 3.
        settings.findViewById(R.id.dg_settings_chk_hide_small).performClick();
        Host.run(500);
        assertEquals("3", counter.getText().toString());
    }

    @Test
    public void sleepTimerSetsAndCancelsItsAlarmWhichPausesPlayback() {
        activity = Host.startMain();
        // Playback is started first, so the alarm has something to pause.
        activity.findViewById(R.id.player_panel_btn_play_pause).performClick();
        Host.run(300);
        assertTrue(Host.service().isPlaying());

        View settings = openSettings();
        TimePicker picker = (TimePicker) settings.findViewById(R.id.dg_settings_sleep_time);
        picker.setCurrentHour(22);
        picker.setCurrentMinute(30);
        settings.findViewById(R.id.dg_settings_chk_sleep).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        // The trigger time is read in the default calendar, so it must show the picked 22:30.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Firing the scheduled alarm pauses the service.
        alarms.fireAlarm(alarm);
        Host.run(300);
        assertFalse(Host.service().isPlaying());

        settings.findViewById(R.id.dg_settings_chk_sleep).performClick();
        // Unticking cancels the alarm, so none stays scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
