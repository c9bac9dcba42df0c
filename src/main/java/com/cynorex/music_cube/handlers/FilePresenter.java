/*
 * Navigation changes currentDir and calls loadDir, which starts a LoadDir task. Off the main
 * thread, that task finds the child folders that hold audio and queries the songs directly inside
 * the folder. Its onPostExecute swaps in the new lists and gives the fragment a fresh
 * FileListAdapter. The rows are the folders followed by the files, so listItemClicked and getView
 * both split a position at dirList.size(). A tap on a file hands a copy of the folder's songs to
 * the service.
 */
package com.cynorex.music_cube.handlers;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.fragments.FragmentFiles;
import com.cynorex.music_cube.models.Song;
import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.utils.Constants;
import com.cynorex.music_cube.utils.ListType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the music folders of the external storage for FragmentFiles: the sub-folders that hold
 * audio first, then the audio files of the current folder.
 */
public class FilePresenter {

    private FragmentFiles mFragment;
    private Context mContext;
    private CursorHandler cursorHandler;

    private File rootDir;
    /**
     * Starts at rootDir. Folders are only entered from the child list of currentDir, so going up
     * one step at a time always leads back to rootDir.
     */
    private File currentDir;

    // rows of the list: folders, then the folder's songs
    private List<File> dirList = new ArrayList<>();
    /**
     * Runs parallel to dirList: dirCounts.get(i) is the audio count of dirList.get(i).
     */
    private List<Integer> dirCounts = new ArrayList<>();
    /**
     * Runs parallel to the file rows: the row at dirList.size() + i plays songList.get(i).
     */
    private List<Song> songList = new ArrayList<>();

    public FilePresenter(FragmentFiles fragment, Context context) {
        mFragment = fragment;
        mContext = context;
        cursorHandler = new CursorHandler(context);

        rootDir = Environment.getExternalStorageDirectory();
        currentDir = rootDir;
        loadDir();
    }

    /**
     * Goes up one folder. False at the top folder, so the activity handles back.
     */
    public boolean homePressed() {
        if (currentDir.equals(rootDir))
            return false;

        currentDir = currentDir.getParentFile();
        loadDir();
        return true;
    }

    public void listItemClicked(ListView listView, View view, int position, long id) {

        // a folder opens it
        if (position < dirList.size()) {
            // A position below dirList.size() is a folder row; with 3 folders, rows 0 to 2 open
            // folders.
            currentDir = dirList.get(position);
            loadDir();
            return;
        }

        // a file plays the folder's songs from that file on
        MusicService service = mFragment.getMusicService();
        if (service != null) {
            // The service gets its own copy, so edits to its playing list, such as queue moves and
            // removals, leave songList in step with the rows.
            service.setPlayingSongList(new ArrayList<>(songList), ListType.DIRECTORY);
            // Example: with 3 folders, a tap on row 5 gives index 2, the folder's third song.
            service.setSongIndex(position - dirList.size());
            service.playSong();
        }
    }

    private void loadDir() {
        // Each call starts a new task bound to the folder at that moment; the presenter's lists
        // are only replaced in that task's onPostExecute.
        new LoadDir(currentDir).execute();
    }

    private class LoadDir extends AsyncTask<Void, Void, Void> {

        private File dir;
        /**
         * Filled in the background and handed over only in onPostExecute, so the adapter never
         * sees half-built lists.
         */
        private List<File> dirs = new ArrayList<>();
        private List<Integer> counts = new ArrayList<>();
        private List<Song> songs = new ArrayList<>();
        private List<String> paths = new ArrayList<>();

        LoadDir(File dir) {
            this.dir = dir;
        }

        @Override
        protected void onPreExecute() {
            mFragment.showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // sub-folders holding audio, by name; the "/" keeps "Music" from matching "Music2"
            File[] children = dir.listFiles();
            if (children != null) {
                // File ordering compares paths, so the folders come out in path order.
                Arrays.sort(children);
                for (File child : children) {
                    String path = child.getAbsolutePath();
                    if (child.isDirectory() && cursorHandler.dirHasAcceptedFiles(path + "/")) {
                        dirs.add(child);
                        counts.add(cursorHandler.getCountOfDirAudioFiles(path));
                    }
                }
            }

            // audio files directly in this folder
            String dirPath = dir.getAbsolutePath();
            // "dirPath/%" matches every file below the folder, and the NOT LIKE on "dirPath/%/%"
            // drops those inside sub-folders. For /sdcard/Music, /sdcard/Music/a.mp3 stays and
            // /sdcard/Music/Live/b.mp3 is left out. Sorting by path puts the files in name order.
            Cursor cr = mContext.getContentResolver().query(
                    Constants.SQL_TABLES.SONGS,
                    Constants.SQL_PROJECTION.AUDIO_COLS_ALL,
                    "_data LIKE ? AND _data NOT LIKE ?",
                    new String[]{dirPath + "/%", dirPath + "/%/%"},
                    "_data ASC");

            if (cr != null) {
                while (cr.moveToNext()) {
                    songs.add(new Song(
                            cr.getInt(cr.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),
                            cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                            cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                            cr.getInt(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)),
                            cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
                            cr.getLong(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)),
                            null));
                    // Added in the same loop as its song, so paths.get(i) belongs to songs.get(i).
                    paths.add(cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                }
                cr.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Assigned here on the main thread, where getView and listItemClicked read these
            // lists.
            dirList = dirs;
            dirCounts = counts;
            songList = songs;

            // The row text is the bare name, such as "Live" for a folder or "a.mp3" for a file;
            // getView fills in the second line.
            List<String> rows = new ArrayList<>();
            for (File d : dirList)
                rows.add(d.getName());
            for (String p : paths)
                rows.add(new File(p).getName());

            mFragment.setDirPathInTextView(dir.getAbsolutePath());
            mFragment.setListAdapter(new FileListAdapter(rows));
            // Hides the progress indicator shown in onPreExecute.
            mFragment.showProgressDialog(false);
        }
    }

    private class FileListAdapter extends ArrayAdapter<String> {

        FileListAdapter(List<String> rows) {
            super(mContext, R.layout.list_item_files, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and both text views are set on every call, so no text
            // from an earlier row remains.
            if (convertView == null)
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_files, parent, false);

            TextView txtName = (TextView) convertView.findViewById(R.id.list_item_files_name);
            TextView txtInfo = (TextView) convertView.findViewById(R.id.list_item_files_info);

            txtName.setText(getItem(position));

            // folders show their song count, files their title
            if (position < dirList.size())
                txtInfo.setText(mContext.getResources().getQuantityString(R.plurals.fm_files_song_count,
                        dirCounts.get(position), dirCounts.get(position)));
            else
                txtInfo.setText(songList.get(position - dirList.size()).getTitle());

            return convertView;
        }
    }
}
