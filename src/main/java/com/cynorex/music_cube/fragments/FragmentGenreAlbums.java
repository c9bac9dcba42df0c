/*
 * Shows the albums that hold tracks of one genre in a grid, or a "no albums" message when there
 * are none. The genre id comes from the arguments set by newInstance. Building the view queries
 * the genre's member tracks grouped by album, attaches the adapter from a posted task and opens an
 * album dialog for a tapped cell. The cursor is closed in onDestroyView.
 */
package com.cynorex.music_cube.fragments;

import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.cursor_adapter.CursorAdapterGenreAlbums;
import com.cynorex.music_cube.dialogs.DialogAlbum;

public class FragmentGenreAlbums extends Fragment{


    private String mGenreId;
    private Cursor cursorGenreMembersAlbums;
    private GridView gridViewGenreAlbums;
    private CursorAdapterGenreAlbums cursorAdapterGenreAlbums;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
       View v = inflater.inflate(R.layout.fragment_genre_albums, container, false);
        Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(),
                v.getContext().getResources().getString(R.string.font_general));

        // The argument must be a decimal number string, because Long.parseLong below throws for
        // null or any other text.
        mGenreId = getArguments().getString("genreId");
        gridViewGenreAlbums = (GridView)v.findViewById(R.id.fm_genre_albums_grid);
        loadGenreMembersCursor(Long.parseLong(mGenreId));
        // Both a null cursor and an empty result take the else branch, which hides the grid and
        // shows the message in the app font.
        if(cursorGenreMembersAlbums!=null && cursorGenreMembersAlbums.getCount() > 0) {

            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    cursorAdapterGenreAlbums = new CursorAdapterGenreAlbums(getActivity(), cursorGenreMembersAlbums, 0);
                    gridViewGenreAlbums.setAdapter(cursorAdapterGenreAlbums);
                }
            });


            // Clicks only arrive once cells exist, and cells exist only after the posted task has
            // assigned the adapter.
            gridViewGenreAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // getItem moves the cursor to the tapped row; its album id is handed to the
                    // dialog as text.
                    Cursor cursorGenreAlbumsRow = (Cursor) cursorAdapterGenreAlbums.getItem(position);
                    String memberAlbumId = cursorGenreAlbumsRow.getString(cursorGenreAlbumsRow.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

                    // A row whose album id is null shows a toast instead of a dialog.
                    if (memberAlbumId != null) {

                        DialogAlbum dialogAlbum = DialogAlbum.newInstance(memberAlbumId);
                        dialogAlbum.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                        dialogAlbum.show(getActivity().getSupportFragmentManager(), "DialogAlbum");
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.fm_songs_album_not_found), Toast.LENGTH_LONG).show();
                    }

                }
            });

        }
        else{
            TextView txtNoAlbums = (TextView)v.findViewById(R.id.fm_genre_albums_no_albums);
            txtNoAlbums.setTypeface(tf);
            txtNoAlbums.setVisibility(View.VISIBLE);
            gridViewGenreAlbums.setVisibility(View.GONE);
        }




        return v;
    }


    /**
     * Stores the id under "genreId", the key onCreateView reads, so the id must be parseable as a
     * long.
     */
    public static FragmentGenreAlbums newInstance(String genreId){
        FragmentGenreAlbums f = new FragmentGenreAlbums();

        Bundle args = new Bundle();
        args.putString("genreId", genreId);
        f.setArguments(args);

        return f;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cursorGenreMembersAlbums != null) cursorGenreMembersAlbums.close();
    }

    private void loadGenreMembersCursor(long genreId){
        final Uri membersUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

        // Query the members of the genre, one row per album
        final String[] projection = new String[] {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID
        };

        // The selection closes the parenthesis the provider wraps around it and appends a GROUP BY
        // clause, so the result has one row per album name; ten tracks on two albums give two
        // rows.
        cursorGenreMembersAlbums = getActivity().getContentResolver().query(membersUri, projection,
                MediaStore.Audio.Media.ALBUM + " IS NOT NULL" + ") GROUP BY (" + MediaStore.Audio.Media.ALBUM,
                null,
                null);

    }

}
