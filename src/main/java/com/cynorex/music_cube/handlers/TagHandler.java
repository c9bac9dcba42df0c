/*
 * Edits a song's MediaStore entries through one ContentResolver. Text tags become a one-column
 * update of the songs table keyed by the audio id, while the genre goes through the genre tables,
 * where member rows link audio ids to genre ids. changeSongGenre looks up or creates the genre id,
 * unlinks the song from the genres it was in, then inserts one member row. removeEmptyGenres can
 * afterwards delete genres left without members. The resolver is the only state, and every call
 * runs synchronously on the caller's thread.
 */
package com.cynorex.music_cube.handlers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cynorex.music_cube.utils.Constants;

/**
 * Writes a song's tags into MediaStore through the context's ContentResolver. A song belongs to
 * at most one genre here: changing the genre unlinks it from the old ones first.
 */
public class TagHandler {

    /**
     * Taken once from the given context; every query, insert, update and delete below goes through
     * it.
     */
    private ContentResolver mResolver;

    public TagHandler(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * Returns the name of the first genre holding the song, or "" when it has none.
     */
    public String getGenreNameFromAudioId(int audioId) {
        // "" comes back both when the provider returns no cursor and when the song has no genre
        // row, so a caller can't tell these cases apart.
        String genreName = "";
        // The per-audio-id URI lists the genres that have this song as a member on the "external"
        // volume; with several rows, only the first one's name is read, in the provider's order.
        Cursor cursor = mResolver.query(MediaStore.Audio.Genres.getContentUriForAudioId("external", audioId),
                Constants.SQL_PROJECTION.GENRE_COLS, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                genreName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
            cursor.close();
        }
        return genreName;
    }

    public void changeSongTitle(int audioId, String title) {
        // All five tag setters share updateSongColumn and store the value as the given string,
        // e.g. track "3" is put as "3".
        updateSongColumn(audioId, MediaStore.Audio.Media.TITLE, title);
    }

    public void changeSongArtist(int audioId, String artist) {
        updateSongColumn(audioId, MediaStore.Audio.Media.ARTIST, artist);
    }

    public void changeSongAlbum(int audioId, String album) {
        updateSongColumn(audioId, MediaStore.Audio.Media.ALBUM, album);
    }

    public void changeSongTrack(int audioId, String track) {
        updateSongColumn(audioId, MediaStore.Audio.Media.TRACK, track);
    }

    public void changeSongYear(int audioId, String year) {
        updateSongColumn(audioId, MediaStore.Audio.Media.YEAR, year);
    }

    /**
     * Moves the song into the genre of that name, creating the genre when it does not exist yet.
     */
    public void changeSongGenre(int audioId, String genreName) {
        // -1 stands for "no genre with that name", which sends control to the insert below.
        long genreId = -1;
        // Exact name match through a bound argument, so quotes in the name need no escaping; if
        // several genres share the name, the first row's id is used.
        Cursor cursor = mResolver.query(Constants.SQL_TABLES.GENRES, Constants.SQL_PROJECTION.GENRE_COLS,
                MediaStore.Audio.Genres.NAME + " =?", new String[]{genreName}, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                genreId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
            cursor.close();
        }

        // new genre
        if (genreId == -1) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Genres.NAME, genreName);
            Uri uri = mResolver.insert(Constants.SQL_TABLES.GENRES, values);
            // parseId reads the number at the end of the returned URI, e.g. a URI ending in
            // /genres/42 gives 42.
            genreId = ContentUris.parseId(uri);
        }

        // Unlinking runs before the insert, so the new member row is not removed again when the
        // target genre is the one the song was already in, and the song ends in just this one
        // genre.
        unlinkAudioIdFromAllGenres(audioId);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Genres.Members.AUDIO_ID, audioId);
        // The member row goes under the genre's own members URI, so only the audio id is put in
        // the values.
        mResolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), values);
    }

    public void unlinkAudioIdFromAllGenres(int audioId) {
        Cursor cursor = mResolver.query(MediaStore.Audio.Genres.getContentUriForAudioId("external", audioId),
                Constants.SQL_PROJECTION.GENRE_COLS, null, null, null);
        if (cursor != null) {
            // moveToNext starts from before the first row, so every row is visited; with no rows
            // the loop body does not run.
            while (cursor.moveToNext()) {
                long genreId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
                // The selection keeps the delete to this audio id, so the other songs of the genre
                // stay members.
                mResolver.delete(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                        MediaStore.Audio.Genres.Members.AUDIO_ID + " =?", new String[]{String.valueOf(audioId)});
            }
            cursor.close();
        }
    }

    /**
     * Deletes every genre without members and returns how many were deleted.
     */
    public int removeEmptyGenres() {
        int removed = 0;
        Cursor cursor = mResolver.query(Constants.SQL_TABLES.GENRES, Constants.SQL_PROJECTION.GENRE_COLS,
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long genreId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
                // One extra members query per genre: n genres cost n + 1 queries.
                Cursor members = mResolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                        new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
                // A null members cursor does not count as empty, so a genre is deleted only when
                // its members query returns zero rows.
                boolean empty = members != null && members.getCount() == 0;
                if (members != null)
                    members.close();
                // The count rises only when the delete reports at least one row, so the result
                // counts genres actually removed.
                if (empty && mResolver.delete(Constants.SQL_TABLES.GENRES, "_id =?",
                        new String[]{String.valueOf(genreId)}) > 0)
                    removed++;
            }
            cursor.close();
        }
        return removed;
    }

    private void updateSongColumn(int audioId, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Matched by _id, the same audio id used for the genre URIs above; an id matching no row
        // changes nothing.
        mResolver.update(Constants.SQL_TABLES.SONGS, values, "_id =?", new String[]{String.valueOf(audioId)});
    }
}
