/*
 * Shows the music service's playing list and turns taps, drags and swipes into changes to the
 * service's state. onCreateView hands the adapter the service's own list and keeps playingSong as
 * the object that keepPlayingIndex looks for after every move or removal, so the service's index
 * follows that song rather than its old position. updateNumOfSongs refreshes the count label once
 * at setup and again after each removal. The host activity must be MainActivity, because the
 * service is taken from it.
 */
package com.cynorex.music_cube.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.list_adapter.ListAdapterSwipeListView;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.utils.ListType;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import java.util.List;

/**
 * Full-screen dialog of the music service's playing list with the playing song marked. A tap
 * plays that song, a swipe removes it from the queue and a drag moves it.
 */
public class DialogPlayerQueue extends FullScreenDialogFragment {

    private CoordinatorLayout coordinatorLayout;
    private TextView txtNumOfSongs;
    private MusicService musicService;
    private ListAdapterSwipeListView listAdapterPlayerQueue;
    /**
     * Matched by reference in keepPlayingIndex, so it has to be the very object held in the
     * adapter's list. It is taken from the service at creation and from the adapter after a tap.
     */
    private Song playingSong;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_player_queue, container, false);
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.dg_queue_layout);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));
        TextView txtHeader = (TextView) v.findViewById(R.id.dg_queue_header);
        txtHeader.setTypeface(tf);
        txtNumOfSongs = (TextView) v.findViewById(R.id.dg_queue_num_songs);
        txtNumOfSongs.setTypeface(tf);

        // The adapter works on the service's playing list itself, so moves and removals change
        // the queue directly
        musicService = ((MainActivity) getActivity()).getMusicService();
        playingSong = musicService.getPlayingSong();
        listAdapterPlayerQueue = new ListAdapterSwipeListView(getActivity(), musicService, "PlayerQueue", musicService.getPlayingSongList());
        updateNumOfSongs();

        DynamicListView listView = (DynamicListView) v.findViewById(R.id.dg_queue_listview);
        listView.setAdapter(listAdapterPlayerQueue);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is set before playSong so that the service plays the tapped row.
                // playingSong is then read from the adapter, so later moves and removals track
                // this song.
                musicService.setSongIndex(position);
                musicService.playSong();
                playingSong = listAdapterPlayerQueue.getItem(position);
                // marks the new playing row
                listAdapterPlayerQueue.notifyDataSetChanged();
                Snackbar.make(coordinatorLayout, getString(R.string.dg_general_play_song), Snackbar.LENGTH_SHORT).show();
            }
        });

        // Drag'n'drop from the row's touch view
        listView.enableDragAndDrop();
        // A drag starts only from the view with this id inside a row, so a touch elsewhere on the
        // row still counts as a click.
        listView.setDraggableManager(new TouchViewDraggableManager(R.id.list_item_player_songs_draganddrop_touchview));
        listView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int originalPosition, int newPosition) {
                // The positions are not used; the index is found again by searching the reordered
                // list. Example: the playing song at 2 is dragged to 0, which gives index 0. If
                // instead the song at 0 is dragged to 3, the playing song shifts down to 1.
                keepPlayingIndex();
            }
        });
        listView.enableSwipeToDismiss(new OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
                // highest position first, so the lower ones still point at their rows
                for (int position : reverseSortedPositions)
                    listAdapterPlayerQueue.remove(position);
                // This runs once, after all the removals, so the search sees the final list.
                // Example: rows 0 and 1 are removed while row 3 plays, so the index becomes 1.
                keepPlayingIndex();
                updateNumOfSongs();
                Snackbar.make(coordinatorLayout, getString(R.string.dg_queue_removed), Snackbar.LENGTH_SHORT).show();
            }
        });

        ImageButton btnClose = (ImageButton) v.findViewById(R.id.dg_queue_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    // After a move or removal the queue is a custom list and the playing song's new position
    // becomes the service's index
    private void keepPlayingIndex() {
        // Every match sets the index, and with no match the service index is left as it was. The
        // list is marked CUSTOM in either case, because its order or content no longer matches the
        // source it came from.
        musicService.setPlayingListType(ListType.CUSTOM);
        List<Song> songs = listAdapterPlayerQueue.getItems();
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i) == playingSong)
                musicService.setSongIndex(i);
        }
    }

    private void updateNumOfSongs() {
        // The adapter's row count, shown for example as "12 Songs".
        String numOfSongs = listAdapterPlayerQueue.getCount() + " Songs";
        txtNumOfSongs.setText(numOfSongs);
    }
}
