/*
 * Inflates a song row for each cursor row and fills three text views from columns looked up by
 * name. The duration passes through the adapter's single Utilities instance to be shown as text.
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
import com.cynorex.music_cube.utils.Utilities;

/**
 * Song rows: title, artist and duration (mm:ss) read by column name from the cursor.
 */
public class CursorAdapterUserSongs extends CursorAdapter {

    /**
     * One instance per adapter, reused by every bindView call instead of being created for each
     * row.
     */
    private Utilities utilities = new Utilities();

    public CursorAdapterUserSongs(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_songs, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView txtTitle = (TextView) view.findViewById(R.id.list_item_songs_title);
        TextView txtArtist = (TextView) view.findViewById(R.id.list_item_songs_artist);
        TextView txtDuration = (TextView) view.findViewById(R.id.list_item_songs_duration);

        txtTitle.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        txtArtist.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
        // The media store keeps duration in milliseconds; it is read with getInt, and formatting
        // it is left to convertTimeToString.
        txtDuration.setText(utilities.convertTimeToString(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))));
    }
}
