/*
 * Builds the action list for one song from its arguments, then routes every action tap through
 * onActionClicked. That method either acts at once through CursorHandler, PlaylistHandler or the
 * music service of the hosting MainActivity, or it opens another dialog. playSong first chooses
 * the playing list from the caller and then finds the song in it by id. The host must be
 * MainActivity with its music service available, and the Playlist and genre routes need a fragment
 * tagged DialogPlaylist or DialogGenre to be showing.
 */
package com.cynorex.music_cube.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.handlers.CursorHandler;
import com.cynorex.music_cube.handlers.PlaylistHandler;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.utils.ListType;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen dialog of the actions on one song: play, queue, add to a playlist, edit tags, set
 * as ringtone and share. The "caller" argument names the list the song was picked from
 * ("MainActivity", "FragmentSongs", "Playlist" or "FragmentGenreSongs"); play uses that list.
 */
public class DialogActions extends FullScreenDialogFragment {

    /**
     * Anchor for every Snackbar this dialog shows.
     */
    private CoordinatorLayout coordinatorLayout;
    private CursorHandler cursorHandler;
    /**
     * Set from the arguments in onCreateView and read by every action and by the playlist picker
     * callback.
     */
    private int mAudioId;
    private String mCaller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_actions, container, false);
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.dg_actions_layout);

        // Both keys are put into the arguments by newInstance.
        mAudioId = getArguments().getInt("audioId");
        mCaller = getArguments().getString("caller");
        cursorHandler = new CursorHandler(getActivity());
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));

        // Title and artist of the song
        TextView txtTitle = (TextView) v.findViewById(R.id.dg_actions_title);
        txtTitle.setTypeface(tf);
        TextView txtArtist = (TextView) v.findViewById(R.id.dg_actions_artist);
        txtArtist.setTypeface(tf);
        Song song = cursorHandler.getSongByAudioId(mAudioId);
        // When the song cannot be found, the title and artist keep the layout's text.
        if (song != null) {
            txtTitle.setText(song.getTitle());
            txtArtist.setText(song.getArtist());
        }

        int[] actionIds = new int[]{R.id.dg_actions_play, R.id.dg_actions_queue, R.id.dg_actions_playlist,
                R.id.dg_actions_tags, R.id.dg_actions_ringtone, R.id.dg_actions_share};
        // All six action views get the same kind of listener, which passes the tapped view's id to
        // onActionClicked.
        for (int actionId : actionIds) {
            TextView txtAction = (TextView) v.findViewById(actionId);
            txtAction.setTypeface(tf);
            txtAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionClicked(v.getId());
                }
            });
        }

        ImageButton btnClose = (ImageButton) v.findViewById(R.id.dg_actions_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    private void onActionClicked(int actionId) {
        switch (actionId) {
            case R.id.dg_actions_play:
                playSong();
                break;
            case R.id.dg_actions_queue:
                Song song = cursorHandler.getSongByAudioId(mAudioId);
                // A song id that no longer resolves adds nothing to the queue and shows no
                // message.
                if (song != null) {
                    ((MainActivity) getActivity()).getMusicService().addSongToQueue(song);
                    Snackbar.make(coordinatorLayout, getString(R.string.dg_general_add_song_queue), Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.dg_actions_playlist:
                choosePlaylist();
                break;
            case R.id.dg_actions_tags:
                DialogTagEditor dialogTagEditor = DialogTagEditor.newInstance(mAudioId);
                dialogTagEditor.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                dialogTagEditor.show(getFragmentManager(), "DialogTagEditor");
                // Dismissed after the editor is shown, so only the editor stays open.
                dismiss();
                break;
            case R.id.dg_actions_ringtone:
                // Only flags the song as ringtone in the media store
                boolean isSet = cursorHandler.setAudioTypeAsRingtone(mAudioId);
                // setAudioTypeAsRingtone reports success as a boolean, and that choice picks the
                // message.
                Snackbar.make(coordinatorLayout, getString(isSet ? R.string.dg_actions_ringtone_set : R.string.dg_actions_ringtone_error), Snackbar.LENGTH_SHORT).show();
                break;
            case R.id.dg_actions_share:
                Uri uri = cursorHandler.getFileUriByAudioId(mAudioId);
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("audio/*");
                intentShare.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser lets the user pick the receiving app; the stream uri for this id
                // comes from CursorHandler.
                startActivity(Intent.createChooser(intentShare, getString(R.string.dg_actions_share)));
                break;
        }
    }

    /**
     * Plays the song within the list it was picked from: the open playlist dialog's members, the
     * open genre's songs, the library for the songs page, or the playing list for the player.
     */
    private void playSong() {
        MusicService musicService = ((MainActivity) getActivity()).getMusicService();
        switch (mCaller) {
            case "Playlist":
                // Hands the whole job to the playlist dialog, which owns its member list; the
                // return skips the search and the message below.
                DialogPlaylist dialogPlaylist = (DialogPlaylist) getActivity().getSupportFragmentManager().findFragmentByTag("DialogPlaylist");
                dialogPlaylist.playMemberSong(mAudioId);
                return;
            case "FragmentSongs":
                // as a tap on the songs page: the library stays the playing list if it is already
                if (musicService.getPlayingListType() != ListType.LIBRARY)
                    musicService.setPlayingSongList(musicService.getUserSongList(), ListType.LIBRARY);
                break;
            case "FragmentGenreSongs":
                // Always rebuilt from the genre's members, replacing whatever list was playing.
                musicService.setPlayingSongList(loadGenreSongs(), ListType.GENRE);
                break;
        }

        // For caller MainActivity, or any caller not listed, the current playing list is used
        // unchanged. For example, playing ids [7, 12, 30] with mAudioId 12 give index 1, which is
        // set before playSong starts it.
        List<Song> playingSongList = musicService.getPlayingSongList();
        for (int i = 0; i < playingSongList.size(); i++) {
            if (playingSongList.get(i).getID() == mAudioId) {
                musicService.setSongIndex(i);
                musicService.playSong();
                break;
            }
        }
        // Shown after the search whether or not the id was found in the list.
        Snackbar.make(coordinatorLayout, getString(R.string.dg_general_play_song), Snackbar.LENGTH_SHORT).show();
    }

    // Songs of the genre shown by the open genre dialog, in the members' order
    private List<Song> loadGenreSongs() {
        List<Song> genreSongs = new ArrayList<>();
        // Found by tag, so a DialogGenre must be showing; its genreId argument is a string and is
        // parsed to a long.
        DialogFragment dialogGenre = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("DialogGenre");
        long genreId = Long.parseLong(dialogGenre.getArguments().getString("genreId"));
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext())
                genreSongs.add(cursorHandler.getSongByAudioId(cursor.getInt(0)));
            cursor.close();
        }
        return genreSongs;
    }

    // Lists the playlists and, last, a new one; the song is added to the one picked
    private void choosePlaylist() {
        // playlistIds and playlistNames are filled together, so item i names the playlist at
        // playlistIds.get(i).
        final List<Long> playlistIds = new ArrayList<>();
        List<String> playlistNames = new ArrayList<>();
        Cursor cursor = cursorHandler.loadPlaylistsCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                playlistIds.add(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)));
                playlistNames.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)));
            }
            cursor.close();
        }
        // Added after the loop, so its index equals playlistIds.size(); with three playlists it is
        // item 3.
        playlistNames.add(getString(R.string.fm_playlists_add));

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dg_actions_add_playlist)
                .setItems(playlistNames.toArray(new String[playlistNames.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == playlistIds.size()) {
                            // The song id is passed as a string, and DialogNewPlaylist adds that
                            // song as the first member.
                            DialogNewPlaylist dialogNewPlaylist = DialogNewPlaylist.newInstance(String.valueOf(mAudioId));
                            dialogNewPlaylist.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                            dialogNewPlaylist.show(getFragmentManager(), "DialogNewPlaylist");
                        } else if (new PlaylistHandler(getActivity()).addSongToPlaylist(playlistIds.get(which), mAudioId)) {
                            Snackbar.make(coordinatorLayout, getString(R.string.dg_actions_added_playlist), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    /**
     * The id and caller go into the arguments Bundle so they survive the fragment being
     * recreated. extra is not used: every caller passes null.
     */
    public static DialogActions newInstance(int audioId, String caller, String extra) {
        DialogActions f = new DialogActions();
        Bundle args = new Bundle();
        args.putInt("audioId", audioId);
        args.putString("caller", caller);
        f.setArguments(args);
        return f;
    }
}
