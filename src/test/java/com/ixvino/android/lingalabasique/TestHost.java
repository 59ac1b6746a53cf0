package com.ixvino.android.lingalabasique;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvino.android.lingalabasique.contentprovider.DictionaryContentProvider;

import org.robolectric.RuntimeEnvironment;

/** What the device does for the app and Robolectric leaves to the test. */
final class TestHost {

    /**
     * A device creates the manifest's provider when the app's process starts, before any screen;
     * Robolectric creates it on first use, so the screens would read its URIs unset.
     */
    static void startProcess() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(DictionaryContentProvider.AUTHORITY).close();
    }

    /** A horizontal finger swipe on the view, as the touch screen sends it. */
    static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 5, 0));
    }
}
