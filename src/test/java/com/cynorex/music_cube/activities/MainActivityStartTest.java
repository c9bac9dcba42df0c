/*
 * Starts the main activity on the store that Host.install prepared and checks the six pager
 * titles, the six scanned songs in the songs list, the counter and the player bar's font. Another
 * test destroys an activity right after creating the playlists page, then runs the delayed load. A
 * third denies storage access at start, grants it afterwards through onRequestPermissionsResult,
 * and checks that a tap on the songs list plays the chosen song.
 */
package com.cynorex.music_cube.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.fragments.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void showsSixPagesAndEveryScannedSongWithItsCounter() {
        Host.install();
        MainActivity activity = Host.startMain();

        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.container)).getAdapter();
        // Each title gets a trailing comma, so the single comparison below checks both the titles
        // and their order.
        String titles = "";
        for (int i = 0; i < pages.getCount(); i++) {
            titles += pages.getPageTitle(i) + ",";
        }
        assertEquals("Songs,Albums,Playlists,Artists,Genres,Files,", titles);

        ListView list = (ListView) activity.findViewById(R.id.fragment_songs_listview);
        // Host.install provides six songs, and all of them must reach the list.
        assertEquals(6, list.getAdapter().getCount());
        String rows = "";
        for (int i = 0; i < 6; i++) {
            // A null convertView makes the adapter build a fresh row for each position, so the
            // check does not depend on which rows are on screen.
            TextView title = (TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.list_item_songs_title);
            rows += title.getText() + ",";
        }
        // Only membership is checked, not order; the trailing comma stops one title from matching
        // inside a longer one.
        for (String song : new String[]{"Morning Light", "River Song", "Night Drive", "Iron Hills",
                "Broken Gate", "Blue Window"}) {
            assertTrue(rows, rows.contains(song + ","));
        }
        assertEquals("6", ((TextView) activity.findViewById(R.id.fragment_songs_counter)).getText().toString());
        // the player bar's texts use the app's font too
        TextView playerTitle = (TextView) activity.findViewById(R.id.player_song_title);
        // The typeface's family name shows which font asset the title was given.
        assertEquals("fonts/general.ttf", shadowOf(playerTitle.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void leavingRightAfterAPageIsMadeLeavesItsLateWorkUndone() {
        Host.install();
        Host.startMain();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // makes the playlists page, which loads 300 ms later
        ((ViewPager) main.get().findViewById(R.id.container)).setCurrentItem(2, false);
        main.pause().stop().destroy();
        // Runs past the 300 ms delay after the activity is gone.
        Host.run(1000);
    }

    @Test
    public void readAccessGrantedAfterTheStartLetsASongTapPlay() {
        Host.install();
        // Denied before the start, so the activity must ask for them and cannot load songs yet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Host.startMain();
        // the files page has nothing to go back in yet
        Pages.open(activity, 5).findViewById(R.id.fragment_files_back).performClick();
        Pages.open(activity, 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Answers the activity's last request with its own request code and permissions, both
        // granted, as the system would.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Host.run(1000);
        ListView list = (ListView) activity.findViewById(R.id.fragment_songs_listview);
        // Row 2 holds Iron Hills once the songs have loaded.
        Pages.click(list, 2);
        assertEquals("Iron Hills", Host.service().getPlayingSong().getTitle());
    }
}
