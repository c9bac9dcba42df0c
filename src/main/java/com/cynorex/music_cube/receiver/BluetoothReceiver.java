/*
 * Turns Bluetooth A2DP connection-state broadcasts into commands for MusicService. onReceive
 * filters on the intent action and extras, then a2dpStateChanged maps the new state to a service
 * action: disconnect pauses playback and connect sends the bluetooth-plugged action.
 */
package com.cynorex.music_cube.receiver;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.utils.Constants;

public class BluetoothReceiver extends BroadcastReceiver {

    private static final int  FAIL = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        // An intent without extras is ignored entirely, because the new state is read from the
        // extras bundle.
        if (extras != null) {
            if(action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
             // If the state extra is missing, FAIL (-1) is passed on; it matches no case below, so
             // nothing is sent.
             a2dpStateChanged(context, extras.getInt(BluetoothProfile.EXTRA_STATE, FAIL));
            }
        }
    }

    private void a2dpStateChanged(Context context, int state) {
        // Only the fully connected and disconnected states cause an action; intermediate states
        // such as connecting fall through to default and are ignored.
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED: {
                Intent intentAction = new Intent(context, MusicService.class);
                intentAction.setAction(Constants.ACTION.PAUSE_ONLY);
                context.startService(intentAction);
                break;
            }
            case BluetoothProfile.STATE_CONNECTED: {
                Intent intentplugged = new Intent(context, MusicService.class);
                intentplugged.setAction(Constants.ACTION.BLUETOOTH_PLUGGED );
                context.startService(intentplugged);
                break;
            }
            default:
                break;
        }
    }

}
