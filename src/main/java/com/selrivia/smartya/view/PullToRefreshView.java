/*
 * A vertical LinearLayout that wraps one content view between a header it inflates and a footer it
 * appends. The layout intercepts vertical moves only when the content is at its top or bottom, and
 * then moves the header's top margin at 0.4 times the finger's travel; this margin shifts every
 * child, which is how both the header and the footer come into view. The header and the footer
 * each step through PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and the listener is called
 * on release. The owner must call onHeaderRefreshComplete or onFooterRefreshComplete, because
 * while either state is REFRESHING no new pull starts.
 */
package com.selrivia.smartya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrivia.smartya.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A vertical layout around one content view (a ScrollView, an AdapterView or any view): pulling
 * down at its top shows the header and refreshes, pulling up at its bottom shows the footer and
 * loads more. The header sits above the content with a negative top margin; pulling changes
 * that margin.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * States of the header and of the footer; they are separate from the PULL_ constants, which
	 * share some numeric values with them.
	 */
	protected static final int PULL_TO_REFRESH = 2;
	protected static final int RELEASE_TO_REFRESH = 3;
	protected static final int REFRESHING = 4;
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	/** The views follow the finger at this fraction of its travel. */
	private static final float PULL_RATIO = 0.4f;

	private View mHeaderView;
	private int mHeaderViewHeight;
	private ImageView mHeaderImageView;
	private View mHeaderProgressBar;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private int mHeaderState = PULL_TO_REFRESH;

	protected View mFooterView;
	protected int mFooterViewHeight;
	protected boolean isEnablefooter = true;
	protected int mFooterState = PULL_TO_REFRESH;
	private View mFooterProgressBar;
	private TextView mFooterTextView;

	private View mContentView;
	/**
	 * Direction of the pull in progress, set only by isRefreshViewScroll and put back to PULL_NONE
	 * on down and on release.
	 */
	private int mPullState = PULL_NONE;
	/**
	 * Raw screen Y, so the layout's own movement under the finger does not change the measured
	 * travel.
	 */
	private int mLastMotionY;
	private int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// the header's layout gives it a fixed height
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text1);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// The header layout must give a fixed pixel height; MATCH_PARENT or WRAP_CONTENT are
		// negative constants and would give a wrong margin.
		mHeaderViewHeight = mHeaderView.getLayoutParams().height;
		((LayoutParams) mHeaderView.getLayoutParams()).topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// the child from the layout comes after the header; the footer goes last
		mContentView = getChildAt(1);
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterProgressBar = mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterViewHeight = mFooterView.getLayoutParams().height;
		// Added last, below the content; it comes into view only when the header margin pushes
		// every child up.
		addView(mFooterView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/** Shows the current time as the time of the last update in the header. */
	public void setLastUpdateTime() {
		// The time uses the device's default locale.
		mHeaderUpdateTextView.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		mHeaderUpdateTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastMotionY is not moved here, so the travel is counted from the down point until a
			// pull is accepted; returning true sends the following events to onTouchEvent.
			return isRefreshViewScroll(y - mLastMotionY);
		}
		return false;
	}

	/** Decides whether a vertical move starts a pull; sets mPullState if it does. */
	private boolean isRefreshViewScroll(int deltaY) {
		mPullState = PULL_NONE;
		// No new pull starts while either end is refreshing or for moves within the touch slop.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mContentView == null
				|| Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (deltaY > 0 && isContentAtTop()) {
			mPullState = PULL_DOWN;
		} else if (deltaY < 0 && isEnablefooter && isContentAtBottom()) {
			mPullState = PULL_UP;
		}
		return mPullState != PULL_NONE;
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			// An empty list counts as at its top; otherwise the first item must be shown and its
			// top must not be above the padding.
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		// For other views, being at the top means a scroll offset of zero or less.
		return mContentView.getScrollY() <= 0;
	}

	private boolean isContentAtBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			// An empty list counts as at its bottom; otherwise the last item must be shown and its
			// bottom must lie within the padding.
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (mContentView instanceof ScrollView) {
			View child = ((ScrollView) mContentView).getChildAt(0);
			// A ScrollView is at its bottom once its child's height fits within the viewport
			// height plus the scroll offset.
			return child == null || child.getHeight() <= mContentView.getHeight() + mContentView.getScrollY();
		}
		// Any other content counts as always at its bottom, so an upward pull always shows the
		// footer when it is enabled.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// reached here without the intercept (no child took the touch): decide now
			if (mPullState == PULL_NONE && !isRefreshViewScroll(deltaY)) {
				break;
			}
			if (mPullState == PULL_DOWN) {
				headerPrepareToRefresh(deltaY);
			} else {
				// Reached only for PULL_UP, since PULL_NONE has already been ruled out.
				footerPrepareToRefresh(deltaY);
			}
			// From here on each move passes only its own step.
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == PULL_DOWN) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					// Released before reaching the threshold: the header goes back to its hidden
					// position.
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					// The footer is shown only through the header margin, so hiding it means
					// restoring that margin too.
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			mPullState = PULL_NONE;
			break;
		}
		// Always consumes the touch, so the whole gesture stays with this view.
		return true;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int topMargin = changeHeaderTopMargin(deltaY);
		// A margin of 0 or more means the header is fully in view; with a 60 px header the margin
		// goes from -60 to 0 after 150 px of finger travel (150 × 0.4 = 60).
		if (topMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (topMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		// the footer is fully shown once the header margin reaches -(header + footer)
		boolean shown = -changeHeaderTopMargin(deltaY) >= mHeaderViewHeight + mFooterViewHeight;
		if (shown && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (!shown && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/** Moves the header margin with the finger, never past its rest position against the pull. */
	private int changeHeaderTopMargin(int deltaY) {
		// The cast truncates toward zero, so very small moves may not shift the margin at all.
		int topMargin = (int) (getHeaderTopMargin() + deltaY * PULL_RATIO);
		if (mPullState == PULL_DOWN) {
			// A downward pull never hides the header more than at rest, and an upward one never
			// shows it; pulling back past the start stops at -mHeaderViewHeight.
			topMargin = Math.max(topMargin, -mHeaderViewHeight);
		} else {
			topMargin = Math.min(topMargin, -mHeaderViewHeight);
		}
		setHeaderTopMargin(topMargin);
		return topMargin;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again requests a new layout, so the change shows.
		mHeaderView.setLayoutParams(params);
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// A margin of 0 keeps the header fully in view for as long as the refresh lasts.
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the footer fully in view while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/** Hides the header again once the refresh it started is over. */
	public void onHeaderRefreshComplete() {
		// Clears REFRESHING, which until now kept isRefreshViewScroll from starting any pull.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	/** Hides the footer again once the loading it started is over. */
	public void onFooterRefreshComplete() {
		// The footer drops out of view along with the header margin.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}
}
