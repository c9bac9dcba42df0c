// Host stand-in: the glue that does what Robolectric lacks for this app: a scanned media store, MediaPlayer
// and MediaExtractor facts of the library's songs, storage permissions, MusicService bound and started, and
// lastfm-java pointed at the Last.fm stand-in.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.service.MusicService;
import com.nineoldandroids.animation.ValueAnimator;

import de.umass.lastfm.Caller;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

public final class Host {
    private static final long STEP_MS = 100;
    private static MusicService service;
    private static int startId;

    private Host() {
    }

    public static void install() {
        service = null;
        startId = 0;
        // nineoldandroids' animation lists outlive a test whose main looper is reset; animations left in them
        // would stop its frames for every later test on this thread
        ValueAnimator.clearAllAnimations();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            scan(app);
            // lastfm-java asks the Last.fm stand-in, or the address that music_cube.lastfm names
            Caller.getInstance().setCache(null);
            Caller.getInstance().setApiRootUrl(System.getProperty("music_cube.lastfm", LastFmServer.start() + "2.0/"));
        } catch (IOException e) {
            throw new IllegalStateException("Library scan failed", e);
        }
    }

    /**
     * Reads the library file into the media store, creates its (empty) files and tells the media shadows about them.
     */
    private static void scan(Application app) throws IOException {
        String file = System.getProperty("music_cube.library");
        InputStream in = file != null ? new FileInputStream(file) : Host.class.getResourceAsStream("/library.tsv");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        ContentResolver resolver = app.getContentResolver();
        File root = Environment.getExternalStorageDirectory();
        Set<String> folders = new HashSet<>();
        Set<Long> albums = new HashSet<>();
        reader.readLine();
        String line;
        for (int n = 0; (line = reader.readLine()) != null; n++) {
            // title artist album track year duration_ms bitrate samplerate genre path
            String[] f = line.split("\t");
            if (f.length < 10) {
                continue;
            }
            File song = new File(root, f[9]);
            song.getParentFile().mkdirs();
            // The song files stay empty, so only the MediaPlayer and MediaExtractor facts
            // registered below give them a length and a format, whereas a real media scanner reads
            // both from the file itself.
            song.createNewFile();
            ContentValues v = new ContentValues();
            v.put("_data", song.getAbsolutePath());
            v.put("title", f[0]);
            v.put("artist", f[1]);
            v.put("album", f[2]);
            v.put("track", Integer.parseInt(f[3]));
            v.put("year", Integer.parseInt(f[4]));
            v.put("duration", Integer.parseInt(f[5]));
            v.put("date_added", 1500000000L + n * 60);
            v.put("mime_type", "audio/mpeg");
            v.put("is_music", 1);
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
            long audioId = ContentUris.parseId(uri);

            long genreId = addGenre(resolver, f[8]);
            v = new ContentValues();
            v.put("audio_id", audioId);
            resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), v);

            for (File dir = song.getParentFile(); !dir.equals(root) && folders.add(dir.getPath()); dir = dir.getParentFile()) {
                addFile(resolver, dir.getAbsolutePath(), MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, null);
            }
            addFile(resolver, song.getAbsolutePath(), MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, "audio/mpeg");

            long albumId = albumIdOf(resolver, uri);
            if (albums.add(albumId)) {
                addAlbumArt(app, resolver, albumId);
            }

            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Integer.parseInt(f[5]), 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), info);
            MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", Integer.parseInt(f[7]), 2);
            format.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(f[6]));
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getAbsolutePath()), format, new byte[0]);
        }
        reader.close();
    }

    private static long addGenre(ContentResolver resolver, String name) {
        Cursor cursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                "name =?", new String[]{name}, null);
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        if (id == -1) {
            ContentValues v = new ContentValues();
            v.put("name", name);
            id = ContentUris.parseId(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, v));
        }
        return id;
    }

    private static void addFile(ContentResolver resolver, String path, int mediaType, String mime) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("media_type", mediaType);
        v.put("mime_type", mime);
        resolver.insert(MediaStore.Files.getContentUri("external"), v);
    }

    private static long albumIdOf(ContentResolver resolver, Uri song) {
        Cursor cursor = resolver.query(song, new String[]{"album_id"}, null, null, null);
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    /**
     * A small solid PNG per album, its colour from the album id.
     */
    private static void addAlbumArt(Application app, ContentResolver resolver, long albumId) throws IOException {
        File png = new File(app.getCacheDir(), "albumthumbs/" + albumId + ".png");
        png.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(albumId * 0.27f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", png);
        ContentValues v = new ContentValues();
        v.put("album_id", albumId);
        v.put("_data", png.getAbsolutePath());
        resolver.insert(Uri.parse("content://media/external/audio/albumart"), v);
    }

    /**
     * Creates MusicService when there is none and lets bindService connect to its binder.
     */
    private static void ensureService() {
        if (service == null) {
            Application app = RuntimeEnvironment.getApplication();
            // MusicService is created here before anything binds to or starts it, and it stays one
            // instance across activities, whereas Android creates a service only when it is first
            // bound or started.
            service = Robolectric.buildService(MusicService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                    service.onBind(new Intent(app, MusicService.class)));
        }
    }

    public static MainActivity startMain() {
        ensureService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && (service == null || service.getUserSongList() == null
                || service.getUserSongList().isEmpty()); i++) {
            run(STEP_MS);
        }
        run(1000);
        return activity;
    }

    public static void run(long ms) {
        for (long done = 0; done < ms; done += STEP_MS) {
            deliver();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(STEP_MS, ms - done)));
            deliver();
            try {
                // background threads (cursor loads, song lists) get real time to finish
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Hands started MusicService intents to onStartCommand, and destroys it when stopped.
     */
    private static void deliver() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String name = MusicService.class.getName();
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (intent.getComponent() != null && name.equals(intent.getComponent().getClassName())) {
                ensureService();
                service.onStartCommand(intent, 0, ++startId);
            }
        }
        boolean stopped = service != null && shadowOf(service).isStoppedBySelf();
        while ((intent = app.getNextStoppedService()) != null) {
            stopped |= intent.getComponent() != null && name.equals(intent.getComponent().getClassName());
        }
        // The service is destroyed as soon as it is stopped, even while an activity is still bound
        // to it, whereas Android keeps a stopped service alive until its last auto-create binding
        // is gone.
        if (stopped && service != null) {
            MusicService old = service;
            service = null;
            old.onDestroy();
        }
    }

    public static MusicService service() {
        return service;
    }
}
