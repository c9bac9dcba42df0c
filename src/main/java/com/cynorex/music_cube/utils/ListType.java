package com.cynorex.music_cube.utils;

/**
 * Contains the different sorts of lists that can be passed
 */

public enum ListType {
    /**
     * Ways a song list can be built; ArtistSongOverview stores one of these values.
     */
    LIBRARY,
    ARTIST,
    ALBUM,
    PLAYLIST,
    GENRE,
    DIRECTORY,
    LAST_PLAYED,
    CUSTOM
}
