/*
 * Inflates an artist row for each cursor row and fills it from the artist column.
 */
package com.cynorex.music_cube.cursor_adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.cynorex.music_cube.R;

/**
 * Artist rows: the artist name.
 */
public class CursorAdapterArtists extends CursorAdapter {

    public CursorAdapterArtists(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_artist, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView txtName = (TextView) view.findViewById(R.id.list_item_artist_name);
        // Reads by column name, so any cursor with an artist column works; a cursor without one
        // makes getColumnIndexOrThrow throw IllegalArgumentException.
        txtName.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)));
    }
}
