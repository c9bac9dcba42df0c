package com.cynorex.music_cube.cursor_adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Rows of a genre's member songs; the members cursor has the same title, artist and duration
 * columns as the songs table.
 */
public class CursorAdapterGenreSongs extends CursorAdapterUserSongs {

    public CursorAdapterGenreSongs(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }
}
