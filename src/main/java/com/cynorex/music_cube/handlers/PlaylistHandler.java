/*
 * Each method makes one ContentResolver call, either on the playlists table or on one playlist's
 * members table in the "external" volume. It reports success from the result: a row count above
 * zero for update and delete, and a non-null Uri for insert. A playlist is named by its id, passed
 * as a string when matched against "_id" and as a long when building a members URI.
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
 * Creates, renames and deletes MediaStore playlists and their members through the context's
 * ContentResolver. Members are kept in play order.
 */
public class PlaylistHandler {

    private ContentResolver mResolver;

    public PlaylistHandler(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * Returns the id of the new playlist, or -1 when the insert failed.
     */
    public long createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = mResolver.insert(Constants.SQL_TABLES.PLAYLISTS, values);
        // parseId reads the new row id from the last path segment of the returned URI.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    public boolean renamePlaylist(String name, String id) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        return mResolver.update(Constants.SQL_TABLES.PLAYLISTS, values, "_id =?", new String[]{id}) > 0;
    }

    public boolean deletePlayList(String id) {
        return mResolver.delete(Constants.SQL_TABLES.PLAYLISTS, "_id =?", new String[]{id}) > 0;
    }

    public boolean deleteMemberFromInternalPlaylist(long playlistId, long audioId) {
        // Deletes every member row with this audio id, so a song listed twice loses both of its
        // entries.
        return mResolver.delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " =?", new String[]{String.valueOf(audioId)}) > 0;
    }

    /**
     * Appends the song at the end of the playlist: its play order is one above the highest one.
     */
    public boolean addSongToPlaylist(long playlistId, int audioId) {
        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Play order 1 is used for an empty playlist or a failed query. Otherwise the highest
        // existing order plus one is used; for example, 7 gives 8.
        int playOrder = 1;
        Cursor cursor = mResolver.query(membersUri, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst())
                playOrder = cursor.getInt(0) + 1;
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
        return mResolver.insert(membersUri, values) != null;
    }
}
