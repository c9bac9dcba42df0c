/*
 * Shows the device's albums in a grid and opens an album dialog for the tapped entry. Loading
 * waits 300 ms after the view is built, checks read-storage permission, and fills the grid only if
 * it is granted; the host can trigger a later load through setFragmentPermission. The album cursor
 * is held in a field, swapped for a new one on each load, and closed when the view is destroyed.
 */
package com.cynorex.music_cube.fragments;

import android.Manifest;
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
import android.widget.GridView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.cursor_adapter.CursorAdapterAlbums;
import com.cynorex.music_cube.dialogs.DialogAlbum;
import com.cynorex.music_cube.handlers.CursorHandler;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

public class FragmentAlbum extends Fragment {

    private GridView gridView;
    private Cursor cursorAlbums;
    private CursorHandler cursorHandler;
    private CursorAdapterAlbums cursorAdapterAlbums;
    private boolean hasPermission = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_album, container, false);

        cursorHandler = new CursorHandler(getActivity());

        // views
        gridView = (GridView) view.findViewById(R.id.fragment_album_grid);

        // Defers the permission check and grid setup by 300 ms on the main thread's looper,
        // because the Handler is created on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The screen may be gone by now
                if (!isAdded()) return;

                requestUserPermission();

                if (hasPermission) {
                    setAlbumsInGrid();
                }

                // The tapped row's album _ID is read from the adapter's cursor at that position
                // and handed to DialogAlbum.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Cursor cursorAlbumRow = (Cursor) cursorAdapterAlbums.getItem(position);
                        String albumId = cursorAlbumRow.getString(cursorAlbumRow.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
                        //start DialogAlbum
                        DialogAlbum dialogAlbum = DialogAlbum.newInstance(albumId);
                        dialogAlbum.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                        dialogAlbum.show(getActivity().getSupportFragmentManager(), "DialogAlbum");

                    }
                });
            }
        }, 300);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ties the cursor's lifetime to the view; a rebuilt view loads a fresh cursor.
        if (cursorAlbums != null) cursorAlbums.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Runs the album query on the calling thread, then posts the adapter swap to that thread's
     * looper.
     */
    private void setAlbumsInGrid() {

        //get albums from cursor in adapter and set in grid
        cursorAlbums = cursorHandler.loadAlbumsCursor();
        if (cursorAlbums != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The grid's earlier cursor is closed once the new adapter has taken its place
                    Cursor oldCursor = cursorAdapterAlbums != null ? cursorAdapterAlbums.getCursor() : null;
                    cursorAdapterAlbums = new CursorAdapterAlbums(getActivity(), cursorAlbums, 0);
                    // Wraps the cursor adapter so grid items scale in as they first appear.
                    ScaleInAnimationAdapter mAnimAdapter = new ScaleInAnimationAdapter(cursorAdapterAlbums);
                    mAnimAdapter.setAbsListView(gridView);
                    gridView.setAdapter(mAnimAdapter);
                    // The identity check keeps the grid from being left with a cursor that was
                    // just closed.
                    if (oldCursor != null && oldCursor != cursorAlbums) oldCursor.close();
                }
            });
        }
    }

    /**
     * Only ever sets the flag to true; a failed check keeps whatever value was there before.
     */
    private void requestUserPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        }
    }

    /**
     * Entry point for the host once permission is resolved; it reloads the grid whatever value is
     * passed.
     */
    public void setFragmentPermission(boolean permission) {
        hasPermission = permission;
        setAlbumsInGrid();
    }
}
