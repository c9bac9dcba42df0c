/*
 * Shows a full-screen dialog for one song list, chosen by the "tag" argument: the most recently
 * added songs, the recently played songs, or a stored playlist given by id. onCreateView loads
 * that list, fills the count and name fields, and wires play and queue buttons that hand the list
 * to the music service of the hosting MainActivity. Only for a stored playlist can the name be
 * edited and saved, the playlist be deleted after a confirmation, and members be reordered by
 * dragging or removed by swiping, each change written back through PlaylistHandler. The field
 * songListMembers is shared state: the move and swipe handlers replace it with the adapter's
 * items, so play, queue and playMemberSong use the order the user sees. Renames and deletes are
 * announced with an "updatePlaylistGridView" broadcast, and instances should be built with
 * newInstance so both arguments are present.
 */
package com.cynorex.music_cube.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.handlers.CursorHandler;
import com.cynorex.music_cube.handlers.PlaylistHandler;
import com.cynorex.music_cube.handlers.PreferenceHandler;
import com.cynorex.music_cube.list_adapter.ListAdapterSwipeListView;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.utils.ListType;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the views, handlers and member list of the one list this dialog shows; every field except
 * the constant-free layout references is filled in onCreateView before any listener can run.
 */
public class DialogPlaylist extends DialogFragment {
    private View mDialogView;

    private CoordinatorLayout coordinatorLayout;

    private LinearLayout layoutPlay, layoutQueue, layoutModify, layoutEdit, layoutDelete;

    private TextView txtPlayListNumOfSongs;
    private EditText edtPlaylistName;
    private ImageButton btnClose;

    /**
     * Id of the stored playlist kept as text; it is parsed to a long for member calls and passed
     * as text to the cursor, rename and delete calls, and it is only read when the tag is
     * "Playlist".
     */
    private String mPlaylistId;
    /**
     * Members currently shown; after a move or swipe it is reassigned from the adapter, so play,
     * queue and playMemberSong follow the on-screen order rather than the order first loaded.
     */
    private List<Song> songListMembers;
    private DynamicListView mDynamicListView;
    private ListAdapterSwipeListView listAdapterMembers;

