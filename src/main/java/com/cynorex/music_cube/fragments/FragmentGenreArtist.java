/*
 * Shows the artists who have tracks in one genre as a list, or a "no artists" message when there
 * are none. The genre id arrives through the arguments set by newInstance. Building the view
 * queries the genre's member tracks grouped by artist, attaches the adapter from a posted task and
 * opens an artist dialog for a tapped row. The cursor is closed in onDestroyView.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.cursor_adapter.CursorAdapterGenreArtist;
import com.cynorex.music_cube.dialogs.DialogArtist;

public class FragmentGenreArtist extends Fragment{


    private String mGenreId;
    private Cursor cursorGenreMembersArtist;
    private ListView listGenreArtists;
    private CursorAdapterGenreArtist cursorAdapterGenreArtist;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_genre_artists, container, false);
        Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(),
                v.getContext().getResources().getString(R.string.font_general));

        // The argument must be a decimal number string, because Long.parseLong below throws for
        // null or any other text.
        mGenreId = getArguments().getString("genreId");
        listGenreArtists = (ListView)v.findViewById(R.id.fm_genre_artist_listview);
        loadGenreMembersCursor(Long.parseLong(mGenreId));

        // A null cursor and an empty result are handled alike: the list is hidden and the message
        // is shown in the app font.
        if(cursorGenreMembersArtist!=null && cursorGenreMembersArtist.getCount() > 0) {

            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    cursorAdapterGenreArtist = new CursorAdapterGenreArtist(getActivity(), cursorGenreMembersArtist, 0);
                    listGenreArtists.setAdapter(cursorAdapterGenreArtist);
                }
            });

            // Rows can only be tapped after the posted task has assigned the adapter, so the
            // adapter field is set whenever this listener runs.
            listGenreArtists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // getItem moves the cursor to the tapped row; the dialog receives the artist
                    // name itself, not an id.
                    Cursor cursorGenreArtistRow = (Cursor) cursorAdapterGenreArtist.getItem(position);
                    String memberArtist = cursorGenreArtistRow.getString(cursorGenreArtistRow.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

                    // A row whose artist name is null shows a toast instead of a dialog.
                    if (memberArtist != null) {

                        DialogArtist dialogArtist = DialogArtist.newInstance(memberArtist);
                        dialogArtist.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                        dialogArtist.show(getActivity().getSupportFragmentManager(), "DialogArtist");
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.fm_songs_artist_not_found), Toast.LENGTH_LONG).show();
                    }


                }
            });

        }
        else{
            TextView txtNoArtists = (TextView)v.findViewById(R.id.fm_genre_artist_no_artist);
            txtNoArtists.setTypeface(tf);
            txtNoArtists.setVisibility(View.VISIBLE);
            listGenreArtists.setVisibility(View.GONE);
        }


        return v;
    }


    /**
     * Stores the id under "genreId", the key onCreateView reads, so the id must be parseable as a
     * long.
     */
    public static FragmentGenreArtist newInstance(String genreId){
        FragmentGenreArtist f = new FragmentGenreArtist();

        Bundle args = new Bundle();
        args.putString("genreId", genreId);
        f.setArguments(args);

        return f;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cursorGenreMembersArtist != null) cursorGenreMembersArtist.close();
    }

    private void loadGenreMembersCursor(long genreId){
        final Uri membersUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

        // Query the members of the genre, one row per artist
        final String[] projection = new String[] {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST
        };

        // The selection closes the parenthesis the provider wraps around it and adds a GROUP BY
        // clause, so tracks by the same artist collapse to one row; five tracks by three artists
        // give three rows.
        cursorGenreMembersArtist = getActivity().getContentResolver().query(membersUri, projection,
                MediaStore.Audio.Media.ARTIST + " IS NOT NULL" + ") GROUP BY (" + MediaStore.Audio.Media.ARTIST,
                null,
                null);

    }

}
