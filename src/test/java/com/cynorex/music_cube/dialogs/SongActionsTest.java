/*
 * Tests the song actions dialog, which a long press on the songs page opens, together with the tag
 * editor and the play action on a playlist member. actionsOfSong starts MainActivity, finds the
 * row by title with rowOf and calls the long-click listener. Each test then taps an action through
 * Steps and checks the MediaStore, the started intent or MusicService. Two tests install
 * MediaStoreWatch, one to list the cursors left open and one to make updates fail.
 */
package com.cynorex.music_cube.dialogs;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cynorex.music_cube.MediaStoreWatch;
import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.fragments.Pages;
import com.cynorex.music_cube.handlers.CursorHandler;
import com.cynorex.music_cube.handlers.TagHandler;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.utils.ListType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {

    /**
     * Set by actionsOfSong, or directly where a test starts the app itself.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.install();
    }

    @Test
    public void ringtoneFlagsTheSongWithANotice() {
        View actions = actionsOfSong("Blue Window");
        Steps.click(actions, R.id.dg_actions_ringtone);
        assertEquals(activity.getString(R.string.dg_actions_ringtone_set), Steps.notice(actions));
        Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE}, MediaStore.Audio.Media.IS_RINGTONE + " =1", null, null);
        assertTrue(c.moveToFirst());
        // Joining the title and the row count proves that exactly one song, Blue Window, is
        // flagged as the ringtone.
        assertEquals("Blue Window,1", c.getString(0) + "," + c.getCount());
        c.close();
    }

    @Test
    public void shareSendsTheSongFileThroughAChooser() {
        Steps.click(actionsOfSong("Blue Window"), R.id.dg_actions_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " audio/*", send.getAction() + " " + send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The uri is the assertion message, so a failure shows the actual stream.
        assertTrue(stream.toString(), stream.toString().startsWith("file:") && stream.getPath().endsWith("/Download/Blue Window.mp3"));
    }

    @Test
    public void playFromTheSongsPagePlaysTheLibraryAtThatSong() {
        Steps.click(actionsOfSong("Night Drive"), R.id.dg_actions_play);
        assertEquals("Night Drive", Host.service().getPlayingSong().getTitle());
        // Playing from the songs page queues the LIBRARY and starts at the chosen song.
        assertEquals(ListType.LIBRARY, Host.service().getPlayingListType());
    }

    @Test
    public void songLookupsOfTheActionsAndThePlayerBarCloseTheirCursors() {
        // It is installed before the app starts, so the player bar's first lookups are watched
        // too.
        MediaStoreWatch store = MediaStoreWatch.install();
        View actions = actionsOfSong("Night Drive");
        // the player bar at the start and the actions read songs by id
        assertFalse(openAfterLookups(store), openAfterLookups(store).contains("_id =?"));
        Steps.click(actions, R.id.dg_actions_play);
        Host.run(1000);
        // and the player bar again for the song now playing
        assertEquals("Night Drive", Host.service().getPlayingSong().getTitle());
        assertFalse(openAfterLookups(store), openAfterLookups(store).contains("_id =?"));
    }

    /** The cursors still open once the player bar's lookup threads have had time to end. */
    private static String openAfterLookups(MediaStoreWatch store) {
        // Polls at most 20 times with Host.run(100), so at most 2000 of Host.run, and stops as
        // soon as no "_id =?" cursor is open. It returns the list either way and leaves the
        // verdict to the caller.
        for (int i = 0; i < 20 && store.open().toString().contains("_id =?"); i++)
            Host.run(100);
        return store.open().toString();
    }

    @Test
    public void playFromAPlaylistPlaysItsMembersAtThatSong() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Road");
        Uri playlist = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // Members are audio ids 4, 5 and 6, each with a play order equal to its id, so they list
        // in that order.
        for (int id = 4; id <= 6; id++) {
            values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, id);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.withAppendedPath(playlist, "members"), values);
        }
        activity = Host.startMain();
        Pages.click((AdapterView<?>) Pages.open(activity, 2).findViewById(R.id.fragment_playlist_grid), 0);
        // Row 1 is the second member, audio id 5. Its play action queues all three members and
        // starts at that song, Broken Gate.
        Pages.click((AdapterView<?>) Steps.dialog(activity, "DialogPlaylist").findViewById(R.id.dialog_playlist_members_listview), 1);
        // A member row opens the dialog tagged DialogAddToPlaylist, and its play button is the one
        // pressed.
        Steps.click(Steps.dialog(activity, "DialogAddToPlaylist"), R.id.dg_actions_play);

        String titles = "";
        for (Song song : Host.service().getPlayingSongList())
            titles += song.getTitle() + ",";
        assertEquals("Iron Hills,Broken Gate,Blue Window,", titles);
        assertEquals("Broken Gate", Host.service().getPlayingSong().getTitle());
        assertEquals(ListType.PLAYLIST, Host.service().getPlayingListType());
    }

    @Test
    public void tagSaveWritesTheChangedTitleAndANewGenre() {
        Steps.click(actionsOfSong("Blue Window"), R.id.dg_actions_tags);
        View editor = Steps.dialog(activity, "DialogTagEditor");
        // The fields are read in the order title, artist, album, track, year and genre, matching
        // the expected string below.
        int[] fields = {R.id.dg_song_ov_title, R.id.dg_song_ov_artist, R.id.dg_song_ov_album, R.id.dg_song_ov_track,
                R.id.dg_song_ov_year, R.id.dg_song_ov_genre};
        String shown = "";
        for (int field : fields)
            shown += ((TextView) editor.findViewById(field)).getText() + ",";
        assertEquals("Blue Window,Eva Fox,Open Doors,1,2015,Pop,", shown);

        ((TextView) editor.findViewById(R.id.dg_song_ov_title)).setText("Blue Door");
        ((TextView) editor.findViewById(R.id.dg_song_ov_genre)).setText("Jazz");
        Steps.click(editor, R.id.dg_song_ov_save);
        Host.run(2000);

        // Audio id 6 is the song opened in the editor. Its genre and title are read back through
        // the handlers, and the songs page shows the new title.
        assertEquals("Jazz", new TagHandler(activity).getGenreNameFromAudioId(6));
        assertEquals("Blue Door", new CursorHandler(activity).getSongByAudioId(6).getTitle());
        assertTrue(rowOf(songs(), "Blue Door") >= 0);
    }

    @Test
    public void aRefusedTagSaveSaysSoAndKeepsTheTags() {
        Steps.click(actionsOfSong("Blue Window"), R.id.dg_actions_tags);
        View editor = Steps.dialog(activity, "DialogTagEditor");
        // Installed after the editor is open, with updates refused, so the save fails with the
        // error toast and the title stays unchanged.
        MediaStoreWatch.install().refuseUpdates = true;
        ((TextView) editor.findViewById(R.id.dg_song_ov_title)).setText("Blue Door");
        Steps.click(editor, R.id.dg_song_ov_save);
        Host.run(2000);

        assertEquals(activity.getString(R.string.dg_metadata_error_save), ShadowToast.getTextOfLatestToast());
        assertEquals("Blue Window", new CursorHandler(activity).getSongByAudioId(6).getTitle());
    }

    /** Long-presses the song on the songs page, which opens its actions. */
    private View actionsOfSong(String title) {
        activity = Host.startMain();
        AdapterView<?> songs = songs();
        // The listener gets a null view and id 0; only the position found by rowOf is meaningful
        // here.
        songs.getOnItemLongClickListener().onItemLongClick(songs, null, rowOf(songs, title), 0);
        Host.run(500);
        return Steps.dialog(activity, "DialogActions");
    }

    private AdapterView<?> songs() {
        // Page 0 is the songs page, and its adapter items are cursors.
        return (AdapterView<?>) Pages.open(activity, 0).findViewById(R.id.fragment_songs_listview);
    }

    /**
     * Each item is the adapter's cursor moved to row i, and its TITLE column is compared. Returns
     * -1 when no row matches.
     */
    private int rowOf(AdapterView<?> songs, String title) {
        for (int i = 0; i < songs.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) songs.getAdapter().getItem(i);
            if (title.equals(row.getString(row.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))))
                return i;
        }
        return -1;
    }
}
