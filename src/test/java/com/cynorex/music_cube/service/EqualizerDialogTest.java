/*
 * Opens the equalizer dialog from MainActivity and checks its preset spinner and band seekbars. It
 * then switches the effects on, picks a preset and checks that the bars follow it. A freshly built
 * MusicService must start from the saved settings, and switching the effects off must disable them
 * in the service.
 */
package com.cynorex.music_cube.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class EqualizerDialogTest {

    @Test
    public void showsPresetsAndBandsAPresetMovesTheBarsAndOnIsKept() {
        Host.install();
        MainActivity activity = Host.startMain();
        MusicService service = Host.service();
        activity.findViewById(R.id.main_btn_equalizer).performClick();
        Host.run(1500);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("Equalizer").getView();

        Spinner presets = (Spinner) dialog.findViewById(R.id.dialog_eq_spinner);
        // The spinner holds four entries, with Rock at 1 and Custom at 3.
        assertEquals(4, presets.getAdapter().getCount());
        assertEquals("Rock", presets.getAdapter().getItem(1));
        assertEquals("Custom", presets.getAdapter().getItem(3));
        // The band seekbars use their band index as their view id; 0 is the lowest band.
        SeekBar lowBand = (SeekBar) dialog.findViewById(0);
        // The progress is the band level plus 1500, within 0 to 3000; for example, a level of 500
        // shows as 2000.
        assertEquals(3000, lowBand.getMax());
        // The bars stay disabled until the effects are switched on.
        assertFalse(lowBand.isEnabled());

        // switched on, the Rock preset moves the bars to its levels
        dialog.findViewById(R.id.dg_eq_toggle_on).performClick();
        Host.run(1500);
        assertTrue(service.areEqualizerSettingsEnabled());
        assertTrue(service.getEqualizer().getEnabled());
        presets.setSelection(1);
        Host.run(500);
        // Rock sets band 0 to 500 and band 2 to -100, which show as 2000 and 1400.
        assertEquals(500 + 1500, lowBand.getProgress());
        assertEquals(-100 + 1500, ((SeekBar) dialog.findViewById(2)).getProgress());
        dialog.findViewById(R.id.dg_eq_close).performClick();
        Host.run(500);

        // the next service starts with the effects on and the preset's levels
        MusicService next = Robolectric.buildService(MusicService.class).create().get();
        assertTrue(next.areEqualizerSettingsEnabled());
        assertEquals(500, next.getEqualizer().getBandLevel((short) 0));
        // The service is destroyed here so that its audio effects are released before the test
        // goes on.
        next.onDestroy();

        // switched off, all three effects are off
        service.setEqualizerSettingsEnabled(false);
        assertFalse(service.getEqualizer().getEnabled());
        assertFalse(service.getBassBoost().getEnabled());
    }
}
