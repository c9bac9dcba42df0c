/*
 * These Robolectric tests drive MusicService from the outside, the way a user or the system would:
 * through the songs page, the player bar's buttons and seekbar, a home-screen widget, the
 * notification's actions, media key broadcasts and Bluetooth or headset broadcasts. The helpers
 * keep the current activity and service in fields, wait for the player bar's title, and read the
 * playing position as an index into the service's playing list. Two tests stop and restart the app
 * to check what list the service restores from saved state.
 */
package com.cynorex.music_cube.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothProfile;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.handlers.CursorHandler;
import com.cynorex.music_cube.handlers.PreferenceHandler;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.receiver.MusicWidgetProvider;
import com.cynorex.music_cube.utils.Constants;
import com.cynorex.music_cube.utils.ListType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * Set by startAndTapSong or directly by a test, and replaced when a test restarts the app.
     */
    private MainActivity activity;
    private MusicService service;

    @Before
    public void start() {
        Host.install();
    }

    /** Starts MainActivity and taps row i of the songs page (sorted by title). */
    private void startAndTapSong(int i) {
        activity = Host.startMain();
        service = Host.service();
        // The songs page is the pager's first page, so its list is already in the activity's views
        // without opening it.
        ListView list = (ListView) activity.findViewById(R.id.fragment_songs_listview);
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        Host.run(500);
    }

    /** Runs the host until the player bar's polling shows this title. */
    static void waitForTitle(MainActivity activity, String title) throws InterruptedException {
        TextView view = (TextView) activity.findViewById(R.id.player_song_title);
        // The loop gives up after 300 rounds; each round sleeps 20 ms of real time and runs 100 ms
        // of looper time. The assertion after it reports the title that was last shown.
        for (int i = 0; i < 300 && !title.equals(view.getText().toString()); i++) {
            Thread.sleep(20);
            Host.run(100);
        }
        assertEquals(title, view.getText().toString());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs 1500 ms of looper time so that the service has handled the click.
        Host.run(1500);
    }

    private int playingIndex() {
        // Relies on Song equality for indexOf, which returns -1 if the playing song is not in the
        // list.
        return service.getPlayingSongList().indexOf(service.getPlayingSong());
    }

    /** A finger drags the large seekbar to its end, as a user seeks to the end of the song. */
    private void seekToEnd() {
        SeekBar bar = (SeekBar) activity.findViewById(R.id.player_large_seekbar);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP land at the bar's right edge, so the seekbar moves to its maximum, as if
            // the user seeked to the end.
            MotionEvent e = MotionEvent.obtain(t, t, action, bar.getWidth(), bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        Host.run(1000);
    }

    @Test
    public void tappedSongPlaysItsUriAndShowsInPlayerBarNotificationAndWidget() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registers a widget of the app's provider with the status layout; the returned id is used
        // to read its views later.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MusicWidgetProvider.class, R.layout.status_widget);
        // Row 5 in title order is River Song.
        startAndTapSong(5);

        waitForTitle(activity, "River Song");
        assertTrue(service.isPlaying());
        // The player's source is the media URI of song id 2, the id behind River Song.
        assertEquals(Uri.parse("content://media/external/audio/media/2"), shadowOf(service.getMediaPlayer()).getSourceUri());
        assertEquals("Anna Berg", ((TextView) activity.findViewById(R.id.player_artist)).getText().toString());
        assertEquals("3:07", ((TextView) activity.findViewById(R.id.player_song_duration)).getText().toString());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE);
        assertEquals("River Song", n.extras.getString(Notification.EXTRA_TITLE));
        TextView widgetTitle = (TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)
                .findViewById(R.id.status_widget_title);
        assertEquals("River Song - Anna Berg", widgetTitle.getText().toString());

        // the widget's next button reaches the service
        int index = playingIndex();
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.status_widget_bar_next).performClick();
        Host.run(500);
        // The modulo wraps the index past the last of the six songs back to 0.
        assertEquals((index + 1) % 6, playingIndex());
        assertEquals(service.getPlayingSong().getTitle() + " - " + service.getPlayingSong().getArtist(),
                widgetTitle.getText().toString());
    }

    @Test
    public void nextPrevSeekAndEndOfSongWithRepeatAndShuffle() throws Exception {
        startAndTapSong(0);
        waitForTitle(activity, "Blue Window");
        List<Song> songs = service.getPlayingSongList();
        int first = playingIndex();
        // The second song wraps to index 0 if the first is the last in the list.
        int second = (first + 1) % songs.size();

        click(R.id.player_skip_next);
        assertEquals(second, playingIndex());
        click(R.id.player_skip_preview);
        assertEquals(first, playingIndex());
        // each played song once, the newest first
        List<Song> recent = new PreferenceHandler(activity).getRecentlyPlayedSongs();
        assertEquals(2, recent.size());
        assertEquals(songs.get(first).getID(), recent.get(0).getID());
        assertEquals(songs.get(second).getID(), recent.get(1).getID());

        // the end of a song plays the next one
        waitForTitle(activity, "Blue Window");
        // Seeking to the end completes the song, which must start the next one and keep playing.
        seekToEnd();
        assertEquals(second, playingIndex());
        assertTrue(service.isPlaying());

        // repeat plays it again
        click(R.id.player_btn_repeat);
        assertTrue(service.isRepeatOn());
        waitForTitle(activity, songs.get(second).getTitle());
        seekToEnd();
        assertEquals(second, playingIndex());
        // With repeat on, the same index plays again from the start, so the position is still
        // under 5000 ms.
        assertTrue(service.getSongStreamPosition() < 5000);

        // shuffle turns repeat off and picks another song
        click(R.id.player_btn_shuffle);
        assertTrue(service.isShuffleOn());
        assertFalse(service.isRepeatOn());
        seekToEnd();
        // With shuffle on, completion must move to another index.
        assertTrue(playingIndex() != second);
    }

    @Test
    public void mediaKeysBluetoothAndHeadsetReachTheService() {
        startAndTapSong(0);
        Context app = RuntimeEnvironment.getApplication();
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The play/pause key pauses the song that the tap started.
        app.sendBroadcast(key);
        Host.run(500);
        assertFalse(service.isPlaying());

        // Connecting a Bluetooth audio device resumes playback, and disconnecting it pauses.
        String a2dp = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
        app.sendBroadcast(new Intent(a2dp).putExtra(BluetoothProfile.EXTRA_STATE,
                BluetoothProfile.STATE_CONNECTED));
        Host.run(500);
        assertTrue(service.isPlaying());
        app.sendBroadcast(new Intent(a2dp).putExtra(BluetoothProfile.EXTRA_STATE,
                BluetoothProfile.STATE_DISCONNECTED));
        Host.run(500);
        assertFalse(service.isPlaying());

        // For a plugged headset, state 1 resumes playback and 0 pauses it.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Host.run(500);
        assertTrue(service.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Host.run(500);
        assertFalse(service.isPlaying());

        // the next key skips to the following song
        int index = playingIndex();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        Host.run(500);
        assertEquals((index + 1) % 6, playingIndex());
    }

    @Test
    public void closeActionStopsAndFinishesMainThenTheRestartRestoresTheList() throws Exception {
        activity = Host.startMain();
        service = Host.service();
        // as the artist dialog plays an artist
        List<Song> songs = new CursorHandler(activity).getSongsByArtist("Carl Dunn");
        service.setPlayingSongList(songs, ListType.ARTIST);
        service.setSongIndex(1);
        service.playSong();
        Host.run(500);
        String title = songs.get(1).getTitle();

        Context app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE);
        // The notification's fourth action is expected to close the app: MainActivity finishes and
        // Host.service returns null.
        n.actions[3].actionIntent.send();
        Host.run(500);
        assertTrue(activity.isFinishing());
        assertNull(Host.service());

        // the finishing activity stops, saving the list, and the app starts again
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        activity = Host.startMain();
        service = Host.service();
        // The restored list is marked LAST_PLAYED and keeps both songs, with the same song
        // selected but not playing.
        assertEquals(ListType.LAST_PLAYED, service.getPlayingListType());
        assertEquals(2, service.getPlayingSongList().size());
        assertEquals(title, service.getPlayingSong().getTitle());
        assertFalse(service.isPlaying());
        waitForTitle(activity, title);
    }

    @Test
    public void restartAfterTheLastSongWasDeletedRestoresTheLibraryAtItsStart() {
        startAndTapSong(5);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        // Song id 2 is the one that was playing; it is deleted after the stop saved the list.
        activity.getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2), null, null);
        activity.stopService(new Intent(activity, MusicService.class));
        Host.run(100);
        assertNull(Host.service());

        Host.startMain();
        service = Host.service();
        // With the saved song gone, the service falls back to the whole library, the 5 remaining
        // songs, starting at its first song without playing.
        assertEquals(ListType.LIBRARY, service.getPlayingListType());
        assertEquals(5, service.getPlayingSongList().size());
        assertEquals(service.getPlayingSongList().get(0), service.getPlayingSong());
        assertFalse(service.isPlaying());
    }
}
