/*
 * Tests the genre dialog opened from the genres grid, page 4. The rows of its songs tab open a
 * swipe menu that plays a song, queues it or opens its actions. Its albums and artists tabs open
 * their own dialogs, and dismissing it closes the cursors the tabs opened. A third test builds a
 * bare SwipeMenuListView to check that a swipe only opens rows the adapter allows. menu reads a
 * row's menu view, and tab finds a pager page by the fragment tag "android:switcher:<pager
 * id>:<index>".
 */
package com.cynorex.music_cube.fragments;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cynorex.music_cube.MediaStoreWatch;
import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.swipemenulistview.BaseSwipListAdapter;
import com.cynorex.music_cube.swipemenulistview.SwipeMenu;
import com.cynorex.music_cube.swipemenulistview.SwipeMenuCreator;
import com.cynorex.music_cube.swipemenulistview.SwipeMenuItem;
import com.cynorex.music_cube.swipemenulistview.SwipeMenuListView;
import com.cynorex.music_cube.utils.ListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GenreSongsTest {

    @Test
    public void rowMenuPlaysQueuesAndOpensActions() {
        Host.install();
        MainActivity activity = Host.startMain();
        // Grid row 0 is a genre with four songs.
        Pages.click((AbsListView) Pages.open(activity, 4).findViewById(R.id.fragment_genre_grid), 0);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("DialogGenre").getView();
        Host.run(500);
        AbsListView list = (AbsListView) dialog.findViewById(R.id.fm_genre_songs_listview);
        assertEquals(asList("Morning Light", "River Song", "Night Drive", "Blue Window"),
                Pages.rows(list, R.id.list_item_songs_title));

        // a tap opens the row's menu; its first item plays that song within the genre
        Pages.click(list, 2);
        // A tap alone makes row 2's menu visible.
        assertEquals(View.VISIBLE, menu(list, 2).getVisibility());
        menu(list, 2).getChildAt(0).performClick();
        Host.run(500);
        MusicService service = Host.service();
        assertEquals("Night Drive", service.getPlayingSong().getTitle());
        assertEquals(ListType.GENRE, service.getPlayingListType());
        // The queue is the genre's four songs, typed GENRE.
        assertEquals(4, service.getPlayingSongList().size());

        // a swipe opens the menu too; the second item queues the song
        View row = list.getChildAt(3);
        // The swipe goes from 10 px inside the right edge to x = 40 at the row's mid height. This
        // leftward swipe opens row 3's menu.
        Pages.swipe(list, row.getWidth() - 10, row.getTop() + row.getHeight() / 2f, 40, row.getTop() + row.getHeight() / 2f);
        assertEquals(View.VISIBLE, menu(list, 3).getVisibility());
        menu(list, 3).getChildAt(1).performClick();
        Host.run(500);
        // The second menu item adds the song to the queue, so the count goes from 4 to 5.
        assertEquals(5, service.getPlayingSongList().size());

        Pages.click(list, 0);
        // The third menu item opens the song's actions dialog.
        menu(list, 0).getChildAt(2).performClick();
        Host.run(500);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogActions"));
    }

    @Test
    public void albumAndArtistTabsOpenTheirDialogsAndCloseTheirCursorsWithIt() {
        Host.install();
        // Installed before startMain, so every cursor the genre dialog opens is watched.
        MediaStoreWatch store = MediaStoreWatch.install();
        MainActivity activity = Host.startMain();
        Pages.click((AbsListView) Pages.open(activity, 4).findViewById(R.id.fragment_genre_grid), 0);
        DialogFragment genre = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogGenre");
        ViewPager tabs = (ViewPager) genre.getView().findViewById(R.id.dg_genre_viewpager);

        tabs.setCurrentItem(1, false);
        Host.run(500);
        // The tab index is the one passed to setCurrentItem just above.
        AbsListView albums = (AbsListView) tab(genre, tabs, 1).findViewById(R.id.fm_genre_albums_grid);
        assertEquals(asList("First Steps", "Open Doors"), Pages.rows(albums, R.id.grid_item_album_name));
        Pages.click(albums, 1);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogAlbum"));

        tabs.setCurrentItem(2, false);
        Host.run(500);
        AbsListView artists = (AbsListView) tab(genre, tabs, 2).findViewById(R.id.fm_genre_artist_listview);
        assertEquals(asList("Anna Berg", "Eva Fox"), Pages.rows(artists, R.id.list_item_artist_name));
        Pages.click(artists, 1);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogArtist"));

        // the songs, albums and artists tabs each read the genre's members
        genre.dismiss();
        Host.run(500);
        // No cursor on a genre members uri may still be open once the dialog is gone.
        assertFalse(store.open().toString(), store.open().toString().contains("/members"));
    }

    private static View tab(DialogFragment dialog, ViewPager tabs, int i) {
        // A page's fragment is found in the dialog's child fragment manager by the pager adapter's
        // tag.
        return dialog.getChildFragmentManager().findFragmentByTag("android:switcher:" + tabs.getId() + ":" + i).getView();
    }

    @Test
    public void swipeOpensOnlyRowsTheAdapterAllows() {
        // A bare Activity and a hand-built list keep the app out of this test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity, null);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(activity);
                item.setWidth(120);
                item.setIcon(R.drawable.ic_play_dg);
                menu.addMenuItem(item);
            }
        });
        // Two rows 100 px high put row 0 at y 0 to 100 and row 1 at y 100 to 200. Only position 1
        // allows a swipe.
        list.setAdapter(new BaseSwipListAdapter() {
            public int getCount() { return 2; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                row.setText("row " + position);
                row.setHeight(100);
                return row;
            }
            @Override
            public boolean getSwipEnableByPosition(int position) {
                return position == 1;
            }
        });
        activity.setContentView(list);
        // Idling the main looper lays the list out before the swipes.
        shadowOf(getMainLooper()).idle();

        // The same leftward swipe at y = 50 leaves row 0's menu GONE, while at y = 150 it opens
        // row 1's menu.
        Pages.swipe(list, 300, 50, 50, 50);
        assertEquals(View.GONE, menu(list, 0).getVisibility());
        Pages.swipe(list, 300, 150, 50, 150);
        assertEquals(View.VISIBLE, menu(list, 1).getVisibility());
    }

    /** The menu of the visible row at position: the row holds its content, then the menu. */
    private static ViewGroup menu(AbsListView list, int position) {
        // getChildAt counts from the first visible row, so the position is shifted by
        // getFirstVisiblePosition. The row must be a visible ViewGroup with its menu as child 1.
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        return (ViewGroup) row.getChildAt(1);
    }
}
