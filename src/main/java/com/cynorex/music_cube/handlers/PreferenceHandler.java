package com.cynorex.music_cube.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynorex.music_cube.models.Song;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the app's settings and saved lists in one SharedPreferences file. Song lists
 * and preset arrays are kept as JSON strings.
 */
public class PreferenceHandler {

    private static final String PREFS_NAME = "music_cube_prefs";

    private static final String KEY_LANGUAGE = "settings_language";
    private static final String KEY_START_PAGE = "settings_start_page";
    private static final String KEY_ID3_COVER = "settings_id3_cover";
    private static final String KEY_ARTIST_ART = "settings_artist_art";
    private static final String KEY_HIDE_UNKNOWN = "sql_hide_unknown";
    private static final String KEY_HIDE_SMALL = "sql_hide_small";
    private static final String KEY_HIDE_SMALL_LOWER_AS = "sql_hide_small_lower_as";
    private static final String KEY_SORT_ORDER = "sql_sort_order";
    private static final String KEY_SLEEP_HOUR = "sleep_hour";
    private static final String KEY_SLEEP_MINUTES = "sleep_minutes";
    private static final String KEY_SLEEP_ON = "sleep_on";
    private static final String KEY_INTRO_SHOWN = "intro_shown";
    private static final String KEY_LAST_PLAYED_LIST = "last_played_list";
    private static final String KEY_LAST_SONG_ID = "last_song_id";
    private static final String KEY_RECENTLY_PLAYED = "recently_played";
    private static final String KEY_CUSTOM_PRESET = "eq_custom_preset";
    private static final String KEY_LAST_PRESET = "eq_last_preset";
    private static final String KEY_PRESET_POS = "eq_preset_pos";
    private static final String KEY_EQ_ENABLED = "eq_enabled";

    // The recently played list keeps at most this many songs, newest first
    private static final int RECENTLY_PLAYED_MAX = 50;

    private SharedPreferences prefs;
    private Gson gson = new Gson();