    private CursorHandler cursorHandler;
    private PlaylistHandler playlistHandler;
    private PreferenceHandler preferenceHandler;
    /**
     * Last known saved name of a stored playlist, set from the MediaStore row and again after a
     * successful rename; it is written back into the field when a blank name is entered and shown
     * in the delete toast, and stays null for the built-in lists.
     */
    private String playlistName;
    /**
     * Selects the list to load: "LastAdded", "RecentlyPlayed" or "Playlist"; any other non-null
     * value shows an error toast and dismisses.
     */
    private String tag;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = FrameLayout.LayoutParams.MATCH_PARENT;
            int height = FrameLayout.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a plain Dialog with the fragment's theme; the back override only calls super, so
        // back closes the dialog as usual.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
            }
        };
    }

    // Create the dialog
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        mDialogView = inflater.inflate(R.layout.dialog_playlist, container, false);

        // Get Views
        coordinatorLayout = mDialogView.findViewById(R.id.dg_playlist_layout);

        // Instantiate Handlers
        cursorHandler = new CursorHandler(getActivity());
        playlistHandler = new PlaylistHandler(getActivity());
        preferenceHandler = new PreferenceHandler(getActivity());

        // Retrieve arguments
        mPlaylistId = getArguments().getString("playlistId");

        // Set Font
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));

        // Num of Song
        txtPlayListNumOfSongs = mDialogView.findViewById(R.id.dg_playlist_ov_num_songs);
        txtPlayListNumOfSongs.setTypeface(tf);

        // Playlist Name
        edtPlaylistName = mDialogView.findViewById(R.id.dg_playlist_ov_name);
        edtPlaylistName.setTypeface(tf);

        // Tag of the selected list
        tag = getArguments().getString("tag");

        // Without a tag there is nothing to load, so the dialog is dismissed and the bare view
        // returned before any list or adapter setup.
        if (tag == null) {
            dismiss();
            return mDialogView;
        }

        // Each known tag loads its list and title; only "Playlist" keeps the name field editable
        // and shows the modify, edit and delete controls.
        switch (tag) {
            case "LastAdded":
                // List
                songListMembers = cursorHandler.getSongListByTimeStamp();

                // A null result becomes an empty list so the count reads "0 Songs" and the adapter
                // and the size checks in play and queue still have a list to work on.
                if (songListMembers == null)
                    songListMembers = new ArrayList<>();

                // Set number of songs textview
                String lastAddedNumOfSongs = songListMembers.size() + " Songs";
                // The count is the list size followed by " Songs", for example 12 members give "12
                // Songs".
                txtPlayListNumOfSongs.setText(lastAddedNumOfSongs);

                // Set Playlist name textview
                edtPlaylistName.setText(getActivity().getResources().getString(R.string.fm_playlists_last_added));
                // The built-in lists have fixed titles, so the name field is disabled and no
                // rename listener is attached.
                edtPlaylistName.setEnabled(false);
                break;
            case "RecentlyPlayed":
                // List
                songListMembers = preferenceHandler.getRecentlyPlayedSongs();

                // Same null guard as for the recently added list, for the same reason.
                if (songListMembers == null)
                    songListMembers = new ArrayList<>();

                // Set number of songs textview
                String recentlyPlayedNumOfSongs = songListMembers.size() + " Songs";
                txtPlayListNumOfSongs.setText(recentlyPlayedNumOfSongs);

                // Set Playlist name textview
                edtPlaylistName.setText(getActivity().getResources().getString(R.string.fm_playlists_recently_played));
                edtPlaylistName.setEnabled(false);
                break;
            case "Playlist":
                // List
                songListMembers = cursorHandler.getSongsByPlaylistId(Long.parseLong(mPlaylistId));

                // Set number of songs textview
                String playlistNumOfSongs = songListMembers.size() + " Songs";
                txtPlayListNumOfSongs.setText(playlistNumOfSongs);

                // Set Playlist name textview
                Cursor cursor = cursorHandler.loadPlaylistCursorById(mPlaylistId);
                // The name is read from the first row of the playlist cursor; if there is no row,
                // the field is left unset and playlistName stays null.
                if (cursor != null && cursor.moveToFirst()) {
                    playlistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                    edtPlaylistName.setText(playlistName);
                }
                // The cursor is closed whether or not a row was found.
                if (cursor != null) cursor.close();

                // Modify
                layoutModify = mDialogView.findViewById(R.id.dg_playlist_modify);
                // The modify controls are shown only in this branch, so the built-in lists never
                // offer edit or delete.
                layoutModify.setVisibility(View.VISIBLE);
                // Saves the name when the keyboard's Done action fires; any other action returns
                // false so the text field's default handling runs.
                edtPlaylistName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // An empty or blank name puts the saved name back, and an unchanged name only
                            // shows a notice. The comparison uses the untrimmed text but the
                            // rename uses the trimmed text, so " Rock " against "Rock" counts as a
                            // change and is renamed to "Rock".
                            if (TextUtils.isEmpty(edtPlaylistName.getText().toString().trim())) {
                                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.dg_new_playlist_empty), Snackbar.LENGTH_LONG);
                                snackbar.show();
                                edtPlaylistName.setText(playlistName);
                            } else if (edtPlaylistName.getText().toString().equals(playlistName)) {
                                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.dg_new_playlist_no_change), Snackbar.LENGTH_LONG);
                                snackbar.show();
                            } else {
                                if (playlistHandler.renamePlaylist(edtPlaylistName.getText().toString().trim(), mPlaylistId)) {
                                    playlistName = edtPlaylistName.getText().toString().trim();
                                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.dg_playlist_renamed_success), Snackbar.LENGTH_LONG);
                                    snackbar.show();

                                    // The broadcast carries no extras; receivers of
                                    // "updatePlaylistGridView" only learn that playlists changed
                                    // and must reload them.
                                    Intent intentReloadPlaylists = new Intent("updatePlaylistGridView");
                                    getActivity().sendBroadcast(intentReloadPlaylists);
                                } else {
                                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.dg_new_playlist_error_rename), Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }
                            }

                            // Hide keyboard
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden and focus cleared for every Done outcome,
                            // whether the name was blank, unchanged, saved or rejected.
                            imm.hideSoftInputFromWindow(edtPlaylistName.getWindowToken(), 0);
                            edtPlaylistName.clearFocus();

                            handled = true;
                        }
                        return handled;
                    }
                });
                layoutEdit = mDialogView.findViewById(R.id.dg_playlist_edit);
                layoutEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edit button only focuses the name field and opens the keyboard; the
                        // actual save happens on the Done action handled above.
                        edtPlaylistName.setFocusableInTouchMode(true);
                        edtPlaylistName.requestFocus();
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(edtPlaylistName, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                layoutDelete = mDialogView.findViewById(R.id.dg_playlist_delete);
                layoutDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting asks for confirmation first, because it removes the whole
                        // playlist and closes this dialog.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Delete Playlist")
                                .setMessage("Are you sure you want to delete this Playlist?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On success a toast names the deleted playlist and the
                                        // grid is told to reload; the dialog is dismissed whether
                                        // or not the delete succeeded.
                                        if (playlistHandler.deletePlayList(mPlaylistId)) {

                                            Toast.makeText(getActivity(), "Deleted Playlist: " + playlistName, Toast.LENGTH_SHORT).show();

                                            Intent intentRequery = new Intent("updatePlaylistGridView");
                                            getActivity().sendBroadcast(intentRequery);
                                        }
                                        dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    // Choosing no only closes the confirmation, leaving the
                                    // playlist and this dialog as they were.
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                });
                break;
            default:
                // An unknown tag shows an error and dismisses, but the view setup below still runs
                // because the method does not return here.
                Toast.makeText(getActivity(), "Internal Error, please try again", Toast.LENGTH_LONG).show();
                dismiss();
                break;
        }

        //swipe listview
        mDynamicListView = mDialogView.findViewById(R.id.dialog_playlist_members_listview);
        // The adapter gets the same tag string as its list type and the shared member list; the
        // second argument is null for every tag.
        switch (tag) {
            case "RecentlyPlayed":
                listAdapterMembers = new ListAdapterSwipeListView(getActivity(), null, "RecentlyPlayed", songListMembers);
                break;
            case "LastAdded":
                listAdapterMembers = new ListAdapterSwipeListView(getActivity(), null, "LastAdded", songListMembers);
                break;
            case "Playlist":
                listAdapterMembers = new ListAdapterSwipeListView(getActivity(), null, "Playlist", songListMembers);
                break;
        }
        // The adapter is wrapped in a fade-in animation; the view animator is read only after
        // setAbsListView has linked the list, which the assert checks, and rows start fading in
        // after a 300 ms delay.
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(listAdapterMembers);
        animAdapter.setAbsListView(mDynamicListView);
        assert animAdapter.getViewAnimator() != null;
        animAdapter.getViewAnimator().setInitialDelayMillis(300);
        mDynamicListView.setAdapter(animAdapter);
        mDynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens DialogActions for that song with the "Playlist" type; the
                // song id is narrowed from long to int for the call.
                DialogActions dialogActions = DialogActions.newInstance((int) listAdapterMembers.getItem(position).getID(), "Playlist", null);
                dialogActions.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                dialogActions.show(getFragmentManager(), "DialogAddToPlaylist");
            }
        });

        // Only stored playlists get drag reordering and swipe removal, since both write member
        // changes through PlaylistHandler using the playlist id.
        if (tag.equals("Playlist")) {
            // Enable Drag'n'drop
            mDynamicListView.enableDragAndDrop();
            // A drag only starts from the touch handle view with this id inside each row, so taps
            // and swipes elsewhere on the row are not taken as drags.
            mDynamicListView.setDraggableManager(new TouchViewDraggableManager(R.id.list_item_player_songs_draganddrop_touchview));
            mDynamicListView.setOnItemMovedListener(new OnItemMovedListener() {
                @Override
                public void onItemMoved(final int originalPosition, final int newPosition) {
                    // A move is saved off the UI thread by removing every member and then
                    // re-adding all of them in adapter order, so the stored order follows the list
                    // after the move. For example, after [A,B,C] becomes [C,A,B], A, B and C are
                    // deleted and then C, A and B are added. The order is copied here on the UI
                    // thread, and the saves run one after another, so quick moves do not mix.
                    songListMembers = listAdapterMembers.getItems();
                    final List<Song> newOrder = new ArrayList<>(songListMembers);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The id is parsed inside the task, so parsing happens on the executor
                            // thread rather than at the time of the move.
                            long playlistId = Long.parseLong(mPlaylistId);
                            //deleting of playlist one by one
                            for (int i = 0; i < newOrder.size(); i++)
                                playlistHandler.deleteMemberFromInternalPlaylist(playlistId, newOrder.get(i).getID());
                            //adding back in right order
                            for (int i = 0; i < newOrder.size(); i++)
                                playlistHandler.addSongToPlaylist(playlistId, (int) newOrder.get(i).getID());
                        }
                    };
                    AsyncTask.SERIAL_EXECUTOR.execute(runnable);
                }
            });
            mDynamicListView.enableSwipeToDismiss(new OnDismissCallback() {
                @Override
                public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
                    // Positions arrive sorted from highest to lowest, so removing each row does
                    // not shift the ones still to be handled; for example [4, 1] removes row 4
                    // first, then row 1.
                    for (int position : reverseSortedPositions) {
                        // The stored member is deleted before the adapter row, so
                        // getItems().get(position) still points at the swiped song; the row is
                        // removed even if the delete returns false, and the snackbar is shown only
                        // on success.
                        if (playlistHandler.deleteMemberFromInternalPlaylist(Long.parseLong(mPlaylistId), listAdapterMembers.getItems().get(position).getID())) {
                            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.dg_playlist_removed_member), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        }
                        listAdapterMembers.remove(position);
                        songListMembers = listAdapterMembers.getItems();
                        // The count is rewritten after every removal, so swiping two rows from 5
                        // members ends at "3 Songs".
                        String updatedNumOfSongs = songListMembers.size() + " Songs";
                        txtPlayListNumOfSongs.setText(updatedNumOfSongs);

                    }
                }
            });
        }

        // Player Controls
        layoutPlay = mDialogView.findViewById(R.id.dg_playlist_play);
        layoutQueue = mDialogView.findViewById(R.id.dg_playlist_queue);
        // Play replaces the service's playing list with the members and starts from the first
        // song; an empty list only shows a notice, and the host activity must be a MainActivity
        // for the casts to work.
        layoutPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songListMembers.size() > 0) {
                    ((MainActivity) getActivity()).getMusicService().setPlayingSongList(songListMembers, ListType.PLAYLIST);
                    ((MainActivity) getActivity()).getMusicService().setSongIndex(0);
                    ((MainActivity) getActivity()).getMusicService().playSong();

                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.dg_general_play_playlist), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.fm_songs_empty_list), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }

            }
        });
        // Queue appends the members to the service's queue without changing what is playing; an
        // empty list only shows the same notice as play.
        layoutQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songListMembers.size() > 0) {
                    ((MainActivity) getActivity()).getMusicService().addSongListToQueue(songListMembers);

                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.dg_general_add_playlist_queue), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.fm_songs_empty_list), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }

            }
        });

        // Buttons
        btnClose = mDialogView.findViewById(R.id.dg_playlist_back);
        // The back button closes the dialog without saving anything; edits are only saved through
        // Done, drag, swipe or delete.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return mDialogView;
    }

    // Dismiss Dialog
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * For tag "Playlist" the id must be a numeric string because it is parsed with Long.parseLong;
     * the built-in tags never read it. Both values go into the arguments bundle, so they are
     * available again when the fragment is recreated.
     */
    public static DialogPlaylist newInstance(String playlistId, String tag) {
        DialogPlaylist f = new DialogPlaylist();
        Bundle args = new Bundle();
        args.putString("playlistId", playlistId);
        args.putString("tag", tag);
        f.setArguments(args);
        return f;
    }

    // Plays the member list starting at the song with the given id
    public void playMemberSong(final int audioId) {
        // The Handler is bound to the calling thread's Looper, so this method must run on a thread
        // that has one; posting defers the search and playback to a later pass of that loop, while
        // the snackbar below shows at once.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each member's id is compared with audioId; on a match the whole list goes to the
                // service with that index, so an id matching the third member starts playback at
                // index 2, and with no match nothing is played.
                for (int i = 0; i < songListMembers.size(); i++) {
                    if (songListMembers.get(i).getID() == audioId) {
                        ((MainActivity) getActivity()).getMusicService().setPlayingSongList(songListMembers, ListType.PLAYLIST);
                        ((MainActivity) getActivity()).getMusicService().setSongIndex(i);
                        ((MainActivity) getActivity()).getMusicService().playSong();
                    }
                }
            }
        });

        // The notice is shown whether or not a member with that id was found.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.dg_general_play_song), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }
}
