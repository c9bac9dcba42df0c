/*
 * Loads one album by the id in its arguments. A single album cursor row fills the header and
 * cover, and a song list read once into albumSongs backs the ListView. That one list is shared by
 * the row adapter, the row taps, Play and Queue, which all hand it to the hosting MainActivity's
 * music service, so the host must be MainActivity. Play and row taps go through playAlbum, which
 * installs the list as an album list before choosing the index and starting playback.
 */
package com.cynorex.music_cube.dialogs;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.handlers.CursorHandler;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.utils.ListType;
import com.cynorex.music_cube.utils.Utilities;

import java.util.List;

/**
 * Full-screen dialog showing one album: its cover, name, artist and songs in track order. Play
 * and queue take the whole album; tapping a song plays the album from that song. Create it
 * through newInstance so the album id is present.
 */
public class DialogAlbum extends FullScreenDialogFragment {

    /**
     * Anchor for the play and queue Snackbars.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Filled once in onCreateView; the adapter is built over this same list, so a row's position
     * is also its index here.
     */
    private List<Song> albumSongs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_album, container, false);
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.dg_album_layout);

        // Stored as a string by newInstance and passed unchanged to both CursorHandler lookups.
        String albumId = getArguments().getString("albumId");
        CursorHandler cursorHandler = new CursorHandler(getActivity());
        final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));

        TextView txtName = (TextView) v.findViewById(R.id.dg_album_name);
        txtName.setTypeface(tf);
        TextView txtArtist = (TextView) v.findViewById(R.id.dg_album_artist);
        txtArtist.setTypeface(tf);
        ImageView imgCover = (ImageView) v.findViewById(R.id.dg_album_cover);

        // Name, artist and cover of the album
        String albumArt = null;
        Cursor cursor = cursorHandler.loadAlbumCursorById(albumId);
        if (cursor != null) {
            // Only the first row is read; an unknown id leaves the texts as the layout gives them
            // and albumArt null.
            if (cursor.moveToFirst()) {
                txtName.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)));
                txtArtist.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST)));
                // ALBUM_ART holds a file path string, or null when the album has no art.
                albumArt = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
            }
            cursor.close();
        }
        // Without a cover the base image is shown
        Glide.with(this).load(albumArt).error(R.drawable.dg_album_image_base).into(imgCover);

        // Songs of the album in track order
        albumSongs = cursorHandler.getSongsByAlbumId(albumId);
        // One formatter shared by all rows.
        final Utilities utilities = new Utilities();
        ListView listView = (ListView) v.findViewById(R.id.dg_album_listview);
        listView.setAdapter(new ArrayAdapter<Song>(getActivity(), R.layout.list_item_album_song, albumSongs) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A row the ListView passes back is reused, and only missing rows are inflated;
                // font, title and duration are set on every call so a reused row shows its new
                // song.
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_album_song, parent, false);
                TextView txtTitle = (TextView) convertView.findViewById(R.id.list_item_album_song_title);
                txtTitle.setTypeface(tf);
                txtTitle.setText(getItem(position).getTitle());
                TextView txtDuration = (TextView) convertView.findViewById(R.id.list_item_album_song_duration);
                txtDuration.setTypeface(tf);
                txtDuration.setText(utilities.convertTimeToString(getItem(position).getDuration()));
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is the song's index in albumSongs, so the third row plays
                // from index 2.
                playAlbum(position, R.string.dg_general_play_song);
            }
        });

        TextView txtPlay = (TextView) v.findViewById(R.id.dg_album_play);
        txtPlay.setTypeface(tf);
        txtPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 starts the album from its first song.
                playAlbum(0, R.string.dg_general_play_album);
            }
        });

        TextView txtQueue = (TextView) v.findViewById(R.id.dg_album_queue);
        txtQueue.setTypeface(tf);
        txtQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole album is appended to the queue; an empty album shows only the
                // empty-list message.
                if (albumSongs.size() > 0) {
                    ((MainActivity) getActivity()).getMusicService().addSongListToQueue(albumSongs);
                    Snackbar.make(coordinatorLayout, getString(R.string.dg_general_add_album_queue), Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(coordinatorLayout, getString(R.string.fm_songs_empty_list), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        ImageButton btnClose = (ImageButton) v.findViewById(R.id.dg_album_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    // Plays the album's songs starting at the given index
    private void playAlbum(int index, int noticeId) {
        // The empty check keeps setSongIndex from getting an index into an empty list. The list is
        // set before the index because the index refers to it, and playSong comes last.
        if (albumSongs.size() > 0) {
            ((MainActivity) getActivity()).getMusicService().setPlayingSongList(albumSongs, ListType.ALBUM);
            ((MainActivity) getActivity()).getMusicService().setSongIndex(index);
            ((MainActivity) getActivity()).getMusicService().playSong();
            Snackbar.make(coordinatorLayout, getString(noticeId), Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(coordinatorLayout, getString(R.string.fm_songs_empty_list), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The album id goes into the arguments Bundle so it survives the fragment being recreated.
     */
    public static DialogAlbum newInstance(String albumId) {
        DialogAlbum f = new DialogAlbum();
        Bundle args = new Bundle();
        args.putString("albumId", albumId);
        f.setArguments(args);
        return f;
    }
}
