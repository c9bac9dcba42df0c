/*
 * Lists distinct artist names from the songs table and opens an artist dialog for the tapped name.
 * After a 300 ms delay it loads the cursor only if read-storage permission was granted when the
 * view was created, and it installs the adapter only if the cursor has rows. The cursor lives in a
 * field, is replaced on each load and is closed in onDestroy.
 */
package com.cynorex.music_cube.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.cursor_adapter.CursorAdapterArtists;
import com.cynorex.music_cube.dialogs.DialogArtist;
import com.cynorex.music_cube.utils.Constants;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

public class FragmentArtists extends Fragment {

    private ListView listViewArtists;
    private Cursor cursorArtists;
    private CursorAdapterArtists cursorAdapterArtists;
    /**
     * Activity captured in onCreate and later used for the content resolver query.
     */
    private Context mContext;
    private boolean hasPermission = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_artists, container, false);

        // The flag is set only here, so the delayed load below sees the permission state from the
        // moment the view was created.
        requestUserPermission();

        // views
        listViewArtists = (ListView) view.findViewById(R.id.fm_artists_listview);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (hasPermission) {
                    loadArtistCursor();
                    // An empty result sets no adapter, so the list stays blank.
                    if (cursorArtists != null && cursorArtists.getCount() > 0) {
                        setArtistsInListview();
                    }

                    listViewArtists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Stays null if the adapter or column lookup throws, and in that case
                            // no dialog is opened.
                            String artist = null;
                            //Create DialogArtist and pass along artist name
                            try {
                                Cursor cursorArtistRow = (Cursor) cursorAdapterArtists.getItem(position);
                                artist = cursorArtistRow.getString(cursorArtistRow.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (artist != null) {
                                //start DialogArtist
                                DialogArtist dialogArtist = DialogArtist.newInstance(artist);
                                dialogArtist.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                                dialogArtist.show(getActivity().getSupportFragmentManager(), "DialogArtist");
                            }

                        }
                    });

                }
            }
        }, 300);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed when the fragment is destroyed rather than when its view is, so the cursor
        // outlives a rebuilt view until the next load replaces it.
        if (cursorArtists != null) cursorArtists.close();
    }


    private void setArtistsInListview() {

        //get artists from cursor in adapter and set in listview
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Builds the adapter on a posted Runnable and wraps it so rows scale in as they
                // appear.
                cursorAdapterArtists = new CursorAdapterArtists(getActivity(), cursorArtists, 0);
                ScaleInAnimationAdapter mAnimAdapter = new ScaleInAnimationAdapter(cursorAdapterArtists);
                mAnimAdapter.setAbsListView(listViewArtists);
                listViewArtists.setAdapter(mAnimAdapter);
            }
        });
    }

    private void requestUserPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        }
    }

    private void loadArtistCursor() {

        // Reads the songs table rather than the artists table, so only music rows with a non-null
        // artist are listed. The list's earlier cursor is closed.
        if (cursorArtists != null) cursorArtists.close();
        // The selection ends with ")" and then GROUP BY ( because the provider wraps the selection
        // in parentheses, giving WHERE (is_music =1 AND artist IS NOT NULL) GROUP BY (artist);
        // rows are sorted by name ignoring case.
        cursorArtists = mContext.getContentResolver().query(Constants.SQL_TABLES.SONGS,
                new String[]{"DISTINCT " + MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists._ID},    // select
                MediaStore.Audio.Media.IS_MUSIC + " =1 AND " + MediaStore.Audio.Media.ARTIST + " IS NOT NULL)" + " GROUP BY (" + MediaStore.Audio.Media.ARTIST,    // where
                null,   // args
                MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE ASC");    // order
    }

}
