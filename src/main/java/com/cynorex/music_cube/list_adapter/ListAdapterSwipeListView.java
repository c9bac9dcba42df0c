package com.cynorex.music_cube.list_adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.service.MusicService;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

/**
 * Song rows (title, artist, drag handle) of a DynamicListView. Swapping items for drag and drop
 * comes from ArrayAdapter. With a service given, the row of its playing song is highlighted.
 */
public class ListAdapterSwipeListView extends ArrayAdapter<Song> {

    private Context mContext;
    private MusicService mMusicService;
    private String mTag;

    public ListAdapterSwipeListView(Context context, MusicService musicService, String tag, List<Song> songs) {
        super(songs);
        mContext = context;
        mMusicService = musicService;
        mTag = tag;
    }

    // DynamicListView follows a dragged row by its id; each Song object keeps its own
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_player_songs, parent, false);

        TextView txtTitle = (TextView) view.findViewById(R.id.list_item_player_songs_title);
        TextView txtArtist = (TextView) view.findViewById(R.id.list_item_player_songs_artist);
        View touchView = view.findViewById(R.id.list_item_player_songs_draganddrop_touchview);

        Song song = getItem(position);
        txtTitle.setText(song.getTitle());
        txtArtist.setText(song.getArtist());

        // the last added and recently played lists keep their order: no drag handle
        boolean fixedOrder = "LastAdded".equals(mTag) || "RecentlyPlayed".equals(mTag);
        touchView.setVisibility(fixedOrder ? View.GONE : View.VISIBLE);

        boolean playing = mMusicService != null && mMusicService.getPlayingSong() != null
                && mMusicService.getPlayingSong().getID() == song.getID();
        txtTitle.setTextColor(ContextCompat.getColor(mContext, playing ? R.color.col_main : R.color.col_txt_normal));

        return view;
    }
}
