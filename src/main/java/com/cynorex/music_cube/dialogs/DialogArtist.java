/*
 * Shows one artist in a full-screen dialog: the name, an image and biography fetched from Last.fm
 * in the background when a setting allows it, and a horizontal grid whose first tile plays all of
 * the artist's songs while the other tiles open the artist's albums. newInstance stores the artist
 * name in the fragment arguments, and onCreateView reads it before building the grid from a
 * media-store album cursor. Grid taps either hand the artist's songs to the music service of
 * MainActivity or open an album dialog. The background task writes imageUrl and artistInfo, and
 * its onPostExecute reads them to fill the views.
 */
package com.cynorex.music_cube.dialogs;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.grid_adapter.GridAdapterArtistOverview;
import com.cynorex.music_cube.handlers.CursorHandler;
import com.cynorex.music_cube.handlers.PreferenceHandler;
import com.cynorex.music_cube.models.ArtistSongOverview;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.recyclelayout.RecycleLayoutManager;
import com.cynorex.music_cube.recyclelayout.RecyclerItemClickListener;
import com.cynorex.music_cube.utils.ListType;
import com.cynorex.music_cube.utils.MovementCheck;
import com.bumptech.glide.Glide;

import de.umass.lastfm.Artist;
import de.umass.lastfm.ImageSize;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogArtist extends DialogFragment {
    /**
     * Read from the arguments in onCreateView, then used for the album query, the play tile and
     * the Last.fm lookup.
     */
    private String mArtistName;
    private CoordinatorLayout coordinatorLayout;
    private HorizontalGridView horizontalGridView;
    private TextView txtArtistName;
    private CursorHandler cursorHandler;
    /**
     * Closed in onCreateView right after the album list is copied out of it, so it must not be
     * read later.
     */
    private Cursor cursorArtistAlbums;
    private ImageView imgArtist;
    private TextView txtArtistInfo;
    private ImageButton btnClose;

    private View mDialogView;
    private PreferenceHandler preferenceHandler;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute; stays null when
     * the lookup throws or finds no artist, and onPostExecute handles that case.
     */
    private String imageUrl;
    private String artistInfo;
    private LinearLayout layoutBio;
    /**
     * Holds the song list most recently handed to the music service by the play tile.
     */
    private List<Song> tempArtistSongList;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            // The window exists by onStart, so it is sized here to fill the screen both ways, and
            // its background is made transparent so that only the inflated layout's own background
            // shows.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog only calls through to the default back behaviour, so back cancels
        // the dialog as usual.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
            }
        };
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so all state
     * travels in the arguments set by newInstance.
     */
    public DialogArtist() {

    }

    /**
     * The key "artistName" must match the one read in onCreateView.
     */
    public static DialogArtist newInstance(String artistName) {
        DialogArtist fragment = new DialogArtist();
        Bundle args = new Bundle();
        args.putString("artistName", artistName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDialogView = inflater.inflate(R.layout.dialog_artist, container, false);
        this.coordinatorLayout = (CoordinatorLayout) mDialogView.findViewById(R.id.dg_artist_layout);
        this.layoutBio = (LinearLayout) mDialogView.findViewById(R.id.dg_artist_bio_layout);
        this.preferenceHandler = new PreferenceHandler(getActivity());
        this.cursorHandler = new CursorHandler(getActivity());

        //GET ARTIST FROM BUNDLE
        this.mArtistName = getArguments().getString("artistName");

        //RETRIEVE FONT
        Typeface tf = Typeface.createFromAsset(mDialogView.getContext().getAssets(), mDialogView.getContext().getResources().getString(R.string.font_general));

        //INITIALIZE ARTIST NAME VIEW
        this.txtArtistName = (TextView) mDialogView.findViewById(R.id.dg_artist_name);
        this.txtArtistName.setTypeface(tf);
        this.txtArtistName.setText(this.mArtistName);

        //INITIALIZE ARTIST INFO VIEW
        this.txtArtistInfo = (TextView) mDialogView.findViewById(R.id.dg_artist_bio);
        this.txtArtistInfo.setTypeface(tf);

        //INITIALIZE ARTIST IMAGE
        this.imgArtist = (ImageView) mDialogView.findViewById(R.id.dg_artist_image);

        //INITIALIZE CLOSE BUTTON
        this.btnClose = (ImageButton) mDialogView.findViewById(R.id.dg_artist_close);
        this.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //LOAD ARTIST IMAGE AND INFO IF THE SETTING IS ENABLED
        if(this.preferenceHandler.getSettingsAutoDownloadArtistArt()) {
            new LoadArtistInfo().execute();
        }
        else {
            // With auto download off, no network call is made: the bio area is hidden and the
            // placeholder image is shown instead.
            this.layoutBio.setVisibility(View.GONE);
            Glide.with(getActivity()).load(R.drawable.dg_album_image_base).thumbnail(1.0f).into(this.imgArtist);
        }

        // Retrieve the HorizontalGridView
        this.horizontalGridView = (HorizontalGridView) mDialogView.findViewById(R.id.dg_artist_grid_albums);
        //INITIALIZE LAYOUTMANAGER
        final RecycleLayoutManager recycleLayoutManager = new RecycleLayoutManager(getActivity());
        recycleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.horizontalGridView.setLayoutManager(recycleLayoutManager);

        // Populate the grid
        final List<ArtistSongOverview> artistOverviewList = new ArrayList<>();
        // Position 0 is always the play tile, with id -1, so albums start at position 1; an artist
        // with three albums gives a list of four items.
        artistOverviewList.add(new ArtistSongOverview(ListType.ARTIST, -1, getActivity().getResources().getString(R.string.dg_playlist_play)));
        //retrieve distinct albums of chosen artist
        this.cursorArtistAlbums = this.cursorHandler.loadAlbumsCursorByArtist(mArtistName);
        // A null or empty cursor leaves only the play tile. moveToFirst is needed because the
        // do-while reads a row before advancing.
        if (this.cursorArtistAlbums != null && this.cursorArtistAlbums.getCount() > 0) {
            this.cursorArtistAlbums.moveToFirst();
            do {
                int albId = cursorArtistAlbums.getInt(cursorArtistAlbums.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Albums._ID));
                String albName = cursorArtistAlbums.getString(cursorArtistAlbums.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Albums.ALBUM));

                //ADD ALBUM TO LIST
                artistOverviewList.add(new ArtistSongOverview(ListType.ALBUM, albId, albName));
            }
            while (cursorArtistAlbums.moveToNext());
        }
        // Safe to close here because the ids and names were already copied into
        // artistOverviewList.
        if (this.cursorArtistAlbums != null) this.cursorArtistAlbums.close();

        //initialize adapter and add to the horizontal grid
        GridAdapterArtistOverview adapterArtistOverview = new GridAdapterArtistOverview(getActivity(), artistOverviewList);
        this.horizontalGridView.setAdapter(adapterArtistOverview);

        //CLICK LISTENER FOR GRID ITEMS
        RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                //custom smoothscroller
                recycleLayoutManager.smoothScrollToPosition(horizontalGridView, null, position);

                // If the layout manager has no view at that position, the tap is ignored.
                if (horizontalGridView.getLayoutManager().findViewByPosition(position) != null) {
                    final ArtistSongOverview item = artistOverviewList.get(position);

                    // The item type decides the action: ARTIST plays everything, ALBUM opens that
                    // album.
                    switch (item.getType()) {
                        case ARTIST:
                            // Loads the artist's songs, gives them to the music service with the
                            // ARTIST list type and starts playback from index 0, which is the
                            // first song.
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    tempArtistSongList = cursorHandler.getSongsByArtist(mArtistName);
                                    ((MainActivity)getActivity()).getMusicService().setPlayingSongList(tempArtistSongList, ListType.ARTIST);
                                    ((MainActivity)getActivity()).getMusicService().setSongIndex(0);
                                    ((MainActivity)getActivity()).getMusicService().playSong();
                                }
                            };

                            // A Handler built on the UI thread queues the runnable to run after
                            // this click has been handled, so the snackbar below is shown before
                            // the songs are queried.
                            Handler h = new Handler();
                            h.post(r);

                            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.dg_general_play_artistsongs), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        break;
                        case ALBUM:
                            // The album id goes to DialogAlbum as a string; for example, album 42
                            // becomes "42".
                            DialogAlbum dialogAlbum = DialogAlbum.newInstance(String.valueOf(item.getAlbumId()));
                            dialogAlbum.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                            dialogAlbum.show(getFragmentManager(), "DialogAlbum");
                            // After the album dialog opens, any dialog tagged "DialogGenre" in the
                            // activity's support fragment manager is dismissed.
                            Fragment openGenreDialog = getActivity().getSupportFragmentManager().findFragmentByTag("DialogGenre");

                            if (openGenreDialog != null) {
                                DialogFragment df = (DialogFragment) openGenreDialog;
                                df.dismiss();
                            }
                        break;
                    }
                }
            }
        });
        // attach listeners
        horizontalGridView.addOnItemTouchListener(recyclerItemClickListener);

        return mDialogView;
    }

    /**
     * Shows a loading dialog, looks up the artist on a worker thread, then fills the image and bio
     * views on the UI thread.
     */
    private class LoadArtistInfo extends AsyncTask<Void, Void, Void> {
        /**
         * Created when the task object is built, using the activity current at that moment.
         */
        SpotsDialog pdLoading = new SpotsDialog(getActivity(), R.style.ProgressDialogLoadArtistInfo);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The name is trimmed and the API key comes from a string resource. Any exception
                // is printed and swallowed, so both fields stay null.
                Artist artist = Artist.getInfo(mArtistName.trim(), getString(R.string.last_fm_key));
                if(artist != null) {
                    // Only the extra-large image URL is used.
                    imageUrl = artist.getImageURL(ImageSize.EXTRALARGE);
                    artistInfo = artist.getWikiText();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(imageUrl != null){
                try {
                    // On a failed load Glide shows the base album image. NullPointerException and
                    // AssertionError are caught and printed, so the dialog does not crash.
                    Glide.with(getActivity()).load(imageUrl).asBitmap().error(R.drawable.dg_album_image_base).into(imgArtist);
                } catch(NullPointerException | AssertionError e) {
                    e.printStackTrace();
                }
            }

            try {
                if(artistInfo != null) {
                    // The wiki text is HTML, so it is parsed before display, and a MovementCheck
                    // movement method is attached to the view.
                    txtArtistInfo.setText(Html.fromHtml(artistInfo));
                    txtArtistInfo.setMovementMethod(new MovementCheck(getActivity()));
                }
                else
                    txtArtistInfo.setText(getString(R.string.dg_artist_error_bio));
            } catch(Exception | Error e) {
                e.printStackTrace();
            }

            // Reached on every path because the errors above are all caught, so the loading dialog
            // is always dismissed.
            pdLoading.dismiss();
        }
    }
}
