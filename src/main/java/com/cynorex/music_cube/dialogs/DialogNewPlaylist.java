/*
 * Takes a name from the text field and creates the playlist through PlaylistHandler. When the
 * audioId argument holds a song id, that song is added to the new playlist. A successful create
 * shows a toast, broadcasts the updatePlaylistGridView action and dismisses the dialog, while an
 * empty name or a failed create keeps the dialog open and shows a Snackbar.
 */
package com.cynorex.music_cube.dialogs;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.handlers.PlaylistHandler;

/**
 * Full-screen dialog asking for the name of a new playlist. The "audioId" argument is "Empty"
 * for an empty playlist, or the id of a song that becomes its first member.
 */
public class DialogNewPlaylist extends FullScreenDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_new_playlist, container, false);

        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.dg_new_playlist_layout);
        // Set through newInstance; it is either the literal Empty or a numeric song id held as a
        // string, which Integer.parseInt reads below.
        final String audioId = getArguments().getString("audioId");
        final PlaylistHandler playlistHandler = new PlaylistHandler(getActivity());
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));

        TextView txtHeader = (TextView) v.findViewById(R.id.dg_new_playlist_header);
        txtHeader.setTypeface(tf);
        final EditText edtName = (EditText) v.findViewById(R.id.dg_new_playlist_name);
        edtName.setTypeface(tf);

        Button btnCreate = (Button) v.findViewById(R.id.dg_new_playlist_create);
        btnCreate.setTypeface(tf);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a name of only spaces counts as empty: "  Road  " becomes
                // "Road" and "   " becomes "".
                String name = edtName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Snackbar.make(coordinatorLayout, getString(R.string.dg_new_playlist_empty), Snackbar.LENGTH_LONG).show();
                    return;
                }

                long playlistId = playlistHandler.createPlaylist(name);
                // createPlaylist returns -1 for a failed create, and the dialog stays open so the
                // user can try again.
                if (playlistId == -1) {
                    Snackbar.make(coordinatorLayout, getString(R.string.dg_new_playlist_error_create), Snackbar.LENGTH_LONG).show();
                    return;
                }
                // the song of the actions dialog becomes the first member
                if (!audioId.equals("Empty"))
                    playlistHandler.addSongToPlaylist(playlistId, Integer.parseInt(audioId));

                // A Toast rather than a Snackbar, because the Snackbar's layout goes away with the
                // dismiss just below.
                Toast.makeText(getActivity(), getString(R.string.dg_new_playlist_created), Toast.LENGTH_SHORT).show();

                // reload the playlist grid
                getActivity().sendBroadcast(new Intent("updatePlaylistGridView"));
                // Reached only at the end of a successful create, after the broadcast is sent.
                dismiss();
            }
        });

        ImageButton btnClose = (ImageButton) v.findViewById(R.id.dg_new_playlist_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    /**
     * audioId is "Empty" for an empty playlist, otherwise the id of its first song.
     */
    public static DialogNewPlaylist newInstance(String audioId) {
        DialogNewPlaylist f = new DialogNewPlaylist();
        Bundle args = new Bundle();
        args.putString("audioId", audioId);
        f.setArguments(args);
        return f;
    }
}
