/*
 * Tests the playlist dialogs against the playlist tables of Robolectric's content resolver. It
 * covers creating a playlist from the playlists page, renaming and deleting one through its
 * dialog, and adding a song to a playlist from the song actions. start can first insert an empty
 * playlist "Road", then starts MainActivity and opens page 2. names, memberTitles and gridName
 * read the outcome back from the store and the grid.
 */
package com.cynorex.music_cube.dialogs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.fragments.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDialogsTest {

    /**
     * Used both to seed playlists before the app starts and to read the stored rows after each
     * step.
     */
    private ContentResolver resolver;
    /**
     * Set only by start, so every test calls start before it touches the activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.install();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void newPlaylistNeedsANameThenShowsOnThePlaylistsPage() {
        View page = start(false);
        Steps.click(page, R.id.fragment_playlist_add_field);
        View dialog = Steps.dialog(activity, "DialogNewPlaylist");
        Steps.click(dialog, R.id.dg_new_playlist_create);
        // With no name typed, the dialog shows the "empty" notice in its snackbar. The later check
        // of "Road," alone shows this attempt stored nothing.
        assertEquals(activity.getString(R.string.dg_new_playlist_empty), Steps.notice(dialog));

        ((EditText) dialog.findViewById(R.id.dg_new_playlist_name)).setText(" Road ");
        // " Road " is stored as "Road" and shown as "Road" in the grid, so the name is trimmed
        // before it is saved.
        Steps.click(dialog, R.id.dg_new_playlist_create);
        assertEquals("Road,", names());
        assertEquals("Road", gridName(page));
    }

    @Test
    public void renameKeepsTheNameWhenEmptyOrUnchanged() {
        View page = start(true);
        Pages.click((AdapterView<?>) page.findViewById(R.id.fragment_playlist_grid), 0);
        View dialog = Steps.dialog(activity, "DialogPlaylist");
        EditText name = (EditText) dialog.findViewById(R.id.dg_playlist_ov_name);

        // Each case is {typed text, string resource name of the expected notice, playlist name
        // stored afterwards}. The cases run in order on one playlist: empty keeps "Road", "Road"
        // again is no change, "Trip" renames, "Trip" again is no change, and empty still keeps
        // "Trip".
        String[][] cases = {{"", "dg_new_playlist_empty", "Road"}, {"Road", "dg_new_playlist_no_change", "Road"},
                {"Trip", "dg_playlist_renamed_success", "Trip"}, {"Trip", "dg_new_playlist_no_change", "Trip"},
                {"", "dg_new_playlist_empty", "Trip"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            // The rename is submitted with the keyboard's Done action on the name field.
            name.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Host.run(1000);
            // getIdentifier turns the case's resource name into its id when the test runs.
            int notice = activity.getResources().getIdentifier(c[1], "string", activity.getPackageName());
            assertEquals(activity.getString(notice), Steps.notice(dialog));
            assertEquals(c[2] + ",", names());
        }
        // After the final empty case, the field shows the kept name "Trip" again.
        assertEquals("Trip", name.getText().toString());
        assertEquals("Trip", gridName(page));
    }

    @Test
    public void deleteAfterConfirmationEmptiesThePage() {
        View page = start(true);
        AbsListView grid = (AbsListView) page.findViewById(R.id.fragment_playlist_grid);
        Pages.click(grid, 0);
        Steps.click(Steps.dialog(activity, "DialogPlaylist"), R.id.dg_playlist_delete);
        // Delete asks first; clicking the positive button of the latest AlertDialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(1000);

        assertEquals("", names());
        // The store has no playlist rows left, and the grid is empty too.
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void songActionsAddTheSongToAPlaylistOrANewOne() {
        start(true);
        AdapterView<?> songs = (AdapterView<?>) Pages.open(activity, 0).findViewById(R.id.fragment_songs_listview);
        // Calls the long-click listener directly for row 0, which opens the song's actions dialog.
        songs.getOnItemLongClickListener().onItemLongClick(songs, songs.getChildAt(0), 0, 0);
        Host.run(500);
        View actions = Steps.dialog(activity, "DialogActions");
        String title = ((TextView) actions.findViewById(R.id.dg_actions_title)).getText().toString();

        Steps.click(actions, R.id.dg_actions_playlist);
        // In the playlist chooser, item 0 is the existing "Road". Item 1, used below, leads to the
        // new-playlist dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.run(500);
        assertEquals(activity.getString(R.string.dg_actions_added_playlist), Steps.notice(actions));

        Steps.click(actions, R.id.dg_actions_playlist);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.run(500);
        View dialog = Steps.dialog(activity, "DialogNewPlaylist");
        ((EditText) dialog.findViewById(R.id.dg_new_playlist_name)).setText("Gym");
        Steps.click(dialog, R.id.dg_new_playlist_create);

        assertEquals("Road,Gym,", names());
        assertEquals(title, memberTitles(1));
        // Road and Gym are read as playlist ids 1 and 2, and each now holds just the long-pressed
        // song.
        assertEquals(title, memberTitles(2));
    }

    /** Starts the app, with a playlist "Road" holding no songs if asked, and opens the playlists page. */
    private View start(boolean withRoad) {
        // The playlist is inserted before startMain, so it exists when the page first loads.
        if (withRoad) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, "Road");
            resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        }
        activity = Host.startMain();
        return Pages.open(activity, 2);
    }

    private String gridName(View page) {
        AbsListView grid = (AbsListView) page.findViewById(R.id.fragment_playlist_grid);
        // Builds grid row 0 afresh and reads its name, so it only sees the first playlist.
        return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_item_name_txt)).getText().toString();
    }

    private String names() {
        return column(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.NAME);
    }

    /**
     * Drops the final trailing comma. One member gives just its title. The playlist needs at least
     * one member, because substring(0, -1) throws.
     */
    private String memberTitles(long playlistId) {
        String titles = column(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), "title");
        return titles.substring(0, titles.length() - 1);
    }

    /**
     * Joins the first column of every row, each followed by a comma. For example, two rows Road
     * and Gym give "Road,Gym,", and no rows give "".
     */
    private String column(android.net.Uri uri, String column) {
        String values = "";
        Cursor c = resolver.query(uri, new String[]{column}, null, null, null);
        while (c.moveToNext())
            values += c.getString(0) + ",";
        c.close();
        return values;
    }
}
