/*
 * Queries the device media store through a ContentResolver for songs, albums, playlists and
 * folders, using table URIs and column projections from Constants. The load...Cursor methods
 * return raw cursors, and callers own them and must close them. Most other methods run such a
 * query, read the rows into Song objects, counts or flags, and close the cursor before they
 * return. Songs built from lists carry only id, title, artist and duration. getSongByAudioId also
 * fills the album name, album id and album-art URI. setAudioTypeAsRingtone writes instead of
 * reading.
 */
package com.cynorex.music_cube.handlers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CursorHandler {

    /**
     * Taken from the context at construction; every query and the ringtone update go through it.
     */
    private ContentResolver mResolver;
    private Context mContext;


    public CursorHandler(Context context) {
        this.mContext = context;
        mResolver = mContext.getContentResolver();
    }

    /**
     * Only rows with is_music = 1 are returned, in the provider's default order.
     */
    public Cursor loadLibrarySongsCursor() {
        return mResolver.query(
                Constants.SQL_TABLES.SONGS,
                Constants.SQL_PROJECTION.AUDIO_COLS,
                "is_music =1",
                null, null);
    }

    /**
     * The id is passed as a bound selection argument, not spliced into the SQL, and the full
     * column set is requested.
     */
    public Cursor loadSongCursor(String audioId) {
        return mResolver.query(
                Constants.SQL_TABLES.SONGS,
                Constants.SQL_PROJECTION.AUDIO_COLS_ALL,
                "_id =?",
                new String[]{audioId}, null);
    }

    /**
     * The sort string carries LIMIT 100, so at most the 100 most recently added music rows come
     * back, newest first.
     */
    public Cursor loadTimeStampSongCursor() {
        return mResolver.query(
                Constants.SQL_TABLES.SONGS,
                Constants.SQL_PROJECTION.AUDIO_COLS,
                "is_music =1",
                null, "date_added DESC LIMIT 100");
    }

    /**
     * Rows for one album, ordered by the track column ascending.
     */
    public Cursor loadAlbumSongsCursor(String albumId) {
        return mResolver.query(
                Constants.SQL_TABLES.SONGS,
                Constants.SQL_PROJECTION.AUDIO_COLS_ALL,
                "album_id =?",
                new String[]{albumId}, "track ASC");
    }

    /**
     * Albums are sorted by name ignoring case, so "beta" sorts after "Alpha" rather than after
     * every uppercase name.
     */
    public Cursor loadAlbumsCursor() {
        return mResolver.query(
                Constants.SQL_TABLES.ALBUMS,
                Constants.SQL_PROJECTION.ALBUMS_COLS, null,
                null, "album COLLATE NOCASE ASC");
    }

    public Cursor loadAlbumCursorById(String albumId) {
        return mResolver.query(
                Constants.SQL_TABLES.ALBUMS,
                Constants.SQL_PROJECTION.ALBUMS_COLS,
                "_id =?",
                new String[]{albumId}, null);
    }

    /**
     * Albums whose artist column exactly equals the given name.
     */
    public Cursor loadAlbumsCursorByArtist(String artist) {
        return mResolver.query(
                Constants.SQL_TABLES.ALBUMS,
                Constants.SQL_PROJECTION.ALBUMS_COLS,
                "artist =?",
                new String[]{artist}, null);
    }

    /**
     * All playlists, with no filter and no sort.
     */
    public Cursor loadPlaylistsCursor() {
        return mResolver.query(
                Constants.SQL_TABLES.PLAYLISTS,
                Constants.SQL_PROJECTION.PLAYLISTS_COLS,
                null, null, null);
    }

    public Cursor loadPlaylistCursorById(String playlistId) {
        return mResolver.query(
                Constants.SQL_TABLES.PLAYLISTS,
                Constants.SQL_PROJECTION.PLAYLISTS_COLS,
                "_id =? ",
                new String[]{playlistId}, null);
    }


    /**
     * Reads the member table of one playlist on the external volume and drops rows whose is_music
     * is 0.
     */
    public Cursor loadPlaylistMembersCursor(long playlistId) {
        return mResolver.query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                Constants.SQL_PROJECTION.PLAYLISTS_MEMBERS_COLS,
                "is_music != 0 ",
                null, null);
    }

    /**
     * Songs whose artist exactly matches the name. Unlike the library query, there is no is_music
     * filter here.
     */
    public Cursor loadArtistSongsCursor(String artistName) {
        return mResolver.query(
                Constants.SQL_TABLES.SONGS,
                Constants.SQL_PROJECTION.AUDIO_COLS,
                "artist =?",
                new String[]{artistName},
                null);
    }


    /*
    *   Non-Cursor Methods
    */


    public boolean checkIfAudioIdExist(long audioId) {

        // Stays false when the cursor is null or empty; any matching row makes it true, and the
        // cursor is closed on both paths.
        boolean result = false;

        Cursor cr = mResolver
                .query(
                        Constants.SQL_TABLES.SONGS,
                        Constants.SQL_PROJECTION.AUDIO_COLS,
                        "_id =?",
                        new String[]{String.valueOf(audioId)}, null

                );

        if (cr != null && cr.getCount() > 0) {
            result = true;
        }
        if (cr != null) cr.close();
        return result;

    }


    /**
     * Returns a fully filled Song for the id, or null when the cursor is null, empty or cannot
     * move to its first row.
     */
    public Song getSongByAudioId(int audioId) {
        Cursor cursor = mResolver.query(Constants.SQL_TABLES.SONGS,
                Constants.SQL_PROJECTION.AUDIO_COLS_ALL,
                "_id =?",
                new String[]{String.valueOf(audioId)}, null

                );

        Song song = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {

                Long albumId = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));

                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri imageUri = ContentUris.withAppendedId(sArtworkUri, albumId);


                // Song takes, in order: id, title, artist, duration, album name, album id and art
                // URI. The list methods pass null, 0 and null for the last three.
                song = new Song(

                        cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),

                        cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),

                        cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),

                        cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)),

                        cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),

                        cursor.getLong(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)),

                        imageUri.toString()
                );
            }
        }
        if (cursor != null) cursor.close();
        return song;
    }


    /**
     * Returns an empty list, never null, when the cursor is null or has no rows.
     */
    public List<Song> getLibrarySongs() {
        List<Song> songList = new ArrayList<>();
        Cursor cursor = loadLibrarySongsCursor();
        if (cursor != null && cursor.getCount() > 0) {
            // moveToFirst is needed because the do-while reads a row before it advances.
            if (cursor.moveToFirst()) {
                do {

                    int mAudioId = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                    String mArtist = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.ARTIST));

                    String mSongName = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

                    int mDuration = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                    songList.add(new Song(mAudioId, mSongName, mArtist, mDuration, null, 0, null));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) cursor.close();

        return songList;
    }


    /**
     * Gives at most 100 songs, newest first, with the same reduced fields as the library list.
     */
    public List<Song> getSongListByTimeStamp() {
        List<Song> songList = new ArrayList<>();
        Cursor cursor = loadTimeStampSongCursor();

        if (cursor != null) {
            // A fresh cursor sits before the first row, so moveToNext alone visits every row and
            // skips the loop when the cursor is empty.
            while (cursor.moveToNext()) {
                int mAudioId = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                String mArtist = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.ARTIST));

                String mSongName = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

                int mDuration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                songList.add(new Song(mAudioId, mSongName, mArtist, mDuration, null, 0, null));
            }
            cursor.close();
        }

        return songList;
    }

    /**
     * Songs of one album in track order, with album fields left null and 0.
     */
    public List<Song> getSongsByAlbumId(String albumId) {
        List<Song> albumSongList = new ArrayList<>();
        Cursor cursor = loadAlbumSongsCursor(albumId);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                int mAudioId = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                String mArtist = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.ARTIST));

                String mSongName = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

                int mDuration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                albumSongList.add(new Song(mAudioId, mSongName, mArtist, mDuration, null, 0, null));
            }
            cursor.close();
        }
        return albumSongList;
    }


    /**
     * Songs of a playlist in the provider's order, or an empty list if the cursor is null or
     * empty.
     */
    public List<Song> getSongsByPlaylistId(long playlistId) {
        List<Song> playlistMembers = new ArrayList<>();
        Cursor cursor = loadPlaylistMembersCursor(playlistId);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The song id comes from AUDIO_ID because _ID in the member table identifies the
                // membership row, not the audio file.
                int mAudioId = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));

                String mArtist = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.ARTIST));

                String mSongName = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

                int mDuration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));


                playlistMembers.add(new Song(mAudioId, mSongName, mArtist, mDuration, null, 0, null));

            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        return playlistMembers;
    }


    /**
     * Songs of one artist, or an empty list if the cursor is null or empty.
     */
    public List<Song> getSongsByArtist(String artistName) {
        List<Song> artistSongs = new ArrayList<>();
        Cursor cursor = loadArtistSongsCursor(artistName);

        if (cursor != null && cursor.moveToFirst()) {
            do {

                int mAudioId = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                String mArtist = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.ARTIST));

                String mSongName = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

                int mDuration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                artistSongs.add(new Song(mAudioId, mSongName, mArtist, mDuration, null, 0, null));

            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        return artistSongs;
    }


    /**
     * Returns a file URI built from the song's DATA path, or null when no row matches.
     */
    public Uri getFileUriByAudioId(int audioId) {

        Uri uri = null;

        Cursor cr = loadSongCursor(String.valueOf(audioId));

        if (cr != null && cr.getCount() > 0) {
            if (cr.moveToFirst()) {
                String path = cr.getString(cr
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                uri = Uri.fromFile(new File(path));
            }
        }
        if (cr != null) cr.close();
        return uri;
    }


    public boolean setAudioTypeAsRingtone(int mAudioId) {
        String where = "_id =? ";
        String[] whereArgs = {String.valueOf(mAudioId)};


        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);


        try {
            mResolver.update(Constants.SQL_TABLES.SONGS, values,
                    where,
                    whereArgs);
            mResolver.notifyChange(Uri.parse("content://media"), null);
        } catch (Exception | Error e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    public boolean dirHasAcceptedFiles(String path) {
        boolean result = false;
        // Matches audio or playlist files whose path starts with the given text, except paths that
        // contain /Ringtones/ or /media/. Because the prefix is bare, "/x/Music" also matches
        // "/x/Music2/a.mp3".
        Cursor cr = mResolver.query(
                Constants.SQL_TABLES.FILES,
                Constants.SQL_PROJECTION.FILES_COLS,
                "( media_type =? OR media_type =? ) AND _data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? ",
                new String[]{String.valueOf(FileColumns.MEDIA_TYPE_AUDIO), String.valueOf(FileColumns.MEDIA_TYPE_PLAYLIST),
                        path + "%", "%/Ringtones/%",
                        "%/media/%"},
                null);

        // Any single match is enough to report the directory as having accepted files.
        if (cr != null && cr.getCount() > 0) {
            result = true;
        }
        if (cr != null) cr.close();
        return result;
    }

    public int getCountOfDirAudioFiles(String path) {
        int songCounter = 0;
        // Counts audio files only, with no playlists, under the folder, and the count includes
        // nested folders. For "/x/Music", both "/x/Music/a.mp3" and "/x/Music/live/b.mp3" count,
        // but "/x/Music2/c.mp3" does not.
        Cursor cr = mResolver.query(
                Constants.SQL_TABLES.FILES,
                Constants.SQL_PROJECTION.FILES_COLS,
                "media_type =? AND _data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? ",
                new String[]{String.valueOf(FileColumns.MEDIA_TYPE_AUDIO), path + "/%",
                        "%/Ringtones/%", "%/media/%"},
                null);

        // The row count is the result, and a null cursor or an empty result leaves it at 0.
        if (cr != null && cr.getCount() > 0) {
            songCounter = cr.getCount();
        }
        if (cr != null) cr.close();

        return songCounter;
    }


}
