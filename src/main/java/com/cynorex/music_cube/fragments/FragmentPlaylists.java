/*
 * Shows the device's playlists in an animated grid, beside three entries for the recently played
 * list, the last added list and a new-playlist dialog. About 300 ms after the view is built, a
 * delayed runnable checks read access to external storage and, only when it is granted, loads the
 * playlist cursor, fills the grid and adds the tap listener that opens a playlist dialog.
 * hasPermission is shared by that runnable and the three entry buttons, which show a
 * permission-denied toast until it is set. The playlist cursor belongs to the fragment and is
 * closed when its view is destroyed.
 */
package com.cynorex.music_cube.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.cursor_adapter.CursorAdapterPlaylists;
import com.cynorex.music_cube.dialogs.DialogNewPlaylist;
import com.cynorex.music_cube.dialogs.DialogPlaylist;
import com.cynorex.music_cube.utils.Constants;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

public class FragmentPlaylists extends Fragment
{
    /**
     * Starts false and is only ever set to true, by requestUserPermission; until the delayed check
     * has run, every entry button refuses with a toast.
     */
    private boolean hasPermission = false;
    private GridView gridView;
    private LinearLayout layoutRecently;
    private LinearLayout layoutNewPlaylist;
    private LinearLayout layoutLastAdded;
    private TextView txtNewPlaylist;
    private TextView txtLastPlayed;
    private TextView txtLastAdded;

    /**
     * Application context taken in onCreate; loadPlaylistCursor queries through it rather than
     * through the activity.
     */
    private Context mContext;
    private CursorAdapterPlaylists cursorAdapterPlaylists;

    /**
     * Cursor most recently loaded for the grid's adapter; onDestroyView closes it.
     */
    private Cursor cursorPlaylists;

