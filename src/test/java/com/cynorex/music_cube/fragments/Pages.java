package com.cynorex.music_cube.fragments;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Steps the page tests share: open a pager page, read rows, touch views. */
public final class Pages {

    /** Shows page i of MainActivity's pager and returns the page fragment's view once loaded. */
    public static View open(MainActivity activity, int i) {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(i, false);
        Host.run(1000);
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + i);
        return page.getView();
    }

    /** The text of view textId in every row the list's adapter gives. */
    public static List<String> rows(AdapterView<?> list, int textId) {
        Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Clicks the visible row at position i as a tap on it does. */
    public static void click(AdapterView<?> list, int i) {
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row, i, list.getItemIdAtPosition(i));
        Host.run(500);
    }

    /** A finger moving from (x0,y0) to (x1,y1) over the view in 100 ms, in view coordinates. */
    public static void swipe(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        send(view, t, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int s = 1; s <= 10; s++) {
            send(view, t, t + s * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * s / 10, y0 + (y1 - y0) * s / 10);
            // a frame between moves, as on a device
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        send(view, t, t + 100, MotionEvent.ACTION_UP, x1, y1);
    }

    /** A tap at the middle of the child, sent to its parent. */
    public static void tap(View parent, View child) {
        touch(parent, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
    }

    /** A tap at (x,y) in view coordinates. */
    public static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        send(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        send(view, t, t + 50, MotionEvent.ACTION_UP, x, y);
    }

    private static void send(View view, long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
