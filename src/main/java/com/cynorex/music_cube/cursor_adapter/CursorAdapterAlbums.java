/*
 * Binds album tiles from either an albums cursor or a songs cursor. It builds a cover uri from
 * whichever album id column the row has and lets Glide load it, with the app image as the error
 * image.
 */
package com.cynorex.music_cube.cursor_adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cynorex.music_cube.R;

/**
 * Album tiles: name and cover from the album art uri, the app image when there is none.
 */
public class CursorAdapterAlbums extends CursorAdapter {

    public CursorAdapterAlbums(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.grid_item_album, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView txtName = (TextView) view.findViewById(R.id.grid_item_album_name);
        ImageView imgCover = (ImageView) view.findViewById(R.id.grid_item_album_cover);

        txtName.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)));

        // rows of the albums table carry the album id as _id, song rows as album_id
        int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        // getColumnIndex returns -1 when the column is missing, which selects the _id fallback;
        // getColumnIndexOrThrow then throws if that column is missing too.
        if (idColumn < 0)
            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
        // The id becomes the last path segment, so album 12 gives .../audio/albumart/12.
        Uri imageUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getLong(idColumn));

        Glide.with(context)
                .load(imageUri)
                .error(R.drawable.ic_music_cube)
                .into(imgCover);
    }
}
