/*
 * A ScrollView that tells its listener when its height shrinks between layouts, sorting each drop
 * as rapid or slow against a quarter of the old height. The call is posted to run after the layout
 * pass, and when the view grows or is first laid out nothing is sent.
 */
package com.selrivia.smartya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports when its height shrinks (e.g. a soft keyboard opens): a drop of more
 * than a quarter of the height is rapid, a smaller one slow.
 */
public class MyScrollView extends ScrollView {

	public interface OnSizeChangedListener {
		void onSizeDiminishSlow();

		void onSizeDiminishRapid();
	}

	private OnSizeChangedListener mOnSizeChangedListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
		mOnSizeChangedListener = onSizeChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout; growing is not reported
		if (mOnSizeChangedListener == null || oldh == 0 || h >= oldh) {
			return;
		}
		// Integer quarter of the old height: from 800 to 500 the drop is 300 > 200, so rapid; from
		// 800 to 700 it is 100, so slow.
		final boolean rapid = oldh - h > oldh / 4;
		// posted, so the listener may scroll once this layout pass is over
		post(new Runnable() {
			public void run() {
				if (rapid) {
					mOnSizeChangedListener.onSizeDiminishRapid();
				} else {
					mOnSizeChangedListener.onSizeDiminishSlow();
				}
			}
		});
	}
}
