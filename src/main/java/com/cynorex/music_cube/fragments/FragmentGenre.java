/*
 * Lists genres queried from a content provider in an animated grid and opens a genre dialog for a
 * tapped cell. About 300 ms after the view is built, a deferred task checks the storage-read
 * grant. Only when the grant is held does it start a background cleanup that deletes memberless
 * genres, load the genre cursor and wire the click handler. If the cleanup removed any genres, it
 * shows the count in a snackbar and swaps a reloaded cursor into the adapter on the UI thread.
 */
package com.cynorex.music_cube.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.cursor_adapter.CursorAdapterGenres;
import com.cynorex.music_cube.dialogs.DialogGenre;
import com.cynorex.music_cube.handlers.TagHandler;
import com.cynorex.music_cube.utils.Constants;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

public class FragmentGenre extends Fragment{

    private Context mContext;
    private Cursor cursorGenres;
    private CursorAdapterGenres cursorAdapterGenres;
    /**
     * Set only by requestUserPermission and never cleared, so once true it stays true for this
     * instance.
     */
    private boolean hasPermission = false;
    private GridView gridViewGenres;
    private CoordinatorLayout coordinatorLayout;
    private TagHandler tagHandler;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_genre, container, false);

        coordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.fragment_genres);
        gridViewGenres = (GridView)view.findViewById(R.id.fragment_genre_grid);

        // Setup is deferred by 300 ms on a main-thread handler, and the isAdded guard skips all of
        // it if the fragment was detached during that delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The screen may be gone by now
                if (!isAdded()) return;

                requestUserPermission();
                if (hasPermission) {
                    // The cleanup runs on its own thread while the grid loads, so the first load
                    // may still show genres it is about to delete; its callback reloads only when
                    // the adapter already exists.
                    checkAndRemoveUnusedGenres();
                    setGenresInGrid();

                    gridViewGenres.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                            // CursorAdapter.getItem moves the adapter's cursor to the tapped row
                            // and returns it, so the id and name are read from that row.
                            Cursor cursorGenre = (Cursor) cursorAdapterGenres.getItem(position);
                            String genreId = cursorGenre.getString(cursorGenre.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
                            String genreName = cursorGenre.getString(cursorGenre.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));


                            DialogGenre dialogGenre = DialogGenre.newInstance(genreId, genreName);
                            dialogGenre.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                            dialogGenre.show(getActivity().getSupportFragmentManager(), "DialogGenre");

                        }
                    });


                }
            }
        }, 300);


        return view;
    }


    /**
     * Queries on the calling thread, then posts adapter creation; the ScaleInAnimationAdapter
     * wraps the cursor adapter and needs the grid reference to animate cells as they appear.
     */
    private void setGenresInGrid(){
        loadGenreCursor();


        if(cursorGenres!=null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    cursorAdapterGenres = new CursorAdapterGenres(getActivity(), cursorGenres, 0);
                    ScaleInAnimationAdapter mAnimAdapter = new ScaleInAnimationAdapter(cursorAdapterGenres);
                    mAnimAdapter.setAbsListView(gridViewGenres);
                    gridViewGenres.setAdapter(mAnimAdapter);
                }
            });
        }


    }


    /**
     * Only checks the READ_EXTERNAL_STORAGE grant and never prompts the user, so a missing grant
     * leaves hasPermission false and nothing is loaded.
     */
    private void requestUserPermission(){
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED){
            hasPermission = true;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cursorGenres != null) cursorGenres.close();
    }

    private void loadGenreCursor(){

        // The sort is case-insensitive, so a genre named "blues" comes before "Jazz" instead of
        // after it, as plain byte order would place it.
        cursorGenres = mContext.getContentResolver().query(
                Constants.SQL_TABLES.GENRES,
                Constants.SQL_PROJECTION.GENRE_COLS,
                null, //selection
                null, //selectionArgs,
                "name COLLATE NOCASE ASC");//sortby
    }

    private void checkAndRemoveUnusedGenres(){
       /*
        starts a thread to run in background that goes through all genres and checks if they have an
        available member. if genre has no members, delete genre from db
         */
        tagHandler = new TagHandler(getActivity());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Runs off the main thread and returns how many genres were deleted; zero means
                // there is nothing to report or reload.
                final int removedGenresCount = tagHandler.removeEmptyGenres();
                // The fragment may have left its activity while the cleanup ran.
                final Activity activity = getActivity();

                if(removedGenresCount > 0 && activity != null){

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment can detach between posting and
                            // running, and getResources below needs an attached fragment.
                            if (!isAdded()) return;
                            // The indefinite duration keeps the message until Ok dismisses it; the
                            // text is the resource string, a space and the count, so a count of 3
                            // appends " 3".
                            final Snackbar snackbar = Snackbar.make(coordinatorLayout,
                                    getResources().getString(R.string.fm_genres_removed_unused_genres)+" "+String.valueOf(removedGenresCount),
                                    Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    snackbar.dismiss();
                                }
                            });
                            snackbar.setActionTextColor(ContextCompat.getColor(getActivity(),R.color.col_main));
                            snackbar.show();

                            if(cursorAdapterGenres!=null) {
                                loadGenreCursor();
                                // changeCursor closes the previous cursor once the new one is in
                                // place, and the field now holds the new cursor, which
                                // onDestroyView later closes.
                                cursorAdapterGenres.changeCursor(cursorGenres);
                                cursorAdapterGenres.notifyDataSetChanged();
                            }



                        }
                    });
                }
            }
        };

        Thread mythread = new Thread(runnable);
        mythread.start();
    }
}
