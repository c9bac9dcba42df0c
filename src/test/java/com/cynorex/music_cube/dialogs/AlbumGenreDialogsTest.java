/*
 * Opens the album and genre dialogs by tapping a named entry on their pages. It checks that
 * playing the album queues its two songs in track order with the album list type, and that the
 * genre dialog's three tabs list the genre's songs and artists. A fresh activity is started before
 * each test.
 */
package com.cynorex.music_cube.dialogs;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.fragments.Pages;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.utils.ListType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlbumGenreDialogsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Host.install();
        activity = Host.startMain();
    }

    @Test
    public void albumPlayAllPlaysItsSongsInTrackOrder() {
        // Page 1 holds the albums grid.
        tapNamed(Pages.open(activity, 1), R.id.fragment_album_grid, R.id.grid_item_album_name, "Stone Age");
        View dialog = Steps.dialog(activity, "DialogAlbum");
        assertEquals("Stone Age", ((TextView) dialog.findViewById(R.id.dg_album_name)).getText().toString());
        assertEquals("Carl Dunn", ((TextView) dialog.findViewById(R.id.dg_album_artist)).getText().toString());

        Steps.click(dialog, R.id.dg_album_play);
        String titles = "";
        for (Song song : Host.service().getPlayingSongList())
            titles += song.getTitle() + ",";
        // The album has two songs, queued by track number rather than by title.
        assertEquals("Iron Hills,Broken Gate,", titles);
        assertEquals("Iron Hills", Host.service().getPlayingSong().getTitle());
        // The service records that the queue came from an album.
        assertEquals(ListType.ALBUM, Host.service().getPlayingListType());
        assertEquals(activity.getString(R.string.dg_general_play_album), Steps.notice(dialog));
    }

    @Test
    public void genreDialogShowsSongsAlbumsAndArtistsTabs() {
        // Page 4 holds the genres grid.
        tapNamed(Pages.open(activity, 4), R.id.fragment_genre_grid, R.id.grid_item_name_txt, "Rock");
        View dialog = Steps.dialog(activity, "DialogGenre");
        assertEquals("Rock", ((TextView) dialog.findViewById(R.id.dg_genre_name)).getText().toString());

        ViewPager pager = (ViewPager) dialog.findViewById(R.id.dg_genre_viewpager);
        PagerAdapter tabs = pager.getAdapter();
        assertEquals("Songs,Albums,Artists", tabs.getPageTitle(0) + "," + tabs.getPageTitle(1) + "," + tabs.getPageTitle(2));
        // The first tab exists as soon as the dialog shows; the third is created only after the
        // pager moves to it and the host runs.
        assertEquals(2, ((ListView) tab(pager, 0).findViewById(R.id.fm_genre_songs_listview)).getAdapter().getCount());
        pager.setCurrentItem(2, false);
        Host.run(500);
        assertEquals(1, ((ListView) tab(pager, 2).findViewById(R.id.fm_genre_artist_listview)).getAdapter().getCount());
    }

    private View tab(ViewPager pager, int i) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DialogGenre");
        // Pager pages are tagged android:switcher with the pager id and position, and they live in
        // the dialog's child fragment manager, not the activity's.
        return dialog.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i).getView();
    }

    /** Taps the row of the page's grid whose text view shows this name. */
    private void tapNamed(View page, int gridId, int textId, String name) {
        AdapterView<?> grid = (AdapterView<?>) page.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds a fresh row for each position to read its text, and taps the first one that
            // matches.
            View row = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                Pages.click(grid, i);
                return;
            }
        }
        // Fails with the name when no row shows it.
        throw new AssertionError(name + " not shown");
    }
}
