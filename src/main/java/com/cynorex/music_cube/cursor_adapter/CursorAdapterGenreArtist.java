package com.cynorex.music_cube.cursor_adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Artist rows of a genre, one per artist of its member songs.
 */
public class CursorAdapterGenreArtist extends CursorAdapterArtists {

    public CursorAdapterGenreArtist(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }
}
