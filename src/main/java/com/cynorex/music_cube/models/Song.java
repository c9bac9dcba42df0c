/*
 * Value object for one audio track, pairing the track id with its title, artist, duration, album
 * name, album id and an album-art URI string. All seven fields are set once by the constructor and
 * then only read through getters.
 */
package com.cynorex.music_cube.models;

/**
 * Model class for Media of the Device
 */

public class Song {
    private long id;
    private String title;
    private String artist;
    private int  duration;
    private String album;
    private long albumId;
    private String albumBmpUri;


    // region Getters
    public long getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumID() {
        return albumId;
    }

    public String getAlbumBmpUri() { return albumBmpUri; }
    //endregion

    public Song(long audioID, String songTitle, String songArtist, int songDuration, String songAlbum, long songAlbumId, String bmpUri) {
        // Arguments are stored exactly as passed, with no null or range checks, and no setters
        // exist, so a Song keeps these values for its whole life.
        id = audioID;
        title = songTitle;
        artist = songArtist;
        duration = songDuration;
        album = songAlbum;
        albumId = songAlbumId;
        albumBmpUri = bmpUri;
    }


}
