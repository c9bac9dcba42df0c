/*
 * Pauses playback once a day at the hour and minute stored in preferences. setAlarm schedules a
 * one-shot RTC_WAKEUP alarm that targets this receiver. When it fires, onReceive pauses
 * MusicService, shows a toast and calls setAlarm again for the next day. cancelAlarm removes the
 * pending alarm by rebuilding the same PendingIntent.
 */
package com.cynorex.music_cube.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cynorex.music_cube.handlers.PreferenceHandler;
import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.utils.Constants;

import java.util.Calendar;

/**
 * Stops playback at the time of day defined in the preferences
 */
public class SleepTimer extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Intent intentAction = new Intent(context, MusicService.class);
            intentAction.setAction(Constants.ACTION.PAUSE_ONLY);
            context.startService(intentAction);
            Toast.makeText(context, "Sleep Timer: Music stopped", Toast.LENGTH_LONG).show();
            //restart the sleep timer
            PreferenceHandler pref = new PreferenceHandler(context.getApplicationContext());
            // The AlarmManager.set alarm fires only once, so the timer re-arms itself here from
            // the saved time; without this it would stop after the first night.
            setAlarm(context, pref.getSleepTimeHour(), pref.getSleepTimeMinutes());
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the alarm
     *
     * @param context
     * @param hour    the hour number when the timer should stop playback
     * @param minute  the minute number when the timer should stopplayback
     */
    public void setAlarm(Context context, int hour, int minute) {
        try {
            // The target is today's date with the given hour and minute and zero seconds; for
            // example, hour 22 and minute 0 at 23:30 gives today 22:00.
            Calendar calSet = Calendar.getInstance();

            calSet.setTimeInMillis(System.currentTimeMillis());
            calSet.set(Calendar.HOUR_OF_DAY, hour);
            calSet.set(Calendar.MINUTE, minute);
            calSet.set(Calendar.SECOND, 0);
            calSet.set(Calendar.MILLISECOND, 0);

            Calendar calNow = Calendar.getInstance();

            // A target that is already past, or exactly now, is moved one day ahead; in the 23:30
            // example the alarm is set for 22:00 tomorrow.
            if (calSet.compareTo(calNow) <= 0) {
                //Today Set time passed, count to tomorrow
                calSet.add(Calendar.DATE, 1);
            }


            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, SleepTimer.class);
            // The intent and request code 0 here must match cancelAlarm exactly, so cancelAlarm
            // can find and cancel this alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
            am.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pi);

        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel the alarm
     *
     * @param context
     */
    public void cancelAlarm(Context context) {
        try {
            Intent intent = new Intent(context, SleepTimer.class);
            // Rebuilding an equal intent with the same request code yields the PendingIntent that
            // setAlarm registered, and AlarmManager.cancel removes any alarm set with it.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }
}
