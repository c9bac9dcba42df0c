/*
 * Runs a five-page intro: an array of fragments backs the pager adapter, a page-change listener
 * relabels the Next button on the last page, and Next moves forward until it would pass the end,
 * when it finishes the activity as Skip does. onCreate builds the array, pager and button before
 * the listeners that read them are attached, so every click finds the pager already holding its
 * adapter.
 */
package com.cynorex.music_cube.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.fragments.intro.IntroFragment1;
import com.cynorex.music_cube.fragments.intro.IntroFragment2;
import com.cynorex.music_cube.fragments.intro.IntroFragment3;
import com.cynorex.music_cube.fragments.intro.IntroFragment4;
import com.cynorex.music_cube.fragments.intro.IntroFragment5;

/**
 * Shows the five intro pages in a pager over MainActivity, which starts it on the first launch.
 * Skip, or Done on the last page, finishes it and leaves MainActivity in front.
 */
public class IntroActivity extends AppCompatActivity {

    /**
     * Kept as a field so the Next listener can read the current page when it is clicked.
     */
    private ViewPager mViewPager;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // One instance per page, created anew on each onCreate; getItem returns them by index, so
        // positions 0 to 4 follow this array order.
        final Fragment[] pages = {new IntroFragment1(), new IntroFragment2(), new IntroFragment3(),
                new IntroFragment4(), new IntroFragment5()};

        mViewPager = (ViewPager) findViewById(R.id.intro_pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        btnNext = (Button) findViewById(R.id.intro_next);
        // The last page turns Next into Done
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Compares against the last index, 4 for five pages; moving back from the last
                // page sets the label to Next again.
                btnNext.setText(position == pages.length - 1 ? R.string.intro_done : R.string.next);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With five pages, on index 3 next is 4, so the pager moves there; on index 4 next
                // is 5, which is not below 5, so the activity finishes.
                int next = mViewPager.getCurrentItem() + 1;
                if (next < pages.length) {
                    mViewPager.setCurrentItem(next);
                } else {
                    finish();
                }
            }
        });

        Button btnSkip = (Button) findViewById(R.id.intro_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
