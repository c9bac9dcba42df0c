/*
 * Immutable holder for one row of an artist's overview: a ListType tag plus an album id and album
 * name, all set once in the constructor and then only read through getters.
 */
package com.cynorex.music_cube.models;

import com.cynorex.music_cube.utils.ListType;

public class ArtistSongOverview {
    private ListType  type;
    private int albumId;
    private String albumName;

    public ListType getType() {
        return type;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public ArtistSongOverview(ListType listType, int idOfAlbum, String nameOfAlbum) {
        type = listType;
        albumId = idOfAlbum;
        albumName = nameOfAlbum;
    }

}
