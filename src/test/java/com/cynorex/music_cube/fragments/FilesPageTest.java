/*
 * Tests the files page, pager item 5, starting at the external storage root. Folders show their
 * song counts and files show their titles. A file tap plays its folder as a DIRECTORY queue, and
 * back presses climb one folder each until, at the root, the activity moves its task back. setUp
 * finds the FragmentFiles among the activity's fragments to reach its list and path label, and
 * rows builds each row view afresh.
 */
package com.cynorex.music_cube.fragments;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.utils.ListType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesPageTest {

    private MainActivity main;
    private ListView list;
    private TextView txtDir;
    /**
     * The directory the page starts in, and the prefix of every expected path.
     */
    private final String root = Environment.getExternalStorageDirectory().getAbsolutePath();

    @Before
    public void setUp() {
        Host.install();
        main = Host.startMain();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(5, false);
        // The switch has no smooth scroll (false), and the run lets the files fragment appear
        // before it is searched for.
        Host.run(1000);
        // If no fragment is a FragmentFiles, list and txtDir stay null.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentFiles) {
                list = ((FragmentFiles) f).getListView();
                txtDir = (TextView) f.getView().findViewById(R.id.fragment_files_dirs);
            }
    }

    // "name:info" of each row
    private String rows() {
        // Entries are separated by spaces, and trim drops the final space.
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.list_item_files_name)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.list_item_files_info)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    private void click(int position) {
        // The fresh row view is passed with the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.run(1000);
    }

    /**
     * Presses back and checks the path label the page should show afterwards.
     */
    private void back(String expectedDir) {
        main.onBackPressed();
        Host.run(1000);
        assertEquals(expectedDir, txtDir.getText().toString());
    }

    @Test
    public void browsesMusicFoldersPlaysFromAFileAndGoesBack() {
        assertEquals(root, txtDir.getText().toString());
        // The root lists two folders, with 1 and 5 songs.
        assertEquals("Download:1 song Music:5 songs", rows());

        click(1);
        assertEquals(root + "/Music", txtDir.getText().toString());
        assertEquals("Anna Berg:3 songs Carl Dunn:2 songs", rows());
        click(1);
        // Row 1 opens Carl Dunn, then row 0 opens a folder inside it, as the back steps below
        // show. That folder holds two files.
        click(0);
        assertEquals("01 Iron Hills.mp3:Iron Hills 02 Broken Gate.mp3:Broken Gate", rows());

        // a file plays the folder's songs from that one
        click(1);
        MusicService service = Host.service();
        assertEquals(ListType.DIRECTORY, service.getPlayingListType());
        assertEquals(2, service.getPlayingSongList().size());
        // Row 1's file starts playback of its folder's two songs, beginning at that file.
        assertEquals("Broken Gate", service.getPlayingSong().getTitle());
        assertTrue(service.isPlaying());

        back(root + "/Music/Carl Dunn");
        back(root + "/Music");
        back(root);
        // While inside folders, back only climbs up and never moves the task.
        assertFalse(shadowOf(main).isTaskMovedToBack());

        // at the top the activity moves the task back
        main.onBackPressed();
        // At the root, back moves the task back.
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
