/*
 * A ScrollView that passes every scroll position change to its listener and reports the scroll as
 * stopped once no change has come for STOP_DELAY_MS. Each change removes the pending stop check
 * and posts it again, so the stop fires only after the last change of a scroll. isChildVisible
 * compares a descendant's area with the currently visible part of the content.
 */
package com.selrivia.smartya.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports scrolling, and its stop once the position has not changed for a
 * moment, and tells whether a child view is on screen.
 */
public class MScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScrollStopped();

		void onScrolling();
	}

	private static final long STOP_DELAY_MS = 100L;

	private OnScrollListener mOnScrollListener;

	/**
	 * Posted on the view's message queue, so it runs on the UI thread; it reads the listener when
	 * it runs, not when it is posted.
	 */
	private Runnable mStopChecker = new Runnable() {
		public void run() {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStopped();
			}
		}
	};

	public MScrollView(Context context) {
		super(context);
	}

	public MScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrolling();
		}
		// every new position restarts the wait
		removeCallbacks(mStopChecker);
		postDelayed(mStopChecker, STOP_DELAY_MS);
	}

	/**
	 * True if some part of the view, a descendant of this one, lies in the visible area.
	 */
	public boolean isChildVisible(View child) {
		// A view with no parent cannot be a descendant; offsetDescendantRectToMyCoords would throw
		// for a view outside this one.
		if (child == null || child.getParent() == null) {
			return false;
		}
		Rect childRect = new Rect();
		child.getDrawingRect(childRect);
		// Moves the child's rectangle into this view's content coordinates by adding the offsets
		// of every parent between them.
		offsetDescendantRectToMyCoords(child, childRect);
		Rect visible = new Rect();
		// A ScrollView's drawing rect is shifted by its scroll position, so it covers the content
		// now on screen, in the same coordinates as childRect.
		getDrawingRect(visible);
		return Rect.intersects(childRect, visible);
	}
}
