/*
 * Checks that ScrollTextView starts invisible, becomes visible and scrolls its text when started,
 * holds its position while paused, and starts again from the right once a scroll runs out. Every
 * test works on one view laid out at 200 by 40 pixels and moves time forward only through runFor.
 */
package com.selnevo.cwcenter.activities.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.selnevo.cwcenter.AppTest;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;

public class ScrollTextViewTest extends AppTest {
    private ScrollTextView marquee;

    @Before
    public void layOut() {
        marquee = new ScrollTextView(app());
        marquee.setText("Tickets for the summer season are on sale now");
        // Exact measure specs followed by layout give the view a real width of 200; a view that is
        // never laid out has width zero.
        marquee.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        marquee.layout(0, 0, 200, 40);
    }

    private void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The view is never attached to a window, so nothing draws it; computeScroll, which views
        // normally get while drawing, is called by hand after each idle.
        marquee.computeScroll();
    }

    @Test
    public void startScrollShowsTheTextAndScrollsItIn() {
        assertEquals(View.INVISIBLE, marquee.getVisibility());
        marquee.startScroll();
        assertEquals(View.VISIBLE, marquee.getVisibility());
        assertFalse(marquee.isPaused());

        runFor(100);
        int early = marquee.getScrollX();
        runFor(1000);
        // The scroll x starts negative, with the text to the right of the 200-pixel view; after
        // 100 ms it must already be past -200 and then keep growing.
        assertTrue(early > -200 && marquee.getScrollX() > early);
    }

    @Test
    public void pauseScrollStopsItWhereItIs() {
        marquee.startScroll();
        runFor(1000);
        marquee.pauseScroll();
        int position = marquee.getScrollX();
        assertTrue(marquee.isPaused());

        // Ten seconds of idle time must not move a paused view.
        runFor(10000);
        assertEquals(position, marquee.getScrollX());
        assertTrue(marquee.isPaused());
    }

    @Test
    public void aFinishedScrollStartsAgainFromTheRight() {
        marquee.startScroll();
        // Running 100 ms past getScrollTime lets the first scroll end; the x is then zero or more,
        // yet the view does not count as paused.
        runFor(marquee.getScrollTime() + 100);
        assertTrue(marquee.getScrollX() >= 0);
        assertFalse(marquee.isPaused());

        // Ten more milliseconds are enough for the x to jump back to a negative value, the start
        // on the right.
        runFor(10);
        assertTrue(marquee.getScrollX() < 0);
    }
}
