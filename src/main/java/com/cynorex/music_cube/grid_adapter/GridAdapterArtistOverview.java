/*
 * Binds ArtistSongOverview entries to grid cells in a RecyclerView, and each cell shows an image
 * and the entry's album name. Entries of type ARTIST always show the bundled app image. Every
 * other entry loads its album art from the media store album-art URI and falls back to that same
 * image on error. Images are sized to 100 by 100 pixels.
 */
package com.cynorex.music_cube.grid_adapter;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.models.ArtistSongOverview;
import com.cynorex.music_cube.utils.ListType;
import com.bumptech.glide.Glide;

import java.util.List;

public class GridAdapterArtistOverview extends RecyclerView.Adapter<GridAdapterArtistOverview.CustomViewHolder>
{
    /**
     * The list is kept by reference, not copied, and a null list gives an empty grid.
     */
    private List<ArtistSongOverview> artistOverviewList;
    private Context mContext;

    public GridAdapterArtistOverview(Context context, List<ArtistSongOverview> artistOverviewList)
    {
        this.artistOverviewList = artistOverviewList;
        this.mContext = context;
    }

    @Override
    public GridAdapterArtistOverview.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // The item is inflated with a null parent, so the root's layout attributes are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_artist_overview, null);
        GridAdapterArtistOverview.CustomViewHolder viewHolder = new GridAdapterArtistOverview.CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GridAdapterArtistOverview.CustomViewHolder customViewHolder, int i)
    {
        ArtistSongOverview artistOverview = artistOverviewList.get(i);

        Uri imageUri;

        if (artistOverview.getType() == ListType.ARTIST) {
            // artist entries show the default app image
            Glide.with(mContext)
                    .load(R.drawable.ic_music_cube)
                    .override(100, 100)
                    .into(customViewHolder.imageView);

        } else {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            imageUri = ContentUris.withAppendedId(sArtworkUri, artistOverview.getAlbumId());

            Glide.with(mContext)
                    .load(imageUri)
                    .override(100, 100)
                    .error(R.drawable.ic_music_cube)
                    .into(customViewHolder.imageView);
        }

        // The album name is shown for both branches, including ARTIST entries.
        customViewHolder.textView.setText(artistOverview.getAlbumName());
    }

    @Override
    public int getItemCount()
    {
        // This null check lets the adapter be built with a null list and report zero items instead
        // of throwing.
        return (null != artistOverviewList ? artistOverviewList.size() : 0);
    }

    /**
     * Holds the cell's image and text views, found once per created view so binding needs no
     * lookups.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public TextView textView;

        public CustomViewHolder(View view)
        {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.grid_item_artist_ov_bmp);
            this.textView = (TextView) view.findViewById(R.id.grid_item_artist_ov_name);
        }
    }
}
