package com.cynorex.music_cube.cursor_adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Playlist tiles: the playlist name, bound like the genre tiles.
 */
public class CursorAdapterPlaylists extends CursorAdapterGenres {

    public CursorAdapterPlaylists(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }
}
