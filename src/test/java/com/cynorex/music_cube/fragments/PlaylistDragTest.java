/*
 * These Robolectric tests cover the playlist dialog's member list. Setup inserts a playlist "Road"
 * holding songs 1, 2 and 3 into the content resolver, opens it from the playlists page, and keeps
 * the dialog's list in a field. Each test then drags a row by its handle, or swipes a row
 * sideways, through Pages.swipe. It checks both the shown rows and the member song ids that
 * memberIds reads back from the resolver, so the new order or removal must be stored as well as
 * shown.
 */
package com.cynorex.music_cube.fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;

import com.cynorex.music_cube.MediaStoreWatch;
import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDragTest {

    /**
     * Used both to build the playlist in setup and to read its members back in the tests.
     */
    private ContentResolver resolver;
    /**
     * The playlist's id, taken from the URI its insert returns; members() needs it to address the
     * playlist's member table.
     */
    private long playlistId;
    /**
     * Set in setup to the open playlist dialog's member list; every test drags or swipes inside
     * it.
     */
    private AbsListView list;

    /** A playlist "Road" of songs 1, 2, 3, opened from the playlists page. */
    @Before
    public void openPlaylist() {
        Host.install();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Road");
        playlistId = ContentUris.parseId(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        // Each song id is also its PLAY_ORDER, so the members start in the order 1, 2, 3.
        for (int id = 1; id <= 3; id++) {
            values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, id);
            resolver.insert(members(), values);
        }
        MainActivity activity = Host.startMain();
        // Index 2 of the pager is the playlists page.
        AbsListView grid = (AbsListView) Pages.open(activity, 2).findViewById(R.id.fragment_playlist_grid);
        assertEquals(asList("Road"), Pages.rows(grid, R.id.grid_item_name_txt));
        Pages.click(grid, 0);
        list = (AbsListView) activity.getSupportFragmentManager().findFragmentByTag("DialogPlaylist").getView()
                .findViewById(R.id.dialog_playlist_members_listview);
        // The dialog loads its members after it is shown, so the looper runs before its rows are
        // read.
        Host.run(500);
        // Song ids 1, 2 and 3 show as Morning Light, River Song and Night Drive.
        assertEquals(asList("Morning Light", "River Song", "Night Drive"), Pages.rows(list, R.id.list_item_player_songs_title));
    }

    @Test
    public void rowDraggedByItsHandleKeepsNewOrderInMediaStore() {
        View first = list.getChildAt(0);
        View handle = first.findViewById(R.id.list_item_player_songs_draganddrop_touchview);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        // The finger starts on the first row's drag handle and ends 2 px above the bottom of the
        // third row, so the row drops into the last place.
        Pages.swipe(list, x, y, x, list.getChildAt(2).getBottom() - 2);
        Host.run(1500);

        assertEquals(asList("River Song", "Night Drive", "Morning Light"), Pages.rows(list, R.id.list_item_player_songs_title));
        // Read back from the resolver with no sort order given, the ids 2, 3, 1 show that the new
        // order was saved.
        assertEquals(asList(2L, 3L, 1L), memberIds());
    }

    @Test
    public void twoQuickMovesOnSlowStorageAreStoredOnceInTheirLastOrder() throws InterruptedException {
        // Each write now takes 50 ms, so the first drag's save is still pending when the second
        // drag happens.
        MediaStoreWatch.install().writeMillis = 50;
        drag(0, 2);
        // the list settles, with no time for the first save
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The second drag again moves the first row to the end: 2, 3, 1 becomes 3, 1, 2.
        drag(0, 2);
        // the saves get real time to finish
        Thread.sleep(1500);

        assertEquals(asList("Night Drive", "Morning Light", "River Song"), Pages.rows(list, R.id.list_item_player_songs_title));
        // Only the last order, 3, 1, 2, may be stored, and the two saves must not mix their
        // orders.
        assertEquals(asList(3L, 1L, 2L), memberIds());
    }

    /** Drags row "from" by its handle onto the bottom of row "to". */
    private void drag(int from, int to) {
        View row = list.getChildAt(from);
        View handle = row.findViewById(R.id.list_item_player_songs_draganddrop_touchview);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        // The finger starts at the middle of the handle and moves straight down to 2 px above the
        // bottom of row "to".
        Pages.swipe(list, x, row.getTop() + row.getHeight() / 2f, x, list.getChildAt(to).getBottom() - 2);
    }

    @Test
    public void rowSwipedAwayLeavesThePlaylist() {
        View second = list.getChildAt(1);
        float y = second.getTop() + second.getHeight() / 2f;
        // The finger moves along the middle of the second row, from x 20 to 5 px short of the
        // right edge, far enough to swipe the row away.
        Pages.swipe(list, 20, y, list.getWidth() - 5, y);
        Host.run(1500);

        assertEquals(asList("Morning Light", "Night Drive"), Pages.rows(list, R.id.list_item_player_songs_title));
        // Song 2 leaves the playlist in the resolver too, not only in the list.
        assertEquals(asList(1L, 3L), memberIds());
    }

    private Uri members() {
        // This is the member table of this playlist on the "external" volume.
        return MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
    }

    private List<Long> memberIds() {
        List<Long> ids = new ArrayList<>();
        Cursor c = resolver.query(members(), new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        // Ids are collected in the order the resolver returns them; the cursor is closed before
        // returning.
        while (c.moveToNext())
            ids.add(c.getLong(0));
        c.close();
        return ids;
    }
}
