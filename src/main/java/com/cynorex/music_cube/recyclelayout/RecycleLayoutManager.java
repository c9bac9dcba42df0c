/*
 * Lays out a RecyclerView like LinearLayoutManager, but smoothScrollToPosition runs a
 * LinearSmoothScroller whose speed comes from MILLISECONDS_PER_INCH and the screen density.
 */
package com.cynorex.music_cube.recyclelayout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * LinearLayoutManager whose smooth scroll glides slower than the default one.
 */
public class RecycleLayoutManager extends LinearLayoutManager {

    // time to scroll one inch
    private static final float MILLISECONDS_PER_INCH = 100f;

    public RecycleLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 400 dpi, 100 / 400 = 0.25 ms, so 1000 pixels take
                // about 250 ms; float division keeps the fraction.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
