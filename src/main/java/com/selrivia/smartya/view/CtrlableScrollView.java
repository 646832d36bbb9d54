/*
 * A ScrollView whose interception of touch events can be switched off at runtime, so drags reach
 * its child views instead of starting a scroll.
 */
package com.selrivia.smartya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CtrlableScrollView extends ScrollView {
	private boolean interceptable = true;

	public CtrlableScrollView(Context context) {
		super(context);
	}

	public CtrlableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CtrlableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	public boolean isInterceptable() {
		return interceptable;
	}

	public void setInterceptable(boolean interceptable) {
		this.interceptable = interceptable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When interceptable is false, children always receive the full gesture. The ScrollView
		// only scrolls from events that no child consumes.
		return interceptable == true ? super.onInterceptTouchEvent(ev) : false;
	}
}
