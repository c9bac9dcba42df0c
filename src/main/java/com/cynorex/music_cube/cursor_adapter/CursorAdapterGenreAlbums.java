package com.cynorex.music_cube.cursor_adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Album tiles of a genre, one per album of its member songs.
 */
public class CursorAdapterGenreAlbums extends CursorAdapterAlbums {

    public CursorAdapterGenreAlbums(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }
}
