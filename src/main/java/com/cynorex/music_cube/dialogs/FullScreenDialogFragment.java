/*
 * Gives full-screen dialogs a plain Dialog with the fragment's theme. onStart then stretches the
 * dialog's window over the screen and clears the window background, so only the inflated layout is
 * drawn.
 */
package com.cynorex.music_cube.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.FrameLayout;

/**
 * A dialog that fills the screen, with only its inflated layout visible.
 */
public class FullScreenDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when no dialog exists, for example when the fragment is not shown
        // as a dialog.
        if (dialog != null) {
            dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }
}
