/*
 * Checks that the first start of the main activity launches the intro and a second start does not.
 * It then drives the intro's next button through five pager pages, checking each page's header,
 * and confirms the last click finishes the activity.
 */
package com.cynorex.music_cube.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.cynorex.music_cube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void introShowsOnFirstLaunchOnlyAndPagesThroughFive() {
        Host.install();
        MainActivity main = Host.startMain();
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The second start must launch nothing, because the first start recorded that the intro
        // was shown.
        assertNull(shadowOf(Host.startMain()).getNextStartedActivity());

        // Built from the captured intent, so the intro gets exactly what the main activity sent.
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.intro_pager);
        Button next = (Button) activity.findViewById(R.id.intro_next);
        int[] headers = {R.id.fm_intro1_header, R.id.fm_intro2_header, R.id.fm_intro3_header,
                R.id.fm_intro4_header, R.id.fm_intro5_header};
        for (int i = 0; i < 5; i++) {
            assertEquals(i, pager.getCurrentItem());
            assertNotNull(pager.findViewById(headers[i]));
            if (i < 4) {
                next.performClick();
                // Lets the page change run before the next check of the current item.
                Host.run(500);
            }
        }
        // On the fifth page the button reads done, and one more click ends the intro.
        assertEquals(activity.getString(R.string.intro_done), next.getText().toString());
        next.performClick();
        assertTrue(activity.isFinishing());
    }
}
