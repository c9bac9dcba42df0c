/*
 * These Robolectric tests drive MainActivity's library pages through the shared Host and Pages
 * helpers. Each test starts the activity with Host.startMain and opens a page by its pager index
 * with Pages.open. It then reads rows through the list's adapter and clicks, touches or swipes
 * views. After each action it calls Host.run, so that queued loading, queries and fragment
 * transactions finish before the assertions. MediaStoreWatch, where a test installs it, records
 * open cursors or slows writes, and preferences saved in one activity carry over to the next
 * Host.startMain within the same test.
 */
package com.cynorex.music_cube.fragments;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorex.music_cube.MediaStoreWatch;
import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.handlers.PreferenceHandler;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.utils.MovementCheck;
import com.cynorex.music_cube.utils.Utilities;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the Android views, content resolver and main looper inside the JVM, so every
 * Host.run call advances that simulated looper.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPagesTest {

    @Before
    public void setUp() {
        // Each test later calls Host.startMain or Host.service, so the install is repeated before
        // every test rather than done once per class.
        Host.install();
    }

    @Test
    public void songsPageShowsRowsPlaysOnTapAndOpensActionsOnLongPress() {
        MainActivity activity = Host.startMain();
        // Index 0 of the pager is the songs page; Pages.open waits 1000 ms so its list and counter
        // are filled.
        View page = Pages.open(activity, 0);
        AbsListView list = (AbsListView) page.findViewById(R.id.fragment_songs_listview);

        assertEquals("6", ((TextView) page.findViewById(R.id.fragment_songs_counter)).getText().toString());
        // A null convertView makes the adapter build a fresh row for position 0, so the check does
        // not depend on what the list has laid out; Blue Window comes first because the rows are
        // sorted by title.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Blue Window", text(row, R.id.list_item_songs_title));
        assertEquals("Eva Fox", text(row, R.id.list_item_songs_artist));
        // The expected text comes from the same converter the app uses, so only the 198000 ms
        // value is fixed here, not the time format.
        assertEquals(new Utilities().convertTimeToString(198000), text(row, R.id.list_item_songs_duration));

        // In title order (Blue Window, Broken Gate, Iron Hills, …) position 2 is Iron Hills, so
        // tapping it must make that the service's playing song.
        Pages.click(list, 2);
        assertEquals("Iron Hills", Host.service().getPlayingSong().getTitle());

        list.getChildAt(1).performLongClick();
        // The actions dialog is added by a fragment transaction, which only commits once the
        // looper runs.
        Host.run(300);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogActions"));
    }

    @Test
    public void searchFiltersRowsAndSavedSortOrderStays() {
        // The watch is installed before the activity starts, so it sees every query the songs page
        // opens.
        MediaStoreWatch store = MediaStoreWatch.install();
        View page = Pages.open(Host.startMain(), 0);
        AbsListView list = (AbsListView) page.findViewById(R.id.fragment_songs_listview);

        // matches the artist of three songs and the album "Stone Age" of none
        ((EditText) page.findViewById(R.id.fragment_songs_search)).setText("anna");
        // Filtering runs as a new query after the text changes, so the rows only update once the
        // looper has run.
        Host.run(500);
        assertEquals(asList("Morning Light", "Night Drive", "River Song"), Pages.rows(list, R.id.list_item_songs_title));
        // the list's cursor and its counter's, each query closing the one before
        for (int i = 0; i < 20 && songCursors(store) > 2; i++)
            Host.run(100);
        // Exactly two open song cursors means each typed filter's earlier cursor was closed; the
        // loop gives the closes up to 20 × 100 ms to happen.
        assertEquals(2, songCursors(store));

        ((EditText) page.findViewById(R.id.fragment_songs_search)).setText("");
        page.findViewById(R.id.fragment_songs_more).performClick();
        // The more button shows the sort dialog as a plain Dialog, which getLatestDialog returns
        // as the most recently shown one.
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.dg_sort_btn_7).performClick();
        // The test expects choice 7, once saved, to order songs by duration with the longest
        // first, as byDurationDesc lists.
        sort.findViewById(R.id.dg_sort_btn_save).performClick();
        Host.run(500);
        List<String> byDurationDesc = asList("Iron Hills", "Broken Gate", "Night Drive", "Morning Light", "Blue Window", "River Song");
        assertEquals(byDurationDesc, Pages.rows(list, R.id.list_item_songs_title));

        // a new start of the app keeps the saved order
        page = Pages.open(Host.startMain(), 0);
        // This page belongs to a newly built activity, so the order can only come from the saved
        // setting, not from the old list's state.
        assertEquals(byDurationDesc, Pages.rows((AbsListView) page.findViewById(R.id.fragment_songs_listview), R.id.list_item_songs_title));
    }

    @Test
    public void albumsPageShowsNamesAndCoversAndOpensAlbumDialog() {
        MainActivity activity = Host.startMain();
        AbsListView grid = (AbsListView) Pages.open(activity, 1).findViewById(R.id.fragment_album_grid);

        assertEquals(asList("First Steps", "Open Doors", "Stone Age"), Pages.rows(grid, R.id.grid_item_album_name));
        // The grid's adapter is wrapped for the scale-in animation, so Pages.rows reads its rows
        // through the wrapper.
        assertTrue(grid.getAdapter() instanceof ScaleInAnimationAdapter);
        // Covers load after the rows appear; the drawable is only checked after 1000 ms of looper
        // time.
        Host.run(1000);
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.grid_item_album_cover)).getDrawable());

        Pages.click(grid, 0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogAlbum"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void artistsPageOpensArtistDialogWhoseStripPlaysAndOpensAlbums() {
        MainActivity activity = Host.startMain();
        // Index 3 is the artists page; its rows are sorted by name.
        AbsListView list = (AbsListView) Pages.open(activity, 3).findViewById(R.id.fm_artists_listview);
        assertEquals(asList("Anna Berg", "Carl Dunn", "Eva Fox"), Pages.rows(list, R.id.list_item_artist_name));
        assertTrue(list.getAdapter() instanceof ScaleInAnimationAdapter);

        Pages.click(list, 1);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("DialogArtist").getView();
        RecyclerView strip = (RecyclerView) dialog.findViewById(R.id.dg_artist_grid_albums);
        // Carl Dunn, at position 1, has two entries in the album strip.
        assertEquals(2, strip.getAdapter().getItemCount());

        // bio and picture from the Last.fm stand-in's file; the picture's blue as Glide's RGB 565 holds it
        Host.run(2000);
        TextView bio = (TextView) dialog.findViewById(R.id.dg_artist_bio);
        assertTrue(bio.getText().toString().startsWith("Carl Dunn plays guitar and sings;"));
        // MovementCheck as the movement method is what turns a touch on the bio's link into an
        // activity start.
        assertTrue(bio.getMovementMethod() instanceof MovementCheck);
        Bitmap picture = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.dg_artist_image)).getDrawable()).getBitmap();
        assertEquals(Color.rgb(66, 109, 165), picture.getPixel(80, 80));

        // the bio's link, its first words, opens in a browser
        Pages.touch(bio, bio.getTotalPaddingLeft() + 2, bio.getTotalPaddingTop() + 2);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.last.fm/music/Carl+Dunn", link.getDataString());

        // "play": all of Carl Dunn's songs from the first
        Pages.tap(strip, strip.getChildAt(0));
        Host.run(500);
        MusicService service = Host.service();
        // Carl Dunn's two songs become the playing list, and Iron Hills, his first song, starts
        // playing.
        assertEquals(2, service.getPlayingSongList().size());
        assertEquals("Iron Hills", service.getPlayingSong().getTitle());

        // The strip's second entry is an album, so tapping it opens the album dialog instead of
        // playing.
        Pages.tap(strip, strip.getChildAt(1));
        Host.run(500);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogAlbum"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void artistDialogShowsErrorForUnknownArtistAndPlaceholderWithDownloadOff() {
        MainActivity activity = Host.startMain();
        AbsListView list = (AbsListView) Pages.open(activity, 3).findViewById(R.id.fm_artists_listview);

        // Eva Fox is not in the stand-in's file: the service answers with its error
        Pages.click(list, 2);
        Host.run(2000);
        DialogFragment artist = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogArtist");
        // When the lookup fails, the bio shows the app's error string instead of an artist text.
        assertEquals(activity.getString(R.string.dg_artist_error_bio), text(artist.getView(), R.id.dg_artist_bio));
        // Dismissing it first means the next lookup by the same tag finds the new dialog, not this
        // one.
        artist.dismiss();

        // with the download off, Anna Berg, whom the stand-in knows, gets no bio and the placeholder picture
        new PreferenceHandler(activity).saveSettingsAutoDownloadArtistArt(false);
        Pages.click(list, 0);
        Host.run(1000);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("DialogArtist").getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.dg_artist_bio_layout).getVisibility());
        assertEquals("", text(dialog, R.id.dg_artist_bio));
        View image = dialog.findViewById(R.id.dg_artist_image);
        // Drawing the ImageView into its own ARGB_8888 bitmap captures what it shows, including a
        // placeholder drawable that may not be a BitmapDrawable; only the centre pixel is
        // compared.
        Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shown));
        assertEquals(Color.rgb(0x78, 0x90, 0x9c), shown.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    @Test
    public void genresPageRemovesEmptyGenreAndOpensGenreDialog() {
        // The genre is inserted before the activity starts, so the genres page finds it in its
        // first load and removes it.
        addEmptyGenre();
        MainActivity activity = Host.startMain();
        View page = Pages.open(activity, 4);
        AbsListView grid = (AbsListView) page.findViewById(R.id.fragment_genre_grid);

        assertEquals(asList("Pop", "Rock"), Pages.rows(grid, R.id.grid_item_name_txt));
        TextView snack = (TextView) page.findViewById(android.support.design.R.id.snackbar_text);
        // The snackbar shows the removal message followed by the count of genres removed, 1 here
        // for Jazz.
        assertEquals(activity.getString(R.string.fm_genres_removed_unused_genres) + " 1", snack.getText().toString());

        Pages.click(grid, 1);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogGenre"));
    }

    @Test
    public void genreCleanupEndingAfterTheAppClosedLeavesItQuietly() throws InterruptedException {
        addEmptyGenre();
        Host.startMain();
        // Each write now takes 300 ms, so the cleanup is still running when the activity is
        // destroyed.
        MediaStoreWatch.install().writeMillis = 300;
        final List<Throwable> crashes = new ArrayList<>();
        // The previous handler is restored in the finally block, so later tests keep the usual
        // crash handling.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            // This activity has its own controller, so the test can pause, stop and destroy it
            // itself.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // the genres page starts its cleanup 300 ms after it is made, which the app outlives
            ((ViewPager) main.get().findViewById(R.id.container)).setCurrentItem(4, false);
            // Running 400 ms of looper time passes the 300 ms delay before the cleanup starts.
            Host.run(400);
            main.pause().stop().destroy();
            // Real time, not looper time, lets the background cleanup finish after the activity is
            // gone.
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing the list's text means a failure prints every exception that was caught.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void swipingTheCoverPlaysNextAndPreviousSong() {
        MainActivity activity = Host.startMain();
        // Position 3 in title order is Morning Light.
        Pages.click((AbsListView) Pages.open(activity, 0).findViewById(R.id.fragment_songs_listview), 3);
        MusicService service = Host.service();
        Song first = service.getPlayingSong();
        List<Song> playing = service.getPlayingSongList();
        int index = 0;
        // The playing list's order may differ from the page's rows, so the test finds where the
        // first song sits in it.
        while (playing.get(index).getID() != first.getID())
            index++;

        View cover = activity.findViewById(R.id.player_album_art);
        // A right-to-left swipe on the cover must play the song after it in the playing list; this
        // relies on that song not being last.
        Pages.swipe(cover, 250, 50, 20, 60);
        Host.run(500);
        assertEquals(playing.get(index + 1).getID(), service.getPlayingSong().getID());

        // The opposite swipe goes back to the song the test started with.
        Pages.swipe(cover, 20, 50, 250, 60);
        Host.run(500);
        assertEquals(first.getID(), service.getPlayingSong().getID());
    }

    /** A genre "Jazz" without songs, which the genres page's cleanup removes. */
    private static void addEmptyGenre() {
        ContentValues jazz = new ContentValues();
        jazz.put(MediaStore.Audio.Genres.NAME, "Jazz");
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, jazz);
    }

    /**
     * Every song query's selection contains is_music, so the number of pieces minus one is how
     * many song cursors are open; for example, two matches split the text into 3 pieces, giving 2.
     */
    private static int songCursors(MediaStoreWatch store) {
        return store.open().toString().split("is_music").length - 1;
    }

    private static String text(View row, int id) {
        // Reads the text of a TextView inside a row or dialog view.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
