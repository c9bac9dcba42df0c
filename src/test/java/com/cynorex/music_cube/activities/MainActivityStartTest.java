package com.cynorex.music_cube.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorex.music_cube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void showsSixPagesAndEveryScannedSongWithItsCounter() {
        Host.install();
        MainActivity activity = Host.startMain();

        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.container)).getAdapter();
        String titles = "";
        for (int i = 0; i < pages.getCount(); i++) {
            titles += pages.getPageTitle(i) + ",";
        }
        assertEquals("Songs,Albums,Playlists,Artists,Genres,Files,", titles);

        ListView list = (ListView) activity.findViewById(R.id.fragment_songs_listview);
        assertEquals(6, list.getAdapter().getCount());
        String rows = "";
        for (int i = 0; i < 6; i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.list_item_songs_title);
            rows += title.getText() + ",";
        }
        for (String song : new String[]{"Morning Light", "River Song", "Night Drive", "Iron Hills",
                "Broken Gate", "Blue Window"}) {
            assertTrue(rows, rows.contains(song + ","));
        }
        assertEquals("6", ((TextView) activity.findViewById(R.id.fragment_songs_counter)).getText().toString());
        // the player bar's texts use the app's font too
        TextView playerTitle = (TextView) activity.findViewById(R.id.player_song_title);
        assertEquals("fonts/general.ttf", shadowOf(playerTitle.getTypeface()).getFontDescription().getFamilyName());
    }
}
