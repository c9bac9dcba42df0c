/*
 * Shared constants for talking to MusicService and querying the MediaStore. ACTION holds the
 * intent action strings that the receivers, the widget and activities send to the service.
 * SQL_TABLES, SQL_PROJECTION and SQL_SORT hold the content URIs, column arrays, sort orders and
 * selection strings used in MediaStore queries. Fields declared in an interface are implicitly
 * public, static and final, so each value here is a fixed constant.
 */
package com.cynorex.music_cube.utils;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

public class Constants {

    /*
          Actions that Activities can communicate with the @class MusicService
         */
    public static interface ACTION {
        //region Mainactions
        public static String MAIN_ACTION = "com.cynorex.music_cube.action.main";
        /**
         * MusicService tells commands apart by these action strings, so a sender and the service
         * must use the same constant; the strings themselves only need to be unique within the
         * app.
         */
        public static String PLAY_PAUSE_ACTION = "com.cynorex.music_cube.action.play";
        public static String PAUSE_ONLY = "com.cynorex.music_cube.action.pause_only";
        public static String PLAY_ONLY = "com.cynorex.music_cube.action.play_only";
        public static String PREV_ACTION = "com.cynorex.music_cube.action.prev";
        public static String NEXT_ACTION = "com.cynorex.music_cube.action.next";
        public static String STARTFOREGROUND_ACTION = "com.cynorex.music_cube.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.cynorex.music_cube.action.stopforeground";
        public static String WIDGET_ENABLED = "com.cynorex.music_cube.action.widget.enabled";
        //endregion
        //region poweraction
        public static String BLUETOOTH_PLUGGED = "com.cynorex.music_cube.action.bluetooth_plugged";
        /**
         * Plug events have their own actions, separate from PLAY_ONLY and PAUSE_ONLY, so the
         * service can treat a reconnect differently from a plain play command.
         */
        public static String HEADSET_PLUGGED = "com.cynorex.music_cube.action.headset_plugged";
        //endregion
        //region seekbaraction
        public static String SEEKBAR_PROGRESS_ACTION = "com.cynorex.music_cube.action.seekbarprogress";
        //endregion
        //region player settings
        public static String SHUFFLE_ACTION = "com.cynorex.music_cube.action.shuffle";
        /**
         * SERVICE_CLASS below is the fully qualified MusicService class name, which
         * MusicWidgetProvider passes to Utilities.isServiceRunning to test whether the service is
         * alive.
         */
        public static String REPEAT_ACTION = "com.cynorex.music_cube.action.repeat";
        //endregion
        public static String SERVICE_CLASS = "com.cynorex.music_cube.service.MusicService";
    }



    /*
    ID of the notification
    */
    public static interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 1111;
    }


    /*
    Constants for the MediaStore Queries
     */
    public static interface SQL_TABLES {
        /**
         * All audio URIs point to the external volume, so these queries cover shared storage only.
         */
        public static Uri SONGS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        public static Uri ALBUMS = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        public static Uri PLAYLISTS = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        public static Uri GENRES = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        /**
         * The Files table is queried through the "external" volume name, since it has no
         * ready-made EXTERNAL_CONTENT_URI constant like the audio tables above.
         */
        public static Uri FILES = MediaStore.Files.getContentUri("external");
    }

    public static interface SQL_PROJECTION {
        /**
         * When a cursor is read by position, the column indexes follow the order of these arrays;
         * for example, in AUDIO_COLS index 0 is _ID and index 3 is DURATION.
         */
        public static String[] AUDIO_COLS = new String[]{
                BaseColumns._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED,
        };

        /**
         * This fuller projection also brings in album, track number, album id, file path, year and
         * MIME type, which a Song needs beyond the basic list columns.
         */
        public static String[] AUDIO_COLS_ALL = new String[]{
                BaseColumns._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.MIME_TYPE,
        };

        public static String[] ALBUMS_COLS = new String[]{
                BaseColumns._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.FIRST_YEAR,
                MediaStore.Audio.Albums.LAST_YEAR,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS,
        };

        public static String[] PLAYLISTS_COLS = new String[]{
                BaseColumns._ID,
                MediaStore.Audio.Playlists.NAME,
        };

        /**
         * Playlist member rows carry their own _ID and also AUDIO_ID; the track itself must be
         * looked up by AUDIO_ID.
         */
        public static String[] PLAYLISTS_MEMBERS_COLS = new String[]{
                BaseColumns._ID,
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.ARTIST,
                MediaStore.Audio.Playlists.Members.TITLE,
                MediaStore.Audio.Playlists.Members.DURATION,
        };

        public static String[] GENRE_COLS = new String[]{
                BaseColumns._ID,
                MediaStore.Audio.Genres.NAME,
        };

        public static String[] FILES_COLS = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
        };
    }

    public static interface SQL_SORT {
        /**
         * The leading space lets a column name be joined directly, as in "artist COLLATE NOCASE
         * ASC", and NOCASE makes the sort ignore letter case.
         */
        public static String ASC = " COLLATE NOCASE ASC";
        public static String DESC = " COLLATE NOCASE DESC";
        public static String ARTIST_ASC = MediaStore.Audio.Media.ARTIST + ASC;
        public static String ARTIST_DESC = MediaStore.Audio.Media.ARTIST + DESC;
        public static String ALBUM_ASC = MediaStore.Audio.Media.ALBUM + ASC;
        public static String ALBUM_DESC = MediaStore.Audio.Media.ALBUM + DESC;
        public static String DURATION_ASC = MediaStore.Audio.Media.DURATION + ASC;
        public static String DURATION_DESC = MediaStore.Audio.Media.DURATION + DESC;
        public static String TITLE_ASC = MediaStore.Audio.Media.TITLE + ASC;
        public static String TITLE_DESC = MediaStore.Audio.Media.TITLE + DESC;
        /**
         * The selection has three ? placeholders, filled in order for title, album and artist, so
         * the caller must pass three arguments, usually one pattern such as "%term%" repeated
         * three times; only rows with IS_MUSIC = 1 match.
         */
        public static String FILTER_SEARCH = MediaStore.Audio.Media.IS_MUSIC + " =1 AND ( " +
                MediaStore.Audio.Media.TITLE + " LIKE ? OR " +
                MediaStore.Audio.Media.ALBUM + " LIKE ? OR " +
                MediaStore.Audio.Media.ARTIST + " LIKE ? )";
        /**
         * This selection takes exactly one argument, the audio id as a string.
         */
        public static String FILTER_AUDIO_ID = MediaStore.Audio.Media._ID + " =?";
    }


}
