package com.cynorex.music_cube.cursor_adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.cynorex.music_cube.R;

/**
 * Tiles showing the name column of the cursor (genres, and playlists through the subclass).
 */
public class CursorAdapterGenres extends CursorAdapter {

    public CursorAdapterGenres(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.grid_item_name, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView txtName = (TextView) view.findViewById(R.id.grid_item_name_txt);
        // genres and playlists both name the column "name"
        txtName.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
    }
}
