/*
 * Shows the device's music tracks as a searchable, sortable list and hands a tapped track to
 * MusicService for playback. onCreateView builds the views, checks the storage read permission and
 * loads the saved sort order. After a short delay it attaches the click, long-press and search
 * listeners and runs updateUI when permitted. updateUI builds the WHERE clause from the search
 * text and preferences, queries the list cursor directly, and starts or restarts a loader whose
 * result only sets the counter text. The fields hasPermission, filterText, filter, filterArgs and
 * sortOrder are shared by all these paths, and every refresh reads them.
 */
package com.cynorex.music_cube.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.cursor_adapter.CursorAdapterUserSongs;
import com.cynorex.music_cube.dialogs.DialogActions;
import com.cynorex.music_cube.handlers.PreferenceHandler;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.utils.Constants;
import com.cynorex.music_cube.utils.ListType;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.widget.ClearableEditText;

/**
 * Implements the loader callbacks only for loader URL_LOADER; its result drives the counter, while
 * the list itself shows cursorSongs.
 */
public class FragmentSongs extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Gates every refresh path; set true by requestUserPermission or set to any value by
     * setFragmentPermission.
     */
    private boolean hasPermission = false;
    /**
     * Application context used for the content resolver, color lookups and the input method
     * service.
     */
    private Context mContext;
    private PreferenceHandler preferenceHandler;


    /**
     * Selection arguments in the same order as the ? placeholders in filter: three LIKE patterns,
     * then the optional artist and duration values.
     */
    private List<String> filterArgs;
    /**
     * Cursor shown by the list; replaced on each updateUI and closed in onDestroyView.
     */
    private Cursor cursorSongs;
    private CursorAdapterUserSongs cursorAdapterUserSongs;
    /**
     * View id of the highlighted button in the sort dialog, used to un-highlight it when another
     * button is picked.
     */
    private int buttonIdChecked;
    /**
     * sortOrder is the ORDER BY clause, filter the WHERE clause rebuilt by modifyFilterSettings,
     * and filterText the search text; an empty filterText gives the pattern "%%", which matches
     * every row.
     */
    private String sortOrder, filter = "", filterText = "";

    //Loader IDS
    private static final int URL_LOADER = 0;

    //Service
    private MusicService mService;

    private ClearableEditText edtSearchSongs;
    private ListView listView;
    private ImageButton btnMore;
    private TextView textViewCounter;


    public FragmentSongs() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // The service may still be null here; the item click handler fetches it again before each
        // use.
        mService = ((MainActivity) getActivity()).getMusicService();
        preferenceHandler = new PreferenceHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);

        // The typeface file path comes from a string resource and is applied to the counter and
        // the search field.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));
        textViewCounter = (TextView) view.findViewById(R.id.fragment_songs_counter);
        textViewCounter.setTypeface(tf);
        edtSearchSongs = (ClearableEditText) view.findViewById(R.id.fragment_songs_search);

        edtSearchSongs.setTypeface(tf);
        btnMore = (ImageButton) view.findViewById(R.id.fragment_songs_more);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrderDialog();
            }
        });
        listView = (ListView) view.findViewById(R.id.fragment_songs_listview);
        // A transparent selector shows no highlight when an item is pressed.
        listView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Both the permission flag and sortOrder must be set before the delayed runnable calls
        // updateUI, which reads them.
        requestUserPermission();
        setSavedSortOrder();

        // The listeners are attached even without permission, so they work once
        // setFragmentPermission grants it. The work runs 300 ms after onCreateView returns.
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may be gone by now
                    if (!isAdded()) return;
                    // Without permission, nothing is queried now; the listeners below are still
                    // attached.
                    if (hasPermission) updateUI();

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            // Re-reads the service on each tap, because the reference kept in
                            // onCreate may have been null.
                            mService = ((MainActivity) getActivity()).getMusicService();
                            Cursor cursor = (Cursor) cursorAdapterUserSongs.getItem(position);
                            // Reads the MediaStore id of the row at the tapped position from the
                            // adapter's cursor.
                            final int audioId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                            if (mService != null) {
                                Handler mHandler = new Handler();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Switches playback to the full user song list only
                                            // when another list type, or none, is playing, so
                                            // tapping while the library already plays keeps the
                                            // current list.
                                            if (mService.getPlayingListType() == null || mService.getPlayingListType() != ListType.LIBRARY) {
                                                mService.setPlayingSongList(mService.getUserSongList(), ListType.LIBRARY);
                                            }
                                            List<Song> playingSongList = mService.getPlayingSongList();
                                            // Scans from the end; each entry whose id matches sets
                                            // the index and starts playback, e.g. id 42 at index 3
                                            // gives setSongIndex(3) then playSong().
                                            for (int i = playingSongList.size() - 1; i >= 0; i--) {
                                                if (playingSongList.get(i).getID() == audioId) {
                                                    mService.setSongIndex(i);
                                                    mService.playSong();
                                                }
                                            }

                                        } catch (Exception | Error e) {
                                            e.printStackTrace();
                                        }
                                        // Hides the soft keyboard that the search field may have
                                        // opened.
                                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(edtSearchSongs.getWindowToken(), 0);
                                    }


                                });
                            }
                        }
                    });
                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            Cursor cursor = (Cursor) cursorAdapterUserSongs.getItem(position);
                            int songID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                            try {
                                // Opens the action dialog for this song id, passing
                                // "FragmentSongs" as the caller tag.
                                DialogActions df = DialogActions.newInstance(songID, "FragmentSongs", null);
                                df.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                                df.show(getActivity().getSupportFragmentManager(), "DialogActions");
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                            // Returning true consumes the long press, so the item click listener
                            // does not also fire.
                            return true;
                        }
                    });
                    edtSearchSongs.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Each text change re-filters the list through onQueryTextChange.
                            onQueryTextChange(s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }
            }, 300);


        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the list cursor when the view goes away; the adapter holds this same cursor
        // object.
        if (cursorSongs != null) cursorSongs.close();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case URL_LOADER:
                modifyFilterSettings();
                // The loader uses the same table, projection, filter and sort order as
                // modifyCursor, and rebuilds filter and filterArgs first, so the counter matches
                // the list.
                loader = new CursorLoader(getActivity(), Constants.SQL_TABLES.SONGS,
                        Constants.SQL_PROJECTION.AUDIO_COLS_ALL, filter, filterArgs.toArray(new String[filterArgs.size()]), sortOrder);
                break;
        }
        // Any id other than URL_LOADER yields null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Sets the counter from the loader's row count, e.g. 250 rows shows "250"; a null or empty
        // result shows the empty-list string instead.
        if (data != null && data.getCount() > 0) {
            final String count = String.valueOf(data.getCount());
            textViewCounter.setText(count);
        } else {
            textViewCounter.setText(getResources().getString(R.string.fm_songs_empty_list));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void updateUI() {
        // The order matters: cursorSongs is queried first so that setSongListView, called last,
        // wraps the new cursor.
        modifyCursor(sortOrder);

        // The first call creates the loader; later calls restart it, so it runs a new query with
        // the current filter and sort instead of reusing its earlier result.
        if (getLoaderManager().getLoader(URL_LOADER) == null)
            getLoaderManager().initLoader(URL_LOADER, null, this);
        else
            getLoaderManager().restartLoader(URL_LOADER, null, this);


        setSongListView();
    }

    public void setSongListView() {
        // Nothing changes when the query returned null.
        if (cursorSongs != null) {

            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The list's earlier cursor is closed once the new adapter has taken its place
                    Cursor oldCursor = cursorAdapterUserSongs != null ? cursorAdapterUserSongs.getCursor() : null;
                    // A new adapter is built for each new cursor rather than swapping the cursor
                    // into the old one.
                    cursorAdapterUserSongs = new CursorAdapterUserSongs(getActivity(), cursorSongs, 0);

                    ScaleInAnimationAdapter mAnimAdapter = new ScaleInAnimationAdapter(cursorAdapterUserSongs);
                    // The scale-in animation adapter needs the list view to animate items as they
                    // appear.
                    mAnimAdapter.setAbsListView(listView);
                    listView.setAdapter(mAnimAdapter);
                    if (oldCursor != null && oldCursor != cursorSongs) oldCursor.close();
                }
            });
        }
    }

    private void modifyCursor(String sortOrder) {
        modifyFilterSettings();
        // Queries synchronously on the calling thread; the result replaces cursorSongs without
        // closing the previous one here, since setSongListView closes it.
        cursorSongs = mContext.getContentResolver().query(Constants.SQL_TABLES.SONGS,
                Constants.SQL_PROJECTION.AUDIO_COLS_ALL, filter, filterArgs.toArray(new String[filterArgs.size()]), sortOrder);

    }

    private void modifyFilterSettings() {

        // Keeps music entries only and matches the search text against title, album or artist; for
        // filterText "rock" each pattern becomes "%rock%".
        filter = MediaStore.Audio.Media.IS_MUSIC + " =1 AND " + "( " + MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ALBUM
                + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST + " LIKE ? )";
        filterArgs = new ArrayList<String>();
        // The three identical patterns fill the three LIKE placeholders in order.
        filterArgs.add("%" + filterText + "%");
        filterArgs.add("%" + filterText + "%");
        filterArgs.add("%" + filterText + "%");

        // Each optional clause appends its placeholder and its argument together, so the
        // placeholders and arguments stay aligned.
        if (preferenceHandler.getSqlFilterHideUnknown()) {
            filter = filter + " AND " + MediaStore.Audio.Media.ARTIST + " !=? ";
            // Excludes rows whose artist equals this literal value.
            filterArgs.add("<unknown>");
        }
        if (preferenceHandler.getSqlFilterHideSmallTracks()) {
            filter = filter + " AND " + MediaStore.Audio.Media.DURATION + " >=? ";
            // Keeps rows whose duration is at least the stored lower bound, passed as a string
            // argument.
            filterArgs.add(String.valueOf(preferenceHandler.getSqlFilterHideSmallTracksLowerAs()));
        }
    }

    private void setSavedSortOrder() {
        // Falls back to title ascending, ignoring case, when no sort order is saved.
        sortOrder = preferenceHandler.getSQLSortOrder() != null ? preferenceHandler.getSQLSortOrder() :
                MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";
    }

    private void sortOrderDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogGeneral);
        // Full-screen, untitled and with a transparent background, the dialog shows only its
        // layout.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sortorder);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        //*****DECLARE VIEWS********
        final Button button0 = (Button) dialog.findViewById(R.id.dg_sort_btn_0);
        final Button button1 = (Button) dialog.findViewById(R.id.dg_sort_btn_1);
        final Button button2 = (Button) dialog.findViewById(R.id.dg_sort_btn_2);
        final Button button3 = (Button) dialog.findViewById(R.id.dg_sort_btn_3);
        final Button button4 = (Button) dialog.findViewById(R.id.dg_sort_btn_4);
        final Button button5 = (Button) dialog.findViewById(R.id.dg_sort_btn_5);
        final Button button6 = (Button) dialog.findViewById(R.id.dg_sort_btn_6);
        final Button button7 = (Button) dialog.findViewById(R.id.dg_sort_btn_7);
        final Button buttonSave = (Button) dialog.findViewById(R.id.dg_sort_btn_save);
        final LinearLayout layoutClose = (LinearLayout) dialog.findViewById(R.id.dg_sortorder_close);

        //******CHECK STATE******
        switch (sortOrder) {
            // The case strings must equal the strings set by the button listeners below; any other
            // value, such as a hand-edited saved order, highlights the first button.
            case MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC":
                buttonIdChecked = R.id.dg_sort_btn_0;
                break;
            case MediaStore.Audio.Media.TITLE + " COLLATE NOCASE DESC":
                buttonIdChecked = R.id.dg_sort_btn_1;
                break;
            case MediaStore.Audio.Media.ARTIST + " COLLATE NOCASE ASC":
                buttonIdChecked = R.id.dg_sort_btn_2;
                break;
            case MediaStore.Audio.Media.ARTIST + " COLLATE NOCASE DESC":
                buttonIdChecked = R.id.dg_sort_btn_3;
                break;
            case MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE ASC":
                buttonIdChecked = R.id.dg_sort_btn_4;
                break;
            case MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE DESC":
                buttonIdChecked = R.id.dg_sort_btn_5;
                break;
            case MediaStore.Audio.Media.DURATION + " COLLATE NOCASE ASC":
                buttonIdChecked = R.id.dg_sort_btn_6;
                break;
            case MediaStore.Audio.Media.DURATION + " COLLATE NOCASE DESC":
                buttonIdChecked = R.id.dg_sort_btn_7;
                break;
            default:
                buttonIdChecked = R.id.dg_sort_btn_0;
                break;
        }
        // Looks up the ids dg_sort_btn_0 to dg_sort_btn_7 by name and highlights the one matching
        // buttonIdChecked, so this depends on the layout keeping that naming for all eight
        // buttons.
        for (int i = 0; i < 8; i++) {
            int idBtn = getResources().getIdentifier("dg_sort_btn_" + i, "id", getActivity().getPackageName());
            Button btnTemp = (Button) dialog.findViewById(idBtn);
            if (idBtn == buttonIdChecked) {
                btnTemp.setBackgroundResource(R.drawable.dg_sortorder_button_active);
                btnTemp.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));

            }
        }

        //*****LISTENER*******
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sort button moves the highlight from the previous choice to itself and sets
                // sortOrder; the list is not reloaded until Save is pressed.
                Button buttonOldChecked = (Button) dialog.findViewById(buttonIdChecked);
                changeButtonToActive(buttonOldChecked, button0);
                buttonIdChecked = button0.getId();
                sortOrder = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button buttonOldChecked = (Button) dialog.findViewById(buttonIdChecked);
                changeButtonToActive(buttonOldChecked, button1);
                buttonIdChecked = button1.getId();
                sortOrder = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE DESC";
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button buttonOldChecked = (Button) dialog.findViewById(buttonIdChecked);
                changeButtonToActive(buttonOldChecked, button2);
                buttonIdChecked = button2.getId();
                sortOrder = MediaStore.Audio.Media.ARTIST + " COLLATE NOCASE ASC";
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button buttonOldChecked = (Button) dialog.findViewById(buttonIdChecked);
                changeButtonToActive(buttonOldChecked, button3);
                buttonIdChecked = button3.getId();
                sortOrder = MediaStore.Audio.Media.ARTIST + " COLLATE NOCASE DESC";
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button buttonOldChecked = (Button) dialog.findViewById(buttonIdChecked);
                changeButtonToActive(buttonOldChecked, button4);
                buttonIdChecked = button4.getId();
                sortOrder = MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE ASC";
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button buttonOldChecked = (Button) dialog.findViewById(buttonIdChecked);
                changeButtonToActive(buttonOldChecked, button5);
                buttonIdChecked = button5.getId();
                sortOrder = MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE DESC";
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button buttonOldChecked = (Button) dialog.findViewById(buttonIdChecked);
                changeButtonToActive(buttonOldChecked, button6);
                buttonIdChecked = button6.getId();
                sortOrder = MediaStore.Audio.Media.DURATION + " COLLATE NOCASE ASC";
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button buttonOldChecked = (Button) dialog.findViewById(buttonIdChecked);
                changeButtonToActive(buttonOldChecked, button7);
                buttonIdChecked = button7.getId();
                sortOrder = MediaStore.Audio.Media.DURATION + " COLLATE NOCASE DESC";
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save reloads with the chosen order when permitted and then persists it, so the
                // choice survives a restart.
                if (hasPermission) {
                    updateUI();
                }
                preferenceHandler.saveSQLSortOrder(sortOrder);
                dialog.dismiss();
            }
        });
        // Closing dismisses without saving or reloading, but a sortOrder picked before closing
        // stays in the field and is used by the next refresh.
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Resets the old button to the off style with black text, then marks the new one active with
     * white text; the old and new button may be the same.
     */
    private void changeButtonToActive(Button btnOld, Button btnNew) {
        btnOld.setBackgroundResource(R.drawable.dg_sortorder_button_off);
        btnOld.setTextColor(ContextCompat.getColor(mContext, R.color.color_black));
        btnNew.setBackgroundResource(R.drawable.dg_sortorder_button_active);
        btnNew.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
    }

    private void requestUserPermission() {
        // Only ever sets the flag to true; a denied permission leaves it unchanged.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        }
    }

    /**
     * Applies a permission result from outside and refreshes at once, whatever value is passed.
     */
    public void setFragmentPermission(boolean permission) {
        hasPermission = permission;
        updateUI();
    }

    /**
     * Re-runs the query with the current filter and sort order, but only when permission is held.
     */
    public void notifyAdapterToRequery() {
        if (hasPermission) {
            updateUI();
        }
    }

    /**
     * Without permission, the text is not stored, so a later refresh still uses the earlier
     * filterText.
     */
    public void onQueryTextChange(String newText) {
        if (hasPermission) {
            filterText = newText;
            updateUI();
        }
    }

}
