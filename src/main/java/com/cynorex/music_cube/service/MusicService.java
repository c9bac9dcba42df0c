/*
 * Owns one MediaPlayer and the playing list. Controls arrive either as started intents handled in
 * onStartCommand or as direct calls from components bound through MusicBinder. playSong resets the
 * player and prepares the song at songIndex asynchronously; onPrepared starts it, and onCompletion
 * moves on through repeat, shuffle or next. After a change, the notification (only while in the
 * foreground) and the widgets are rebuilt, and the broadcasts "updatePlayerUI" and
 * "updateSongListView" inform the UI. The three audio effects are tied to the player's audio
 * session from onCreate until onDestroy. fetchUserSongs loads on a worker thread but writes the
 * list fields only on the main looper.
 */
package com.cynorex.music_cube.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.handlers.CursorHandler;
import com.cynorex.music_cube.handlers.PreferenceHandler;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.receiver.MusicWidgetProvider;
import com.cynorex.music_cube.utils.Constants;
import com.cynorex.music_cube.utils.ListType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the songs of the playing list on one MediaPlayer, takes the player controls as started
 * intents (Constants.ACTION), and keeps the notification, the widgets and the audio effects in
 * step with it.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Channel needed from Android O on; buildNotification creates it the first time the manager
     * lacks it.
     */
    private static final String CHANNEL_ID = "music_cube_playback";

    /**
     * onBind returns it; getService gives bound clients this instance, so they call the public
     * methods directly.
     */
    private final IBinder musicBind = new MusicBinder();
    /**
     * Carries the loader thread's results back to the main thread.
     */
    private Handler mainHandler;
    private PreferenceHandler preferenceHandler;
    private CursorHandler cursorHandler;

    private MediaPlayer player;
    // True once the current song is prepared; position, duration and seeking need it
    private boolean prepared = false;
    /**
     * Set by STARTFOREGROUND_ACTION; updateNotification posts only while it is true, so controls
     * before that update the widgets alone.
     */
    private boolean foreground = false;

    /**
     * The whole library as last loaded; playingSongList is a separate copy that the queue methods
     * can grow.
     */
    private List<Song> userSongList;
    private List<Song> playingSongList;
    private ListType playingListType;
    /**
     * Position in playingSongList; getPlayingSong checks its range, so an index outside the list
     * yields null instead of an exception.
     */
    private int songIndex = 0;

    private boolean shuffle = false;
    private boolean repeat = false;
    /**
     * Gates fetchUserSongs; set in onCreate when the permission is already granted, otherwise
     * through setServiceHasPermission.
     */
    private boolean hasPermission = false;
    private Random random = new Random();

    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    /**
     * Mirrors the saved preference; applied to each effect on creation and switched by
     * setEqualizerSettingsEnabled.
     */
    private boolean equalizerSettingsEnabled;

    /**
     * Pauses when a headset is unplugged and resumes through HEADSET_PLUGGED when one is plugged
     * in. The sticky broadcast delivered on registering is skipped.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInitialStickyBroadcast()) {
                return;
            }
            // 0 means unplugged and 1 plugged; a missing extra gives -1, which matches neither
            // branch.
            int state = intent.getIntExtra("state", -1);
            if (state == 0) {
                pause();
            } else if (state == 1) {
                // The plug event takes the started-intent path, where HEADSET_PLUGGED is handled
                // like PLAY_ONLY and calls resume.
                startService(new Intent(context, MusicService.class).setAction(Constants.ACTION.HEADSET_PLUGGED));
            }
        }
    };

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    //------LIFE CYCLE METHODS------

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        preferenceHandler = new PreferenceHandler(getApplicationContext());
        cursorHandler = new CursorHandler(getApplicationContext());

        // One player for the whole service; playSong resets and reuses it for each song. The
        // partial wake lock keeps the CPU running during playback with the screen off.
        player = new MediaPlayer();
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        equalizerSettingsEnabled = preferenceHandler.getEqualizerEnabled();
        // The effects attach to the player's audio session id, so they are made only after the
        // player exists.
        initAudioEffects();

        // Unregistered in onDestroy.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // With the storage permission already granted, load the songs and restore the last list
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
            // true restores the last played list; without the permission, songs load only after
            // setServiceHasPermission(true) and another fetchUserSongs call.
            fetchUserSongs(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without an action does nothing; START_NOT_STICKY means the system does not
        // restart the service with a null intent after killing it.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (action.equals(Constants.ACTION.PLAY_PAUSE_ACTION)) {
            togglePlayPause();
        } else if (action.equals(Constants.ACTION.PLAY_ONLY)
                || action.equals(Constants.ACTION.BLUETOOTH_PLUGGED)
                || action.equals(Constants.ACTION.HEADSET_PLUGGED)) {
            resume();
        } else if (action.equals(Constants.ACTION.PAUSE_ONLY)) {
            pause();
        } else if (action.equals(Constants.ACTION.NEXT_ACTION)) {
            playNext();
        } else if (action.equals(Constants.ACTION.PREV_ACTION)) {
            playPrevious();
        } else if (action.equals(Constants.ACTION.SEEKBAR_PROGRESS_ACTION)) {
            if (prepared) {
                // The progress extra is passed as milliseconds; before preparation the seek is
                // skipped, since the player may not seek in that state.
                player.seekTo(intent.getIntExtra("progress", 0));
            }
        } else if (action.equals(Constants.ACTION.SHUFFLE_ACTION)) {
            // Shuffle and repeat exclude each other
            shuffle = intent.getBooleanExtra("shuffle", false);
            if (shuffle) {
                repeat = false;
            }
        } else if (action.equals(Constants.ACTION.REPEAT_ACTION)) {
            repeat = intent.getBooleanExtra("repeat", false);
            if (repeat) {
                shuffle = false;
            }
        } else if (action.equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
            // The notification built here becomes the foreground one; the flag then lets
            // updateNotification replace it.
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, buildNotification());
            foreground = true;
        } else if (action.equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
            // The notification's close action: stop playing, leave the foreground, close the app
            pause();
            stopForeground(true);
            foreground = false;
            sendBroadcast(new Intent("stopMain"));
            stopSelf();
        } else if (action.equals(Constants.ACTION.WIDGET_ENABLED)) {
            updateWidgets();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught so the rest of the cleanup still runs.
            unregisterReceiver(headsetReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The effects are released before the player whose session they use.
        releaseAudioEffects();
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared so that getters called after destruction report no prepared song.
        prepared = false;
        stopForeground(true);
        foreground = false;
    }

    //------PLAYBACK------

    /**
     * Plays the song at the current index of the playing list from its start.
     */
    public void playSong() {
        Song song = getPlayingSong();
        // No song at the current index, or a destroyed service: nothing happens and no broadcast
        // is sent.
        if (song == null || player == null) {
            return;
        }
        // reset brings the player back to idle so a new data source may be set; prepared is
        // cleared at once, so position, duration and seeking fall back until onPrepared.
        player.reset();
        prepared = false;
        try {
            // Content URI from the song id, e.g. id 42 gives EXTERNAL_CONTENT_URI with /42
            // appended.
            player.setDataSource(getApplicationContext(),
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getID()));
            // Preparation runs in the background; playback starts in onPrepared, not here.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The song is recorded as recently played when it is requested, before preparation ends.
        preferenceHandler.addRecentlyPlayedSong(song);
        sendBroadcast(new Intent("updatePlayerUI"));
        updateNotification();
        updateWidgets();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // From here position, duration and seeking read the player itself.
        prepared = true;
        mp.start();
        updateNotification();
        updateWidgets();
    }

    /**
     * End of a song: repeat plays it again, shuffle picks another one at random, else the next
     * one follows, wrapping to the first.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only a prepared song advances; after onError or a reset, prepared is false and the
        // callback is ignored.
        if (!prepared || playingSongList == null || playingSongList.isEmpty()) {
            return;
        }
        // Repeat plays the same index again; shuffle is handled inside playNext.
        if (repeat) {
            playSong();
        } else {
            playNext();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled; reset puts the player back to idle so the
        // next playSong can reuse it.
        mp.reset();
        prepared = false;
        return true;
    }

    private void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Continues the prepared song, or starts the current one when none is prepared.
     */
    private void resume() {
        // Not prepared (first start, or after an error) means the current song is prepared from
        // its start instead of being continued.
        if (prepared) {
            if (!player.isPlaying()) {
                player.start();
                updateNotification();
                updateWidgets();
            }
        } else {
            playSong();
        }
    }

    private void pause() {
        if (isPlaying()) {
            player.pause();
            updateNotification();
            updateWidgets();
        }
    }

    private void playNext() {
        if (playingSongList == null || playingSongList.isEmpty()) {
            return;
        }
        if (shuffle) {
            songIndex = randomOtherIndex();
        } else {
            // Wraps around: with 5 songs, index 4 goes to 0.
            songIndex = (songIndex + 1) % playingSongList.size();
        }
        playSong();
    }

    private void playPrevious() {
        if (playingSongList == null || playingSongList.isEmpty()) {
            return;
        }
        // Wraps backwards: index 0 goes to size - 1, e.g. 4 for 5 songs.
        songIndex = songIndex > 0 ? songIndex - 1 : playingSongList.size() - 1;
        playSong();
    }

    /**
     * Chooses uniformly among the other indexes: draw from size - 1 values and shift those at or
     * above the current index up by one. With size 5 and songIndex 2, the draw 0..3 maps 2 to 3
     * and 3 to 4, so 2 is not picked. With fewer than two songs the result is 0.
     */
    private int randomOtherIndex() {
        int size = playingSongList.size();
        if (size < 2) {
            return 0;
        }
        int next = random.nextInt(size - 1);
        return next >= songIndex ? next + 1 : next;
    }

    //------SONG LISTS------

    /**
     * Loads the library songs off the UI thread and sends "updateSongListView" when done. With
     * restoreLastPlayed, the last played list (or else the library) becomes the playing list at
     * the last played song, without playing it.
     */
    public void fetchUserSongs(final boolean restoreLastPlayed) {
        // Without the storage permission the media store is not read
        if (!hasPermission) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The media store is read on this worker thread, not on the main thread.
                final List<Song> songs = cursorHandler.getLibrarySongs();
                List<Song> lastList = null;
                int lastSongId = -1;
                if (restoreLastPlayed) {
                    lastList = preferenceHandler.getLastPlayedSongList();
                    lastSongId = preferenceHandler.getLastSongId();
                    // A saved id whose audio no longer exists is cleared to -1, so the index
                    // search below cannot match it.
                    if (lastSongId != -1 && !cursorHandler.checkIfAudioIdExist(lastSongId)) {
                        lastSongId = -1;
                    }
                }
                // Copied into final locals for use inside the posted Runnable.
                final List<Song> restoredList = lastList;
                final int restoredSongId = lastSongId;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main looper, where the list fields are written.
                        userSongList = songs;
                        // A list chosen meanwhile by the user is kept
                        if (restoreLastPlayed && (playingSongList == null || playingSongList.isEmpty())) {
                            if (restoredList != null && restoredList.size() > 0) {
                                setPlayingSongList(restoredList, ListType.LAST_PLAYED);
                            } else {
                                setPlayingSongList(songs, ListType.LIBRARY);
                            }
                            // setPlayingSongList reset songIndex to 0, so without a match the
                            // restored list starts at its first song.
                            for (int i = 0; i < playingSongList.size(); i++) {
                                if (playingSongList.get(i).getID() == restoredSongId) {
                                    songIndex = i;
                                    break;
                                }
                            }
                            updateNotification();
                            updateWidgets();
                        }
                        // Sent in every case, also when no list was restored.
                        sendBroadcast(new Intent("updateSongListView"));
                    }
                });
            }
        }).start();
    }

    public List<Song> getUserSongList() {
        return userSongList;
    }

    public void setServiceHasPermission(boolean permission) {
        hasPermission = permission;
    }

    public List<Song> getPlayingSongList() {
        return playingSongList;
    }

    /**
     * Takes a copy, so queueing songs later does not change the caller's list.
     */
    public void setPlayingSongList(List<Song> songList, ListType listType) {
        // A null list stays null, and getPlayingSong then returns null.
        playingSongList = songList == null ? null : new ArrayList<>(songList);
        playingListType = listType;
        // The old index may not fit the new list; callers choose the song afterwards through
        // setSongIndex.
        songIndex = 0;
    }

    public ListType getPlayingListType() {
        return playingListType;
    }

    public void setPlayingListType(ListType listType) {
        playingListType = listType;
    }

    /**
     * The song at the current index, or null when there is no playing list.
     */
    public Song getPlayingSong() {
        if (playingSongList == null || songIndex < 0 || songIndex >= playingSongList.size()) {
            return null;
        }
        return playingSongList.get(songIndex);
    }

    public void setSongIndex(int index) {
        // Not range-checked here; getPlayingSong returns null for an index outside the list.
        songIndex = index;
    }

    /**
     * Appends to the playing list, which then no longer is the plain library or playlist.
     */
    public void addSongToQueue(Song song) {
        List<Song> songs = new ArrayList<>();
        songs.add(song);
        addSongListToQueue(songs);
    }

    public void addSongListToQueue(List<Song> songs) {
        // With no list yet, the queued songs become the playing list, starting at index 0.
        if (playingSongList == null) {
            playingSongList = new ArrayList<>();
            songIndex = 0;
        }
        // Appended at the end, so the current index and song stay the same.
        playingSongList.addAll(songs);
        playingListType = ListType.CUSTOM;
    }

    //------PLAYER STATE------

    public boolean isShuffleOn() {
        return shuffle;
    }

    public boolean isRepeatOn() {
        return repeat;
    }

    public boolean isPlaying() {
        // False while a song is still preparing, even if play was requested.
        return player != null && prepared && player.isPlaying();
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    public int getSongStreamPosition() {
        return prepared && player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * The player's duration once prepared, before that the one the media store gave.
     */
    public int getSongDuration() {
        // Before onPrepared, the player's duration does not belong to the new song yet, so the
        // stored value is used.
        if (prepared && player != null) {
            return player.getDuration();
        }
        Song song = getPlayingSong();
        return song != null ? song.getDuration() : 0;
    }

    //------AUDIO EFFECTS------

    /**
     * Each effect is made on its own; one the device lacks stays null, and the equalizer dialog
     * then shows its notice instead of the controls. The saved preset levels are applied.
     */
    private void initAudioEffects() {
        // All three effects share this session, so they follow the player through every reset.
        int session = player.getAudioSessionId();
        try {
            equalizer = new Equalizer(0, session);
            equalizer.setEnabled(equalizerSettingsEnabled);
            short[] levels = preferenceHandler.getLastPreset();
            if (equalizerSettingsEnabled && levels != null) {
                // Stops at the shorter of the saved levels and the device's bands: with 5 saved
                // levels and 3 bands, only bands 0 to 2 are set. The levels are applied only while
                // the effects are enabled.
                for (short i = 0; i < levels.length && i < equalizer.getNumberOfBands(); i++) {
                    equalizer.setBandLevel(i, levels[i]);
                }
            }
        } catch (Exception | Error e) {
            // Exception and Error are both caught, so a failing effect is left null and the others
            // are still tried.
            equalizer = null;
            e.printStackTrace();
        }
        try {
            bassBoost = new BassBoost(0, session);
            bassBoost.setEnabled(equalizerSettingsEnabled);
        } catch (Exception | Error e) {
            bassBoost = null;
            e.printStackTrace();
        }
        try {
            virtualizer = new Virtualizer(0, session);
            virtualizer.setEnabled(equalizerSettingsEnabled);
        } catch (Exception | Error e) {
            virtualizer = null;
            e.printStackTrace();
        }
    }

    private void releaseAudioEffects() {
        // Each effect is nulled after release, so the getters and setters treat it as absent.
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public BassBoost getBassBoost() {
        return bassBoost;
    }

    public Virtualizer getVirtualizer() {
        return virtualizer;
    }

    public boolean areEqualizerSettingsEnabled() {
        return equalizerSettingsEnabled;
    }

    /**
     * Switches all three effects and keeps the choice for the next start.
     */
    public void setEqualizerSettingsEnabled(boolean enabled) {
        equalizerSettingsEnabled = enabled;
        // Saved so that onCreate of the next service start reads the same choice.
        preferenceHandler.saveEqualizerEnabled(enabled);
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
        if (bassBoost != null) {
            bassBoost.setEnabled(enabled);
        }
        if (virtualizer != null) {
            virtualizer.setEnabled(enabled);
        }
    }

    public void setEqBandlevel(short band, short level) {
        // Without an equalizer on the device, the call does nothing.
        if (equalizer != null) {
            equalizer.setBandLevel(band, level);
        }
    }

    public void setBassBoost(short strength) {
        if (bassBoost != null) {
            bassBoost.setStrength(strength);
        }
    }

    public void setVirtualizerStrength(short strength) {
        if (virtualizer != null) {
            virtualizer.setStrength(strength);
        }
    }

    //------NOTIFICATION AND WIDGET------

    private PendingIntent servicePendingIntent(String action) {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(action);
        // Request code and flags are the same for every action; the action is part of Intent
        // equality, so each action gets its own PendingIntent.
        return PendingIntent.getService(this, 0, intent, 0);
    }

    /**
     * The song with prev, play/pause, next and close; a tap opens MainActivity.
     */
    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when it does not exist yet.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.service_notification_channel), NotificationManager.IMPORTANCE_LOW));
            }
        }
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setAction(Constants.ACTION.MAIN_ACTION);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);

        Song song = getPlayingSong();
        // Read once at build time: the middle action's icon and label follow the play state only
        // after a rebuild through updateNotification.
        boolean playing = isPlaying();
        // Ongoing, so the user cannot swipe it away; the close action is the way to stop.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_music_cube)
                .setContentTitle(song != null ? song.getTitle() : getString(R.string.app_name))
                .setContentText(song != null ? song.getArtist() : "")
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_prev, getString(R.string.prev), servicePendingIntent(Constants.ACTION.PREV_ACTION))
                .addAction(playing ? R.drawable.ic_pause_main : R.drawable.ic_play_main,
                        getString(playing ? R.string.pause : R.string.play), servicePendingIntent(Constants.ACTION.PLAY_PAUSE_ACTION))
                .addAction(R.drawable.ic_next, getString(R.string.next), servicePendingIntent(Constants.ACTION.NEXT_ACTION))
                .addAction(R.drawable.ic_close, getString(R.string.close), servicePendingIntent(Constants.ACTION.STOPFOREGROUND_ACTION))
                .build();
    }

    private void updateNotification() {
        if (foreground) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Same id as startForeground, so notify replaces the foreground notification in place.
            manager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, buildNotification());
        }
    }

    /**
     * Pushes the song and the play state to every status widget, with the same buttons as
     * MusicWidgetProvider gives them, since an update replaces the widget's views.
     */
    private void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        if (manager == null) {
            return;
        }
        // Every placed instance of MusicWidgetProvider; with none there is nothing to update.
        int[] ids = manager.getAppWidgetIds(new ComponentName(this, MusicWidgetProvider.class));
        if (ids == null || ids.length == 0) {
            return;
        }
        Song song = getPlayingSong();
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.status_widget);
        // Shown as "Title - Artist", or empty when there is no playing song.
        views.setTextViewText(R.id.status_widget_title, song != null ? song.getTitle() + " - " + song.getArtist() : "");
        views.setImageViewResource(R.id.status_widget_bar_play, isPlaying() ? R.drawable.ic_pause_main : R.drawable.ic_play_main);
        views.setOnClickPendingIntent(R.id.status_widget_bar_play, servicePendingIntent(Constants.ACTION.PLAY_PAUSE_ACTION));
        views.setOnClickPendingIntent(R.id.status_widget_bar_prev, servicePendingIntent(Constants.ACTION.PREV_ACTION));
        views.setOnClickPendingIntent(R.id.status_widget_bar_next, servicePendingIntent(Constants.ACTION.NEXT_ACTION));
        Intent start = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back a running MainActivity instead of stacking a new
        // one.
        start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        views.setOnClickPendingIntent(R.id.widgetBg, PendingIntent.getActivity(this, 0, start, 0));
        // One RemoteViews is applied to all the widget ids at once.
        manager.updateAppWidget(ids, views);
    }
}
