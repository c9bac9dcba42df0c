/*
 * Tests the player queue dialog under Robolectric. In each test a tap on the first row of the
 * songs page starts playback, and the player's playlist button then opens the dialog tagged
 * "Player Queue". The first test taps a queue row and removes another, then checks the service's
 * playing song, its list type and the header count. The second test drags a row by its handle,
 * then taps the songs page and checks that the service plays the library again. titleColor reads a
 * row's title colour from a freshly built row view.
 */
package com.cynorex.music_cube.dialogs;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.fragments.Pages;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.utils.ListType;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PlayerQueueTest {

    @Test
    public void queueMarksThePlayingSongPlaysATappedOneAndDropsASwipedOne() {
        Host.install();
        MainActivity activity = Host.startMain();
        // The tap on page 0's first row gives the service a playing song and a queue, which the
        // dialog opened below then lists.
        Pages.click((AdapterView<?>) Pages.open(activity, 0).findViewById(R.id.fragment_songs_listview), 0);
        MusicService service = Host.service();
        Steps.click(activity.findViewById(android.R.id.content), R.id.player_btn_playlist);
        View dialog = Steps.dialog(activity, "Player Queue");
        DynamicListView list = (DynamicListView) dialog.findViewById(R.id.dg_queue_listview);
        // The tap above queued six songs, and the playing one's title is drawn in col_main.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(ContextCompat.getColor(activity, R.color.col_main), titleColor(list, service.getPlayingSong()));

        Pages.click(list, 3);
        Song tapped = (Song) list.getAdapter().getItem(3);
        // assertSame shows that the queue's adapter items are the very Song objects the service
        // plays, not copies.
        assertSame(tapped, service.getPlayingSong());
        assertEquals(ContextCompat.getColor(activity, R.color.col_main), titleColor(list, tapped));

        Song first = (Song) list.getAdapter().getItem(0);
        // dismiss(0) removes row 0 without a gesture, and Host.run(1500) comes before the checks.
        // The queue drops from 6 to 5, the tapped song keeps playing, and the header text follows
        // the new size.
        list.dismiss(0);
        Host.run(1500);
        assertEquals(5, service.getPlayingSongList().size());
        assertEquals(false, service.getPlayingSongList().contains(first));
        assertSame(tapped, service.getPlayingSong());
        // Removing a song turns the queue into a CUSTOM list.
        assertEquals(ListType.CUSTOM, service.getPlayingListType());
        assertEquals("5 Songs", ((TextView) dialog.findViewById(R.id.dg_queue_num_songs)).getText().toString());
    }

    @Test
    public void aMovedSongMakesTheQueueCustomSoASongsPageTapPlaysTheLibraryAgain() {
        Host.install();
        MainActivity activity = Host.startMain();
        AdapterView<?> songs = (AdapterView<?>) Pages.open(activity, 0).findViewById(R.id.fragment_songs_listview);
        Pages.click(songs, 0);
        MusicService service = Host.service();
        Song playing = service.getPlayingSong();
        Steps.click(activity.findViewById(android.R.id.content), R.id.player_btn_playlist);
        View dialog = Steps.dialog(activity, "Player Queue");
        DynamicListView list = (DynamicListView) dialog.findViewById(R.id.dg_queue_listview);

        Song moved = (Song) list.getAdapter().getItem(0);
        View first = list.getChildAt(0);
        // The drag has to start on the drag-and-drop handle, so the touch is aimed at the centre
        // of that view.
        View handle = first.findViewById(R.id.list_item_player_songs_draganddrop_touchview);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        // x stays the same, so the gesture is vertical. It ends 2 px above row 1's bottom edge, so
        // row 0 is dropped at index 1.
        Pages.swipe(list, x, first.getTop() + first.getHeight() / 2f, x, list.getChildAt(1).getBottom() - 2);
        Host.run(1500);
        assertSame(moved, service.getPlayingSongList().get(1));
        assertSame(playing, service.getPlayingSong());
        // Reordering also makes the queue CUSTOM, and the playing song is unchanged.
        assertEquals(ListType.CUSTOM, service.getPlayingListType());

        Steps.click(dialog, R.id.dg_queue_close);
        // With the dialog closed, a tap on songs row 1 replaces the custom queue with the library
        // and plays that row. The row's item id equals the playing song's ID.
        Pages.click(songs, 1);
        assertEquals(ListType.LIBRARY, service.getPlayingListType());
        assertEquals(songs.getItemIdAtPosition(1), service.getPlayingSong().getID());
    }

    /**
     * Finds the song by identity (==) and builds its row with getView(i, null, list), so no
     * recycled view is reused. Returns 0 when the song is not in the adapter.
     */
    private int titleColor(AdapterView<?> list, Song song) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == song)
                return ((TextView) list.getAdapter().getView(i, null, list)
                        .findViewById(R.id.list_item_player_songs_title)).getCurrentTextColor();
        }
        return 0;
    }
}
