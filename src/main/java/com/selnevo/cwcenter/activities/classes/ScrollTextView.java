/*
 * A single-line text view that scrolls its text from right to left as a looping marquee, taking
 * scrollTime milliseconds for one full pass. startScroll places the text just past the right edge
 * and calls resumeScroll, which works out the remaining distance and duration and runs a linear
 * Scroller. computeScroll starts a new pass each time the Scroller finishes while not paused.
 * pauseScroll keeps the current x, so the rest of the pass runs at the same speed.
 */
package com.selnevo.cwcenter.activities.classes;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

public class ScrollTextView extends AppCompatTextView {

    private int scrollTime = 5000;
    private Scroller sScroller;
    private int xPaused = 0;
    private boolean paused = false;

    public ScrollTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(null);
        // The view stays hidden until the first scroll begins, so the text is never shown in its
        // unscrolled position.
        setVisibility(View.INVISIBLE);
    }

    public ScrollTextView(final Context context) {
        this(context, null);
        setSingleLine();
        setEllipsize(null);
        setVisibility(View.INVISIBLE);
    }

    public ScrollTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        setSingleLine();
        setEllipsize(null);
        setVisibility(View.INVISIBLE);
    }

    public void startScroll() {
        // An x of minus the view width puts the start of the text just past the right edge.
        xPaused = -1 * getWidth();
        paused = true;
        resumeScroll();
    }

    private void resumeScroll() {
        if (!paused) return;

        setHorizontallyScrolling(true);

        // use LinearInterpolator for steady scrolling
        sScroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(sScroller);

        int scrollingLength = calculateScrollingLength();
        // Example: with a view width of 400 and a text width of 600, the length is 1000. From a
        // fresh start xPaused is -400, so dx is 1000 and the duration is 5000 ms. After a pause at
        // x 100, dx is 500 and the duration is 2500 ms, which keeps the speed the same.
        int dx = scrollingLength - (getWidth() + xPaused);
        double duration = scrollTime * dx;
        duration = duration * 1.00000 / scrollingLength;
        int duration2 = Double.valueOf(duration).intValue();

        setVisibility(View.VISIBLE);
        sScroller.startScroll(xPaused, 0, dx, 0, duration2);
        invalidate();
        paused = false;
    }

    private int calculateScrollingLength() {
        TextPaint tp = getPaint();
        Rect rect = new Rect();
        String strTxt = getText().toString();
        tp.getTextBounds(strTxt, 0, strTxt.length(), rect);
        return rect.width() + getWidth();
    }

    public void pauseScroll() {
        if (null == sScroller) return;

        if (paused) return;

        paused = true;

        // Abort the scroll and store its new position.
        xPaused = sScroller.getCurrX();
        sScroller.abortAnimation();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (null == sScroller) return;

        // Aborting on pause also marks the Scroller finished, so the paused check is what stops
        // the loop from restarting.
        if (sScroller.isFinished() && !paused) {
            startScroll();
        }
    }

    public int getScrollTime() {
        return scrollTime;
    }

    public void setScrollTime(int milliseconds) {
        scrollTime = milliseconds;
    }

    public boolean isPaused() {
        return paused;
    }
}
