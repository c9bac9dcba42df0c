package com.cynorex.music_cube.dialogs;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;

import host.Host;

/** Steps the dialog tests share: open a page, find a shown dialog, tap, read a notice. */
final class Steps {

    /** Shows page i of MainActivity's pager and returns its view once loaded. */
    static View page(MainActivity activity, int i) {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(i, false);
        Host.run(1000);
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + i).getView();
    }

    /** The view of the dialog shown with this tag. */
    static View dialog(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        Host.run(500);
    }

    /** A tap on row i of a list or grid. */
    static void tapRow(AdapterView<?> list, int i) {
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        Host.run(500);
    }

    /** The text of the snackbar shown in the dialog's layout. */
    static String notice(View dialog) {
        return ((TextView) dialog.findViewById(R.id.snackbar_text)).getText().toString();
    }
}
