/*
 * Shows a full-screen dialog that loads one song's tags from the media store, using the id from
 * its arguments, and fills editable fields with them along with the file's bitrate, sample rate
 * and size. On save, an AsyncTask compares each field with the value loaded when the view was
 * built and asks TagHandler to write only the ones that differ. It then broadcasts two intents so
 * other screens requery. The loaded title, artist, album, track, year and genre fields are shared
 * between onCreateView and the save task and act as the baseline for that comparison. Instances
 * come from newInstance, which stores the "audioId" argument that onCreateView reads.
 */
package com.cynorex.music_cube.dialogs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.handlers.TagHandler;
import com.cynorex.music_cube.utils.Constants;
import com.cynorex.music_cube.utils.Utilities;

import dmax.dialog.SpotsDialog;

import java.io.File;

public class DialogTagEditor extends DialogFragment {


    private TextInputEditText edtTitle, edtArtist, edtAlbum, edtTrack, edtYear, edtGenre, edtFilePath;
    private LinearLayout layoutClose;
    private TextView txtFileSize, txtBitrate, txtSamplerate, txtBitHeader, txtFileSizeHeader, txtSampleHeader, txtHeaderEditor;
    private TagHandler tagHandler;
    /**
     * Values as loaded from the media store when the view was built; SaveTags compares the edited
     * text against these to decide which tags to write, and they stay empty if the query finds no
     * row.
     */
    private String artist = "", title = "", track = "", year = "", genre = "", album = "";
    /**
     * Media store _ID of the song being edited, read from the "audioId" argument.
     */
    private int mAudioId;

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to fill the screen and clears the window background so
            // only the inflated layout is drawn.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Plain Dialog built with the style the caller set; the onBackPressed override only defers
        // to the default handling.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_tageditor, container, false);

        layoutClose = (LinearLayout) v.findViewById(R.id.dg_metadata_close);
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Requires the arguments Bundle set by newInstance; the id selects which song row is
        // queried below.
        mAudioId = getArguments().getInt("audioId");
        tagHandler = new TagHandler(getActivity());

