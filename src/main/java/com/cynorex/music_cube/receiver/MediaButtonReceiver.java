/*
 * Forwards hardware media-button presses to MusicService. It accepts only ACTION_MEDIA_BUTTON
 * intents that carry a KeyEvent, reacts only to the key-down event, maps the key code to one of
 * the Constants.ACTION strings and starts the service with it.
 */
package com.cynorex.music_cube.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.utils.Constants;

public class MediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }


        int action = event.getAction();

        // Only ACTION_DOWN is handled, so one press sends a single command; the matching ACTION_UP
        // is dropped and does not toggle playback a second time.
        if (action == KeyEvent.ACTION_DOWN) {
            Intent serviceIntent = new Intent(context, MusicService.class);
            switch (event.getKeyCode()) {
                // A headset hook button is treated the same as a play/pause key, so one click
                // toggles playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    serviceIntent.setAction(Constants.ACTION.PLAY_PAUSE_ACTION);

                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    serviceIntent.setAction(Constants.ACTION.PLAY_ONLY);

                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    serviceIntent.setAction(Constants.ACTION.PAUSE_ONLY);

                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    serviceIntent.setAction(Constants.ACTION.NEXT_ACTION);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    serviceIntent.setAction(Constants.ACTION.PREV_ACTION);

                    break;
            }
            // A key code that matches no case leaves the intent without an action, so the service
            // is not started for keys such as volume or stop.
            if (serviceIntent.getAction() != null)
                context.startService(serviceIntent);
            serviceIntent.setAction(Constants.ACTION.PLAY_PAUSE_ACTION);
        }
    }
}
