/*
 * Small stand-in for the swipe-to-dismiss library that no Maven repository serves, written from
 * its only caller (mellebex.benincapp.Activity.Utenti). Not the library's code.
 */
package com.hudomju.swipe.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView seen as a ViewAdapter.
 */
public class ListViewAdapter implements ViewAdapter {

    private final ListView mListView;

    public ListViewAdapter(ListView listView) {
        mListView = listView;
    }

    @Override
    public Context getContext() {
        return mListView.getContext();
    }

    @Override
    public int getWidth() {
        return mListView.getWidth();
    }

    @Override
    public int getChildCount() {
        return mListView.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return mListView.getChildAt(index);
    }

    @Override
    public int getChildPosition(View child) {
        return mListView.getPositionForView(child);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        mListView.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        mListView.onTouchEvent(event);
    }
}