        // One font loaded from assets, whose name is held in a string resource, is applied to
        // every header, value and input field below.
        Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(), v.getContext().getResources().getString(R.string.font_general));
        txtHeaderEditor = (TextView) v.findViewById(R.id.dg_metadata_header);
        txtHeaderEditor.setTypeface(tf);
        txtBitHeader = (TextView) v.findViewById(R.id.dg_songs_ov_bitrate_header);
        txtBitHeader.setTypeface(tf);
        txtSampleHeader = (TextView) v.findViewById(R.id.dg_songs_ov_samplerate_header);
        txtSampleHeader.setTypeface(tf);
        txtFileSizeHeader = (TextView) v.findViewById(R.id.dg_songs_ov_size_header);
        txtFileSizeHeader.setTypeface(tf);
        txtFileSize = (TextView) v.findViewById(R.id.dg_songs_ov_size);
        txtFileSize.setTypeface(tf);
        txtBitrate = (TextView) v.findViewById(R.id.dg_song_ov_bitrate);
        txtBitrate.setTypeface(tf);
        txtSamplerate = (TextView) v.findViewById(R.id.dg_song_ov_samplerate);
        txtSamplerate.setTypeface(tf);

        edtFilePath = (TextInputEditText) v.findViewById(R.id.dg_song_ov_path);
        edtFilePath.setTypeface(tf);
        edtTitle = (TextInputEditText) v.findViewById(R.id.dg_song_ov_title);
        edtTitle.setTypeface(tf);
        edtArtist = (TextInputEditText) v.findViewById(R.id.dg_song_ov_artist);
        edtArtist.setTypeface(tf);
        edtAlbum = (TextInputEditText) v.findViewById(R.id.dg_song_ov_album);
        edtAlbum.setTypeface(tf);
        edtTrack = (TextInputEditText) v.findViewById(R.id.dg_song_ov_track);
        edtTrack.setTypeface(tf);
        edtGenre = (TextInputEditText) v.findViewById(R.id.dg_song_ov_genre);
        edtGenre.setTypeface(tf);
        edtYear = (TextInputEditText) v.findViewById(R.id.dg_song_ov_year);
        edtYear.setTypeface(tf);

        ContentResolver mResolver = getActivity().getContentResolver();
        // Looks up the song row whose _ID equals mAudioId, passing the id as a selection argument.
        Cursor cursor = mResolver.query(Constants.SQL_TABLES.SONGS, Constants.SQL_PROJECTION.AUDIO_COLS_ALL,
                MediaStore.Audio.Media._ID + " =?",
                new String[]{String.valueOf(mAudioId)},
                null);

        // When no row matches, the dialog dismisses itself and shows an error toast, but the steps
        // below still run with an empty path, so the rates show "-" and the size stays blank.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                //get data from cursor
                title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                track = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));
                year = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
                // Genre is not read from the songs row; TagHandler resolves it from the audio id.
                genre = tagHandler.getGenreNameFromAudioId(mAudioId);

                //update EditTexts
                edtFilePath.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                edtTitle.setText(title);
                edtArtist.setText(artist);
                edtAlbum.setText(album);
                edtTrack.setText(track);
                edtYear.setText(year);
                edtGenre.setText(genre);
            }
        } else {
            //no cursor data
            dismiss();
            Toast.makeText(getActivity(),
                    getString(R.string.dg_metadata_error_query), Toast.LENGTH_LONG).show();
        }

        if (cursor != null) {
            cursor.close();
        }

        // Reads format data from the first track of the file at the shown path.
        MediaExtractor mex = new MediaExtractor();
        //get file infos
        try {
            // extract tracks information to obtain other information
            mex.setDataSource(edtFilePath.getText().toString());
            MediaFormat mf = mex.getTrackFormat(0);
            // getInteger throws if a key is absent, which lands in the catch and shows "-" for
            // both values; for example, 320000 bit/s shows as "320 kbps" through integer division
            // and 44100 shows as "44100 Hz".
            int bitRate = mf.getInteger(MediaFormat.KEY_BIT_RATE);
            int sampleRate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);

            txtBitrate.setText(bitRate / 1000 + " kbps");
            txtSamplerate.setText(sampleRate + " Hz");

        } catch (Exception e) {
            e.printStackTrace();
            txtBitrate.setText("-");
            txtSamplerate.setText("-");
        }
        // Released after the try so the extractor is freed whether or not probing failed.
        mex.release();

        //get file size
        try {
            File file = new File(edtFilePath.getText().toString());
            // If the file does not exist, the size text is left as the layout set it.
            if (file.exists()) {
                txtFileSize.setText(new Utilities().formatFileSize(file.length()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout layoutSave = (LinearLayout) v.findViewById(R.id.dg_song_ov_save);
        layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshots every field's current text on the UI thread; SaveTags then decides
                // which values changed.
                new SaveTags(mAudioId, edtTitle.getText().toString(), edtArtist.getText().toString(), edtAlbum.getText().toString(), edtGenre.getText().toString(), edtYear.getText().toString(), edtTrack.getText().toString()).execute();
            }
        });

        return v;
    }

    /**
     * Stores the id in the fragment's arguments, which the framework keeps when the fragment is
     * recreated.
     */
    public static DialogTagEditor newInstance(int audioId) {

        DialogTagEditor f = new DialogTagEditor();

        // Supply audioId as an argument.
        Bundle args = new Bundle();
        args.putInt("audioId", audioId);
        f.setArguments(args);

        return f;
    }

    /**
     * Writes the changed tags off the UI thread while a non-cancelable progress dialog is shown,
     * then reports the outcome and closes the editor.
     */
    private class SaveTags extends AsyncTask<Void, Void, Void> {

        SpotsDialog pdSaving;
        /**
         * Becomes true only when every tag write and both broadcasts finish without an exception.
         */
        boolean success = false;
        int audioId;
        String newTitle, newArtist, newAlbum, newGenre, newTrack, newYear;

        public SaveTags(int audioId, String title, String artist, String album, String genre, String year, String track) {
            pdSaving = new SpotsDialog(getActivity(), R.style.ProgressDialogSaveFile);
            this.audioId = audioId;
            this.newTitle = title;
            this.newArtist = artist;
            this.newAlbum = album;
            this.newGenre = genre;
            this.newYear = year;
            this.newTrack = track;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdSaving.setCancelable(false);
            pdSaving.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Each tag is written only if its untrimmed text differs from the loaded value,
                // but the written value is trimmed; for example, "Song " against a loaded "Song"
                // counts as changed and writes "Song".
                if (!newTitle.equals(title)) {
                    tagHandler.changeSongTitle(audioId, newTitle.trim());
                }

                if (!newArtist.equals(artist)) {
                    tagHandler.changeSongArtist(audioId, newArtist.trim());
                }

                if (!newAlbum.equals(album)) {
                    tagHandler.changeSongAlbum(audioId, newAlbum.trim());
                }

                if (!newTrack.equals(track)) {
                    tagHandler.changeSongTrack(audioId, newTrack.trim());
                }

                if (!newYear.equals(year)) {
                    tagHandler.changeSongYear(audioId, newYear.trim());
                }

                // An emptied genre field unlinks the song from every genre, a changed non-empty
                // genre is written as the new genre, and an unchanged genre is left alone.
                if (TextUtils.isEmpty(newGenre) && !newGenre.equals(genre)) {

                    tagHandler.unlinkAudioIdFromAllGenres(audioId);

                } else if (!TextUtils.isEmpty(newGenre) && !newGenre.equals(genre)) {

                    tagHandler.changeSongGenre(audioId, newGenre.trim());
                }

                //update UI
                Intent intent1 = new Intent("requeryExternalStorage");
                getActivity().sendBroadcast(intent1);

                // requery song list cursor
                Intent intent2 = new Intent("requerySongListCursor");
                getActivity().sendBroadcast(intent2);

                success = true;

            } catch (Exception e) {
                // An exception stops the remaining writes; tags already written stay changed and
                // success stays false.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            pdSaving.dismiss();

            // Shows a success or error toast, then closes the editor in either case.
            if (success) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.dg_metadata_saved), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.dg_metadata_error_save), Toast.LENGTH_LONG).show();
            }
            dismiss();
        }

    }

}
