package com.ixvino.android.lingalabasique;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A horizontal finger swipe dispatched to a view, as the touch screen sends it. */
final class Swipe {

    static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 5, 0));
    }
}
