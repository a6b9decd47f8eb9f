/*
 * Small stand-in for the swipe-to-dismiss library that no Maven repository serves, written from
 * its only caller (mellebex.benincapp.Activity.Utenti). Not the library's code.
 */
package com.hudomju.swipe.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * The collection view the touch listener works on: its rows and its own touch handling.
 */
public interface ViewAdapter {

    Context getContext();

    int getWidth();

    int getChildCount();

    View getChildAt(int index);

    /** Adapter position of a row view. */
    int getChildPosition(View child);

    void requestDisallowInterceptTouchEvent(boolean disallow);

    /** Lets the collection view handle an event itself (used to cancel its press and click). */
    void onTouchEvent(MotionEvent event);
}
