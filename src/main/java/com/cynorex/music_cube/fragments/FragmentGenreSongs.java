/*
 * Shows the songs of one media-store genre in a swipe list and lets the user play or queue one
 * song, or the whole genre, through MainActivity's music service. The genre id arrives as a string
 * argument set by newInstance and is parsed to a long for two queries of the genre's members. The
 * first cursor feeds the list adapter and stays open until onDestroyView. The second is read once
 * into tempGenreSongs, the list of Song objects handed to the service. Swipe menu taps map a row
 * back to its Song by audio id; when the genre has no members, tempGenreSongs is never built and
 * both genre buttons fall back to an empty-list message.
 */
package com.cynorex.music_cube.fragments;

import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.cursor_adapter.CursorAdapterGenreSongs;
import com.cynorex.music_cube.dialogs.DialogActions;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.swipemenulistview.SwipeMenu;
import com.cynorex.music_cube.swipemenulistview.SwipeMenuCreator;
import com.cynorex.music_cube.swipemenulistview.SwipeMenuItem;
import com.cynorex.music_cube.swipemenulistview.SwipeMenuListView;
import com.cynorex.music_cube.utils.ListType;
import com.cynorex.music_cube.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class FragmentGenreSongs extends Fragment
{
    /**
     * Genre id as a decimal string; it must parse with Long.parseLong, or onCreateView and
     * loadSongsByGenre throw NumberFormatException.
     */
    private String mGenreId;
    private Utilities utilities;
    private CoordinatorLayout coordinatorLayout;
    private SwipeMenuListView listViewGenreSongs;
    private TextView txtPlay;
    private LinearLayout layoutPlay;
    private TextView txtQueue;
    private LinearLayout layoutQueue;
    /**
     * Stays null unless the member query returned at least one row, because loadSongsByGenre is
     * only called in that case; the genre buttons check for null before using it.
     */
    private List<Song> tempGenreSongs;
    /**
     * Backs the list adapter directly, so it must stay open while the list is on screen;
     * onDestroyView closes it.
     */
    private Cursor cursorGenreMembers;
    private CursorAdapterGenreSongs cursorAdapterGenreSongs;

    public FragmentGenreSongs()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // get the fragment layout
        View v = inflater.inflate(R.layout.fragment_genre_songs, container, false);

        // get coordinate layout
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.fm_genre_songs);

        // Create class instances
        utilities = new Utilities();

        // get genre id passed as argument
        mGenreId = getArguments().getString("genreId");

        // set font family
        Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(),
                v.getContext().getResources().getString(R.string.font_general));

        // set text view play
        txtPlay = (TextView) v.findViewById(R.id.fm_genre_songs_play_txt);
        txtPlay.setTypeface(tf);

        // set text view queue
        txtQueue = (TextView) v.findViewById(R.id.fm_genre_songs_queue_txt);
        txtQueue.setTypeface(tf);

        // get listview genre songs
        listViewGenreSongs = (SwipeMenuListView) v
                .findViewById(R.id.fm_genre_songs_listview);
        // A transparent selector: tapping a row shows no highlight.
        listViewGenreSongs.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // create a cursor adapter holding genre member songs
        loadGenreMembersCursor(Long.parseLong(mGenreId));
        // Null covers a failed query and a zero count covers a genre with no members; both go to
        // the empty-state branch, where no swipe menu, listeners or song list are set up.
        if(cursorGenreMembers != null && cursorGenreMembers.getCount() > 0)
        {
            // set the adapter on table creation and with a slight delay so the
            // screen loads quicker
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs on a later pass of the main thread's message queue, after onCreateView
                    // has returned; the adapter reads cursorGenreMembers itself, which works
                    // because its projection includes the _ID column that a CursorAdapter
                    // requires.
                    cursorAdapterGenreSongs = new CursorAdapterGenreSongs(getActivity(),
                            cursorGenreMembers, 0);
                    listViewGenreSongs.setAdapter(cursorAdapterGenreSongs);
                }
            });

            // load the list of Song objects of this genre
            loadSongsByGenre();

            // swipe tabs creator
            SwipeMenuCreator creator = new SwipeMenuCreator()
            {
                @Override
                public void create(SwipeMenu menu)
                {
                    // create item "play"
                    SwipeMenuItem itemPlay = new SwipeMenuItem(getActivity());
                    // Each of the three items is 60 dp wide, converted to pixels for the current
                    // screen; the order they are added in sets the index values 0, 1 and 2 handled
                    // in onMenuItemClick below.
                    itemPlay.setWidth(utilities.dp2px(60, getActivity()));
                    itemPlay.setIcon(R.drawable.ic_play_dg);
                    menu.addMenuItem(itemPlay);

                    // create item "queue"
                    SwipeMenuItem itemQueue = new SwipeMenuItem(getActivity());
                    itemQueue.setWidth(utilities.dp2px(60, getActivity()));
                    itemQueue.setIcon(R.drawable.ic_queue_dg);
                    menu.addMenuItem(itemQueue);

                    // create item "more" (open dialog actions)
                    SwipeMenuItem itemEdit = new SwipeMenuItem(getActivity());
                    itemEdit.setWidth(utilities.dp2px(60, getActivity()));
                    itemEdit.setIcon(R.drawable.ic_more_grey);
                    menu.addMenuItem(itemEdit);
                }
            };

            // add swipe menu
            listViewGenreSongs.setMenuCreator(creator);

            // set list item click listener
            listViewGenreSongs
                    .setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                final int position, long id)
                        {
                            // A plain tap only slides open this row's swipe menu; playing,
                            // queueing and more options all go through the menu items.
                            listViewGenreSongs.smoothOpenMenu(position);
                        }

                    });

            // set swipe item click listener
            listViewGenreSongs
                    .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
                    {
                        // getItem returns the adapter's cursor moved to position, and the member's
                        // audio id is read from that row; this relies on cursorAdapterGenreSongs,
                        // which the posted runnable above assigns before any row can be shown.
                        @Override
                        public boolean onMenuItemClick(final int position, SwipeMenu menu,
                                                       int index)
                        {

                            // get the cursor for the row clicked by user
                            Cursor cursorGenreMemberRow =
                                    (Cursor) cursorAdapterGenreSongs.getItem(position);

                            // get id of the member song
                            final int memberAudioId = cursorGenreMemberRow
                                    .getInt(cursorGenreMemberRow
                                            .getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.AUDIO_ID));

                            // index is the menu item's place in the creator above: 0 play, 1
                            // queue, 2 more. memberAudioId is final so the posted runnables can
                            // capture it.
                            switch(index)
                            {

                                // play song selected
                                case 0:
                                    // The service calls run in a posted runnable while the
                                    // snackbar below is shown at once, so the message appears
                                    // before playback is started.
                                    new Handler().post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // pass the song list to the main activity
                                            ((MainActivity) getActivity()).getMusicService()
                                                    .setPlayingSongList(tempGenreSongs,
                                                            ListType.GENRE);

                                            // find the position of the selected song in the list
                                            for(int i = 0; i < tempGenreSongs.size(); i++)
                                            {
                                                // Matching on audio id rather than list position
                                                // keeps the index tied to the tapped row even if the
                                                // two member queries return rows in different
                                                // orders. With no break, a duplicate id leaves the
                                                // last match as the index, and no match means
                                                // setSongIndex is not called; for example, if the
                                                // tapped id belongs to the third Song, index 2 is
                                                // set before playSong.
                                                if(tempGenreSongs.get(i).getID() == memberAudioId)
                                                {
                                                    // set the playing index to the media service
                                                    ((MainActivity) getActivity())
                                                            .getMusicService().setSongIndex(i);
                                                }
                                            }

                                            // send signal to music service to play the song
                                            ((MainActivity) getActivity()).getMusicService()
                                                    .playSong();

                                        }
                                    });

                                    // snackbar notification
                                    Snackbar snackbar = Snackbar.make(coordinatorLayout,
                                            getString(R.string.dg_general_play_song),
                                            Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                    break;
                                // add song to queue
                                case 1:
                                    // Same deferred pattern as case 0: the queue snackbar shows
                                    // before the runnable looks up the Song.
                                    new Handler().post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Song song = null;
                                            // get the song object in the temp list
                                            // matching the row clicked
                                            for(int i = 0; i < tempGenreSongs.size(); i++)
                                            {
                                                // As in case 0 the loop does not stop at a match, so
                                                // the last Song with this id is the one queued; if
                                                // none matches, song stays null and nothing is
                                                // added.
                                                if(tempGenreSongs.get(i).getID() == memberAudioId)
                                                {
                                                    song = tempGenreSongs.get(i);
                                                }
                                            }
                                            if(song != null)
                                            {
                                                // add song to queue
                                                ((MainActivity) getActivity()).getMusicService()
                                                        .addSongToQueue(song);
                                            }
                                        }

                                    });

                                    // snackbar notification
                                    Snackbar snackbar2 = Snackbar.make(coordinatorLayout,
                                            getString(R.string.dg_general_add_song_queue),
                                            Snackbar.LENGTH_SHORT);
                                    snackbar2.show();
                                    break;
                                // more options
                                case 2:
                                    // create new dialog showing more options for the user
                                    // about the song selected
                                    // launch new fragment (dialog window)
                                    DialogActions dialogActionsGenresSongs =
                                            DialogActions.newInstance(memberAudioId,
                                                    "FragmentGenreSongs", null);
                                    // The action dialog receives the member's audio id and the
                                    // source name "FragmentGenreSongs", and is shown through the
                                    // activity's support fragment manager under the tag
                                    // "DialogActions".
                                    dialogActionsGenresSongs
                                            .setStyle(DialogFragment.STYLE_NORMAL,
                                                    R.style.DialogGeneral);
                                    dialogActionsGenresSongs
                                            .show(getActivity().getSupportFragmentManager(),
                                                    "DialogActions");

                                    break;
                            }

                            return false;
                        }

                    });

        }
        else
        {
            // if there are no songs to be shown
            // change the visibility of the text view no songs

            // set text view
            TextView txtNoSongs = (TextView) v
                    .findViewById(R.id.fm_songs_txt_no_songs);
            // Reached only when the member query failed or returned no rows; the list view is
            // hidden so the no-songs text takes its place.
            txtNoSongs.setTypeface(tf);
            txtNoSongs.setVisibility(View.VISIBLE);
            // hide listview
            listViewGenreSongs.setVisibility(View.GONE);
        }

        // create "play genre" button
        layoutPlay = (LinearLayout) v.findViewById(R.id.fm_genre_songs_play);
        layoutPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // tempGenreSongs is null when the genre had no members, so this guard turns that
                // case, and an empty list, into a snackbar. Otherwise the whole list becomes the
                // playing list and play starts at index 0, the first Song in query order.
                if(tempGenreSongs != null && tempGenreSongs.size() > 0)
                {
                    // pass the song list to the main activity
                    ((MainActivity) getActivity()).getMusicService()
                            .setPlayingSongList(tempGenreSongs, ListType.GENRE);

                    // set the playing index to the media service
                    ((MainActivity) getActivity()).getMusicService().setSongIndex(0);

                    // send signal to music service to play the song
                    ((MainActivity) getActivity()).getMusicService().playSong();

                    Snackbar snackbar = Snackbar.make(coordinatorLayout,
                            getString(R.string.dg_general_play_genre),
                            Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                else
                {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout,
                            getString(R.string.fm_songs_empty_list),
                            Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        });
        // create "queue genre" button
        layoutQueue = (LinearLayout) v.findViewById(R.id.fm_genre_songs_queue);
        layoutQueue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same null and empty guard as the play button; here the whole list is appended to
                // the queue instead of being set as the playing list.
                if(tempGenreSongs != null && tempGenreSongs.size() > 0)
                {
                    // add the whole genre to the queue
                    ((MainActivity) getActivity()).getMusicService()
                            .addSongListToQueue(tempGenreSongs);

                    Snackbar snackbar =
                            Snackbar.make(coordinatorLayout,
                                    getString(R.string.dg_general_add_genre_queue),
                                    Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                else
                {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout,
                            getString(R.string.fm_songs_empty_list),
                            Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        });

        return v;
    }

    /**
     * Stores the id under the "genreId" key that onCreateView reads back; fragment arguments are
     * kept when the system re-creates the fragment, which a constructor parameter would not be.
     */
    public static FragmentGenreSongs newInstance(String genreId)
    {
        FragmentGenreSongs f = new FragmentGenreSongs();
        // supply genre id as an argument
        Bundle args = new Bundle();
        args.putString("genreId", genreId);
        f.setArguments(args);
        return f;
    }

    /**
     * Runs a second member query, without _ID and ALBUM_ID, and copies every row into a new
     * tempGenreSongs. The Song fields this query does not supply are passed as null and 0L, and
     * the cursor is closed here because only the copied list is kept.
     */
    private void loadSongsByGenre()
    {
        tempGenreSongs = new ArrayList<>();

        // build the members uri of the selected genre
        Uri membersUri = MediaStore.Audio.Genres.Members.getContentUri("external",
                Long.parseLong(mGenreId));
        // pass projection (query)
        String[] memberProjection = new String[] { MediaStore.Audio.Genres.Members.AUDIO_ID,
                MediaStore.Audio.Genres.Members.TITLE,
                MediaStore.Audio.Genres.Members.ARTIST,
                MediaStore.Audio.Genres.Members.DURATION
        };

        // query the member songs of the genre
        Cursor cursorMembers = getActivity().getContentResolver()
                .query(membersUri, memberProjection, null, null, null);

        // if there are member songs
        if(cursorMembers != null && cursorMembers.getCount() > 0)
        {

            // move to first selected track
            if(cursorMembers.moveToFirst())
            {
                // moveToFirst returns false on an empty cursor, so the do-while body only runs
                // when a row exists; each pass adds one Song, in the provider's default order.
                do
                {
                    int memberId = cursorMembers.getInt(cursorMembers
                            .getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.AUDIO_ID));
                    String memberTitle = cursorMembers.getString(cursorMembers
                            .getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.TITLE));
                    String memberArtist =
                            cursorMembers
                                    .getString(cursorMembers
                                            .getColumnIndexOrThrow(
                                                    MediaStore.Audio.Genres.Members.ARTIST));
                    int memberDuration =
                            cursorMembers.getInt(cursorMembers
                                    .getColumnIndexOrThrow(
                                            MediaStore.Audio.Genres.Members.DURATION));
                    // add the song to the list
                    tempGenreSongs.add(
                            new Song(memberId, memberTitle, memberArtist, memberDuration, null,
                                    0L, null));
                }
                while(cursorMembers.moveToNext());
            }

        }
        // Closed whether or not rows were found; a null cursor from a failed query is skipped.
        if(cursorMembers != null)
            cursorMembers.close();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The member cursor stays open as long as the adapter may read it, so it is closed here,
        // when the view holding the list is torn down.
        if (cursorGenreMembers != null) cursorGenreMembers.close();
    }

    /**
     * The projection adds _ID, which the cursor adapter needs, and ALBUM_ID, which
     * loadSongsByGenre leaves out. The query may return null, which onCreateView checks before
     * building the list.
     */
    private void loadGenreMembersCursor(long genreId)
    {
        // build the members uri of the selected genre
        Uri membersUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
        // pass projection (query)
        String[] memberProjection =
                new String[] { MediaStore.Audio.Genres.Members._ID,
                        MediaStore.Audio.Genres.Members.AUDIO_ID,
                        MediaStore.Audio.Genres.Members.TITLE,
                        MediaStore.Audio.Genres.Members.ARTIST,
                        MediaStore.Audio.Genres.Members.ALBUM_ID,
                        MediaStore.Audio.Genres.Members.DURATION
                };

        // create cursor to hold query results
        cursorGenreMembers =
                getActivity().getContentResolver()
                        .query(membersUri, memberProjection, null, null, null);
    }

}