    public PreferenceHandler(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    //region settings
    /**
     * Language code such as "de", or null for the device's language.
     */
    public String getSettingsLanguage() {
        return prefs.getString(KEY_LANGUAGE, null);
    }

    public void saveSettingsLanguage(String lang) {
        prefs.edit().putString(KEY_LANGUAGE, lang).apply();
    }

    /**
     * The id of the start page's radio button in the settings dialog, -1 when none was chosen.
     */
    public int getStartPage() {
        return prefs.getInt(KEY_START_PAGE, -1);
    }

    public void saveStartPage(int radioButtonId) {
        prefs.edit().putInt(KEY_START_PAGE, radioButtonId).apply();
    }

    public boolean getSettingsShowID3Cover() {
        return prefs.getBoolean(KEY_ID3_COVER, true);
    }

    public void saveSettingsShowID3Cover(boolean show) {
        prefs.edit().putBoolean(KEY_ID3_COVER, show).apply();
    }

    public boolean getSettingsAutoDownloadArtistArt() {
        return prefs.getBoolean(KEY_ARTIST_ART, true);
    }

    public void saveSettingsAutoDownloadArtistArt(boolean download) {
        prefs.edit().putBoolean(KEY_ARTIST_ART, download).apply();
    }

    public boolean getSqlFilterHideUnknown() {
        return prefs.getBoolean(KEY_HIDE_UNKNOWN, false);
    }

    public void saveSqlFilterHideUnknown(boolean hide) {
        prefs.edit().putBoolean(KEY_HIDE_UNKNOWN, hide).apply();
    }

    public boolean getSqlFilterHideSmallTracks() {
        return prefs.getBoolean(KEY_HIDE_SMALL, false);
    }

    public void saveSqlFilterHideSmallTracks(boolean hide) {
        prefs.edit().putBoolean(KEY_HIDE_SMALL, hide).apply();
    }

    /**
     * Shortest track length kept by the filter, in milliseconds like the duration column.
     */
    public int getSqlFilterHideSmallTracksLowerAs() {
        return prefs.getInt(KEY_HIDE_SMALL_LOWER_AS, 30000);
    }

    public void saveSqlFilterHideSmallTracksLowerAs(int ms) {
        prefs.edit().putInt(KEY_HIDE_SMALL_LOWER_AS, ms).apply();
    }

    /**
     * The songs page's ORDER BY clause, or null when none was saved.
     */
    public String getSQLSortOrder() {
        return prefs.getString(KEY_SORT_ORDER, null);
    }

    public void saveSQLSortOrder(String sortOrder) {
        prefs.edit().putString(KEY_SORT_ORDER, sortOrder).apply();
    }

    public int getSleepTimeHour() {
        return prefs.getInt(KEY_SLEEP_HOUR, 0);
    }

    public int getSleepTimeMinutes() {
        return prefs.getInt(KEY_SLEEP_MINUTES, 0);
    }

    public void saveSleepTime(int hour, int minutes) {
        prefs.edit().putInt(KEY_SLEEP_HOUR, hour).putInt(KEY_SLEEP_MINUTES, minutes).apply();
    }

    public boolean getSleepTimerOn() {
        return prefs.getBoolean(KEY_SLEEP_ON, false);
    }

    public void saveSleepTimerOn(boolean on) {
        prefs.edit().putBoolean(KEY_SLEEP_ON, on).apply();
    }

    public boolean getIntroShown() {
        return prefs.getBoolean(KEY_INTRO_SHOWN, false);
    }

    public void saveIntroShown(boolean shown) {
        prefs.edit().putBoolean(KEY_INTRO_SHOWN, shown).apply();
    }
    //endregion

    //region last and recently played
    /**
     * A null list removes the saved one, so the service falls back to the library.
     */
    public void saveLastPlayedSongList(List<Song> songList) {
        if (songList == null) {
            prefs.edit().remove(KEY_LAST_PLAYED_LIST).apply();
        } else {
            prefs.edit().putString(KEY_LAST_PLAYED_LIST, gson.toJson(songList)).apply();
        }
    }

    public List<Song> getLastPlayedSongList() {
        return getSongList(KEY_LAST_PLAYED_LIST);
    }

    public void saveLastSongId(int audioId) {
        prefs.edit().putInt(KEY_LAST_SONG_ID, audioId).apply();
    }

    /**
     * -1 when no song was saved.
     */
    public int getLastSongId() {
        return prefs.getInt(KEY_LAST_SONG_ID, -1);
    }

    /**
     * Newest first, each song once; null when nothing was played yet.
     */
    public List<Song> getRecentlyPlayedSongs() {
        return getSongList(KEY_RECENTLY_PLAYED);
    }

    /**
     * Moves the song to the front of the recently played list, dropping its older entry.
     */
    public void addRecentlyPlayedSong(Song song) {
        List<Song> songs = getRecentlyPlayedSongs();
        if (songs == null) {
            songs = new ArrayList<>();
        }
        for (int i = songs.size() - 1; i >= 0; i--) {
            if (songs.get(i).getID() == song.getID()) {
                songs.remove(i);
            }
        }
        songs.add(0, song);
        while (songs.size() > RECENTLY_PLAYED_MAX) {
            songs.remove(songs.size() - 1);
        }
        prefs.edit().putString(KEY_RECENTLY_PLAYED, gson.toJson(songs)).apply();
    }

    private List<Song> getSongList(String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        Type type = new TypeToken<List<Song>>() {}.getType();
        return gson.fromJson(json, type);
    }
    //endregion

    //region equalizer
    /**
     * Band levels of the custom preset in millibels, or null when none was saved.
     */
    public short[] getCustomPreset() {
        return getShortArray(KEY_CUSTOM_PRESET);
    }

    public void saveCustomPreset(short[] levels) {
        prefs.edit().putString(KEY_CUSTOM_PRESET, gson.toJson(levels)).apply();
    }

    /**
     * Band levels of the last used preset, saved by saveLastPresetFreq; null when none.
     */
    public short[] getLastPreset() {
        return getShortArray(KEY_LAST_PRESET);
    }

    public void saveLastPresetFreq(short[] levels) {
        prefs.edit().putString(KEY_LAST_PRESET, gson.toJson(levels)).apply();
    }

    /**
     * Spinner position of the last preset, -1 when none was saved.
     */
    public int getPresetPos() {
        return prefs.getInt(KEY_PRESET_POS, -1);
    }

    public void savePresetPos(int pos) {
        prefs.edit().putInt(KEY_PRESET_POS, pos).apply();
    }

    public boolean getEqualizerEnabled() {
        return prefs.getBoolean(KEY_EQ_ENABLED, false);
    }

    public void saveEqualizerEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_EQ_ENABLED, enabled).apply();
    }

    private short[] getShortArray(String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, short[].class);
    }
    //endregion
}
