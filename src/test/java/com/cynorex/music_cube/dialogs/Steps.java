package com.cynorex.music_cube.dialogs;

import android.view.View;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;

import host.Host;

/** Steps the dialog tests share: find a shown dialog, tap, read a notice. */
final class Steps {

    /** The view of the dialog shown with this tag. */
    static View dialog(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        Host.run(500);
    }

    /** The text of the snackbar shown in the dialog's layout. */
    static String notice(View dialog) {
        return ((TextView) dialog.findViewById(R.id.snackbar_text)).getText().toString();
    }
}