    public FragmentPlaylists()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // set context
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);

        // set up fonts
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                getActivity().getResources().getString(R.string.font_general));
        txtLastPlayed = (TextView) view.findViewById(R.id.fragment_playlists_recently);
        txtLastPlayed.setTypeface(tf);
        txtNewPlaylist = (TextView) view.findViewById(R.id.fragment_playlists_txt_add);
        txtNewPlaylist.setTypeface(tf);
        txtLastAdded = (TextView) view.findViewById(R.id.fragment_playlists_txt_added);
        txtLastAdded.setTypeface(tf);

        // get grid view
        gridView = (GridView) view.findViewById(R.id.fragment_playlist_grid);
        // shows a slight loading on first opening the main page
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The screen may be gone by now
                if(!isAdded()) return;
                // The check only reads the current grant and does not ask the user, so without the
                // permission the grid stays empty and gets no item listener.
                requestUserPermission();
                if(hasPermission)
                {
                    // set playlist cursor and adapter
                    setPlaylistsInGrid();

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id)
                        {
                            // getItem returns the adapter's cursor moved to the tapped cell; that
                            // row's playlist _ID is passed as a string along with the "Playlist"
                            // type.
                            Cursor cursorPlaylistRow =
                                    (Cursor) cursorAdapterPlaylists.getItem(position);
                            // launch new fragment (dialog window)
                            DialogPlaylist dialogPlaylist = DialogPlaylist.newInstance(
                                    cursorPlaylistRow.getString(
                                            cursorPlaylistRow
                                                    .getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)),
                                    "Playlist");
                            dialogPlaylist.setStyle(DialogFragment.STYLE_NORMAL,
                                    R.style.DialogGeneral);
                            dialogPlaylist.show(getActivity().getSupportFragmentManager(),
                                    "DialogPlaylist");
                        }
                    });
                }
            }
        }, 300);

        // set up layout recently
        layoutRecently =
                (LinearLayout) view.findViewById(R.id.fragment_playlist_layout_recently);
        layoutRecently.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The recently played dialog takes no playlist id, only the "RecentlyPlayed" type;
                // the last-added button below follows the same pattern with "LastAdded".
                if(hasPermission)
                {
                    // launch new fragment (dialog window)
                    DialogPlaylist dialogPlaylist =
                            DialogPlaylist.newInstance(null, "RecentlyPlayed");
                    dialogPlaylist.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                    dialogPlaylist.show(getActivity().getSupportFragmentManager(),
                            "DialogPlaylist");
                }
                else
                    Toast.makeText(getActivity(),
                            getString(R.string.main_permission_denied),
                            Toast.LENGTH_LONG).show();
            }
        });
        // set up layout new playlist
        layoutNewPlaylist =
                (LinearLayout) view.findViewById(R.id.fragment_playlist_add_field);
        layoutNewPlaylist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(hasPermission)
                {
                    // launch dialog for new playlist
                    DialogNewPlaylist dialogNewPlaylist = DialogNewPlaylist.newInstance("Empty");
                    dialogNewPlaylist
                            .setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                    // Started with the argument "Empty" and shown through this fragment's own
                    // fragment manager, whereas the playlist dialogs use the activity's support
                    // fragment manager.
                    dialogNewPlaylist.show(getFragmentManager(), "DialogNewPlaylist");
                }
                else
                    Toast.makeText(getActivity(),
                            getString(R.string.main_permission_denied),
                            Toast.LENGTH_LONG).show();
            }
        });
        // set up layout last added
        layoutLastAdded =
                (LinearLayout) view.findViewById(R.id.fragment_playlist_layout_last_added);
        layoutLastAdded.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(hasPermission)
                {
                    // launch new fragment (dialog window)
                    DialogPlaylist dialogPlaylist =
                            DialogPlaylist.newInstance(null, "LastAdded");
                    dialogPlaylist.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                    dialogPlaylist.show(getActivity().getSupportFragmentManager(),
                            "DialogPlaylist");
                }
                else
                    Toast.makeText(getActivity(),
                            getString(R.string.main_permission_denied),
                            Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Closes only the latest cursor; earlier ones are closed in setPlaylistsInGrid once their
        // adapter has been replaced.
        if(cursorPlaylists != null) cursorPlaylists.close();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void requestUserPermission()
    {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED; only the first
        // changes hasPermission.
        if(permissionCheck == PackageManager.PERMISSION_GRANTED)
        {
            hasPermission = true;
        }
    }

    /**
     * Loads a fresh cursor, then in a posted runnable wraps it in a playlist adapter and a
     * scale-in animation adapter for the grid. A null cursor from a failed query leaves the grid
     * as it was.
     */
    public void setPlaylistsInGrid()
    {
        loadPlaylistCursor();

        if(cursorPlaylists != null)
        {
            // set the adapter on table creation and with a slight delay so the
            // screen loads quicker
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The grid's earlier cursor is closed once the new adapter has taken its place
                    Cursor oldCursor = cursorAdapterPlaylists != null ? cursorAdapterPlaylists.getCursor() : null;
                    cursorAdapterPlaylists = new CursorAdapterPlaylists(getActivity(),
                            cursorPlaylists, 0);
                    // add animations to adapter
                    ScaleInAnimationAdapter mAnimAdapter =
                            new ScaleInAnimationAdapter(cursorAdapterPlaylists);
                    // The wrapper is told which grid it animates before it is set as that grid's
                    // adapter.
                    mAnimAdapter.setAbsListView(gridView);

                    gridView.setAdapter(mAnimAdapter);
                    // The old cursor is closed only after the grid holds the new adapter, so the
                    // grid never reads a closed cursor; it is left open if it is the very cursor
                    // now shown.
                    if(oldCursor != null && oldCursor != cursorPlaylists) oldCursor.close();
                }
            });

        }
    }

    /**
     * The playlist URI and column list come from Constants; selection, arguments and sort order
     * are null, so every playlist comes back in the provider's default order. The result replaces
     * cursorPlaylists without closing the previous one, which setPlaylistsInGrid handles.
     */
    private void loadPlaylistCursor()
    {
        // get and load playlist items
        cursorPlaylists = mContext.getContentResolver().query(Constants.SQL_TABLES.PLAYLISTS,
                Constants.SQL_PROJECTION.PLAYLISTS_COLS,
                null,
                null, null);
    }

}
