// Host stand-in for Android's media store provider (authority "media"): real SQL over an in-memory SQLite
// database, with MediaStore's column names, for the URIs this app uses.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, artist TEXT,"
                    + " album TEXT, album_id INTEGER, artist_id INTEGER, track INTEGER, year INTEGER, duration INTEGER,"
                    + " date_added INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0)",
            "CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                    + " audio_id INTEGER, play_order INTEGER)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE genre_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, genre_id INTEGER, audio_id INTEGER)",
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, media_type INTEGER, mime_type TEXT)",
            // albums: one row per album_id of the music rows
            "CREATE VIEW albums AS SELECT album_id AS _id, album, artist, (SELECT _data FROM album_art"
                    + " WHERE album_art.album_id = audio.album_id) AS album_art, MIN(year) AS minyear,"
                    + " MAX(year) AS maxyear, COUNT(*) AS numsongs FROM audio WHERE is_music = 1 GROUP BY album_id",
            // playlist members: _id is the member row, audio_id the song
            "CREATE VIEW playlist_members_view AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                    + " m.audio_id AS audio_id, m.play_order AS play_order, a._data AS _data, a.title AS title,"
                    + " a.artist AS artist, a.album AS album, a.album_id AS album_id, a.duration AS duration,"
                    + " a.track AS track, a.year AS year, a.mime_type AS mime_type, a.is_music AS is_music"
                    + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id",
            // genre members: _id is the song, as in Android's audio_genres_map_noid join
            "CREATE VIEW genre_members_view AS SELECT a.*, a._id AS audio_id, m.genre_id AS genre_id"
                    + " FROM genre_members m JOIN audio a ON a._id = m.audio_id",
            // a new or renamed album (artist) takes the id of a row with that name, else a new one
            "CREATE TRIGGER audio_ids AFTER INSERT ON audio BEGIN UPDATE audio SET"
                    + " album_id = COALESCE(new.album_id, (SELECT album_id FROM audio WHERE album IS new.album"
                    + " AND _id != new._id), (SELECT IFNULL(MAX(album_id), 0) + 1 FROM audio)),"
                    + " artist_id = COALESCE(new.artist_id, (SELECT artist_id FROM audio WHERE artist IS new.artist"
                    + " AND _id != new._id), (SELECT IFNULL(MAX(artist_id), 0) + 1 FROM audio)) WHERE _id = new._id; END",
            "CREATE TRIGGER audio_album AFTER UPDATE OF album ON audio BEGIN UPDATE audio SET"
                    + " album_id = COALESCE((SELECT album_id FROM audio WHERE album IS new.album AND _id != new._id),"
                    + " (SELECT MAX(album_id) + 1 FROM audio)) WHERE _id = new._id; END",
            "CREATE TRIGGER audio_artist AFTER UPDATE OF artist ON audio BEGIN UPDATE audio SET"
                    + " artist_id = COALESCE((SELECT artist_id FROM audio WHERE artist IS new.artist AND _id != new._id),"
                    + " (SELECT MAX(artist_id) + 1 FROM audio)) WHERE _id = new._id; END",
            // a deleted song leaves no playlist, genre or file row behind
            "CREATE TRIGGER audio_delete AFTER DELETE ON audio BEGIN DELETE FROM playlist_members WHERE"
                    + " audio_id = old._id; DELETE FROM genre_members WHERE audio_id = old._id;"
                    + " DELETE FROM files WHERE _data = old._data; END",
            "CREATE TRIGGER playlist_delete AFTER DELETE ON playlists BEGIN DELETE FROM playlist_members WHERE"
                    + " playlist_id = old._id; END",
            "CREATE TRIGGER genre_delete AFTER DELETE ON genres BEGIN DELETE FROM genre_members WHERE"
                    + " genre_id = old._id; END",
    };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The volume segment matches any name and every volume shares this one database, whereas
     * Android keeps its internal and external volumes apart.
     */
    private static final String[] PATHS = {"*/audio/media", "*/audio/media/#", "*/audio/media/#/genres",
            "*/audio/albums", "*/audio/albums/#", "*/audio/playlists", "*/audio/playlists/#",
            "*/audio/playlists/#/members", "*/audio/playlists/#/members/#", "*/audio/genres", "*/audio/genres/#",
            "*/audio/genres/#/members", "*/file", "*/file/#", "*/audio/albumart", "*/audio/albumart/#"};

    static {
        for (int i = 0; i < PATHS.length; i++) {
            MATCHER.addURI("media", PATHS[i], i);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory and starts empty on each onCreate, so nothing written
        // through this provider outlives it, unlike the device media store, which persists.
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return true;
    }

    /**
     * {table written, view read, where clause of the path, column the path id fills on insert, default order}
     */
    private static String[] route(Uri uri) {
        List<String> s = uri.getPathSegments();
        int code = MATCHER.match(uri);
        switch (code) {
            case 0:
                return new String[]{"audio", "audio", null, null, null};
            case 1:
                return new String[]{"audio", "audio", "_id = " + s.get(3), null, null};
            case 2:
                return new String[]{null, "genres",
                        "_id IN (SELECT genre_id FROM genre_members WHERE audio_id = " + s.get(3) + ")", null, null};
            case 3:
                return new String[]{null, "albums", null, null, null};
            case 4:
                return new String[]{null, "albums", "_id = " + s.get(3), null, null};
            case 5:
                return new String[]{"playlists", "playlists", null, null, null};
            case 6:
                return new String[]{"playlists", "playlists", "_id = " + s.get(3), null, null};
            case 7:
                return new String[]{"playlist_members", "playlist_members_view", "playlist_id = " + s.get(3),
                        "playlist_id", "play_order"};
            case 8:
                return new String[]{"playlist_members", "playlist_members_view",
                        "playlist_id = " + s.get(3) + " AND _id = " + s.get(5), "playlist_id", null};
            case 9:
                return new String[]{"genres", "genres", null, null, null};
            case 10:
                return new String[]{"genres", "genres", "_id = " + s.get(3), null, null};
            case 11:
                return new String[]{"genre_members", "genre_members_view", "genre_id = " + s.get(3), "genre_id", null};
            case 12:
                return new String[]{"files", "files", null, null, null};
            case 13:
                return new String[]{"files", "files", "_id = " + s.get(2), null, null};
            case 14:
                return new String[]{"album_art", "album_art", null, null, null};
            case 15:
                return new String[]{"album_art", "album_art", "album_id = " + s.get(3), null, null};
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The selection goes into parentheses as Android's provider does, so a caller may close it and add a GROUP BY.
     */
    private static String where(String pathWhere, String selection) {
        if (TextUtils.isEmpty(selection)) {
            return pathWhere;
        }
        return (pathWhere == null ? "" : pathWhere + " AND ") + "(" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] r = route(uri);
        String where = where(r[2], selection);
        String order = sortOrder != null ? sortOrder : r[4];
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM " + r[1]
                + (where == null ? "" : " WHERE " + where) + (order == null ? "" : " ORDER BY " + order);
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] r = route(uri);
        ContentValues row = new ContentValues(values);
        if (r[3] != null) {
            row.put(r[3], Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = db.insert(r[0], null, row);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] r = route(uri);
        return changed(uri, db.update(r[0], values, where(r[2], selection), selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] r = route(uri);
        return changed(uri, db.delete(r[0], where(r[2], selection), selectionArgs));
    }

    private int changed(Uri uri, int count) {
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Uri.parse("content://media"), null);
    }

    /**
     * Album art: the PNG of content://media/external/audio/albumart/ID, as the scan stored it.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        if (cursor.moveToFirst()) {
            path = cursor.getString(0);
        }
        cursor.close();
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("No album art for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // getType always gives null here, whereas Android's media provider returns a MIME type for
        // its audio, playlist and genre URIs.
        return null;
    }
}
