/*
 * Small stand-in for the swipe-to-dismiss library that no Maven repository serves, written from
 * its only caller (mellebex.benincapp.Activity.Utenti). Not the library's code.
 */
package com.hudomju.swipe;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.hudomju.swipe.adapter.ViewAdapter;

/**
 * Touch listener that lets the user swipe a row of a collection view sideways to dismiss it.
 * A row dragged past half the view's width, or flung sideways, slides out and becomes a pending
 * dismiss: undoPendingDismiss slides it back; otherwise it is committed (DismissCallbacks.onDismiss)
 * after UNDO_TIMEOUT_MS, when the list scrolls, or when another row is dismissed. Set it as the
 * view's OnTouchListener and makeScrollListener() as its OnScrollListener.
 */
public class SwipeToDismissTouchListener<SomeCollectionView extends ViewAdapter> implements View.OnTouchListener {

    public interface DismissCallbacks<SomeCollectionView extends ViewAdapter> {
        /** Whether the row at this adapter position may be swiped away. */
        boolean canDismiss(int position);

        /** The dismiss of the row at this adapter position is final: remove it from the data. */
        void onDismiss(SomeCollectionView recyclerView, int position);
    }

    /** How long a swiped row waits for an undo before its dismiss is committed. */
    public static final long UNDO_TIMEOUT_MS = 3000;

    private static final int INVALID_POSITION = -1;

    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private final SomeCollectionView mRecyclerView;
    private final DismissCallbacks<SomeCollectionView> mCallbacks;
    private int mViewWidth = 1;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    private int mDownPosition = INVALID_POSITION;
    private View mDownView;
    private boolean mPaused;

    private View mPendingView;
    private int mPendingPosition = INVALID_POSITION;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCommitPending = new Runnable() {
        @Override
        public void run() {
            processPendingDismisses();
        }
    };

    public SwipeToDismissTouchListener(SomeCollectionView recyclerView, DismissCallbacks<SomeCollectionView> callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mRecyclerView = recyclerView;
        mCallbacks = callbacks;
    }

    /** While disabled (during a scroll) no new swipe starts. */
    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

    /**
     * A scroll listener for the same view: a scroll commits the pending dismiss and pauses
     * swiping while the finger scrolls.
     */
    public Object makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                boolean touchScroll = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                setEnabled(!touchScroll);
                if (touchScroll) {
                    processPendingDismisses();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    public boolean existPendingDismisses() {
        return mPendingView != null;
    }

    /**
     * Slides the pending row back in place; false when there was none.
     */
    public boolean undoPendingDismiss() {
        if (mPendingView == null) {
            return false;
        }
        mHandler.removeCallbacks(mCommitPending);
        View view = mPendingView;
        mPendingView = null;
        mPendingPosition = INVALID_POSITION;
        view.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
        return true;
    }

    /**
     * Commits the pending dismiss, if any: the row view is put back in place for reuse and
     * DismissCallbacks.onDismiss is called with its position.
     */
    public void processPendingDismisses() {
        if (mPendingView == null) {
            return;
        }
        mHandler.removeCallbacks(mCommitPending);
        View view = mPendingView;
        int position = mPendingPosition;
        mPendingView = null;
        mPendingPosition = INVALID_POSITION;
        view.animate().cancel();
        view.setTranslationX(0);
        view.setAlpha(1);
        mCallbacks.onDismiss(mRecyclerView, position);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (mViewWidth < 2) {
            mViewWidth = mRecyclerView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    return false;
                }
                // The row under the finger; event coordinates are the view's own.
                Rect rect = new Rect();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                mDownView = null;
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    View child = mRecyclerView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        mDownView = child;
                        break;
                    }
                }
                // The row already swiped out waits for its undo or commit.
                if (mDownView != null && mDownView != mPendingView) {
                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                    mDownPosition = mRecyclerView.getChildPosition(mDownView);
                    if (mDownPosition != INVALID_POSITION && mCallbacks.canDismiss(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    } else {
                        mDownView = null;
                    }
                } else {
                    mDownView = null;
                }
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mDownView != null && mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                reset();
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && mSwiping) {
                    // A fling counts only in the direction the row was dragged.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityX > 0;
                }
                boolean wasSwiping = mSwiping;
                if (dismiss && mDownView != null && mDownPosition != INVALID_POSITION) {
                    // One pending dismiss at a time: the previous one is committed first.
                    processPendingDismisses();
                    mPendingView = mDownView;
                    mPendingPosition = mDownPosition;
                    mDownView.animate().translationX(dismissRight ? mViewWidth : -mViewWidth).alpha(0)
                            .setDuration(mAnimationTime).setListener(null);
                    mHandler.postDelayed(mCommitPending, UNDO_TIMEOUT_MS);
                } else if (mDownView != null && mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                reset();
                return wasSwiping;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                    mRecyclerView.requestDisallowInterceptTouchEvent(true);
                    // The view drops its press and will not report a click for this gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mRecyclerView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX - mSwipingSlop);
                    mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = INVALID_POSITION;
        mSwiping = false;
    }
}
