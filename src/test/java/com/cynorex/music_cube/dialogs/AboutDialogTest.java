/*
 * Opens the about dialog from the main screen's info button, checks its name and version texts,
 * then closes it and checks that the fragment tagged About is gone.
 */
package com.cynorex.music_cube.dialogs;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    @Test
    public void infoButtonShowsNameAndVersion() {
        Host.install();
        MainActivity activity = Host.startMain();
        activity.findViewById(R.id.main_btn_info).performClick();
        // Gives the dialog fragment time to be added before it is looked up by tag.
        Host.run(500);
        FragmentManager fm = activity.getSupportFragmentManager();
        View about = fm.findFragmentByTag("About").getView();
        assertEquals("Music Player", ((TextView) about.findViewById(R.id.dg_about_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.dg_about_version)).getText().toString());

        about.findViewById(R.id.dg_about_close).performClick();
        // Lets the dismissal run, after which no fragment answers to the tag.
        Host.run(300);
        assertNull(fm.findFragmentByTag("About"));
    }
}
