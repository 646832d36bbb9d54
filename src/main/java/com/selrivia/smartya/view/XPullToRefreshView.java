/*
 * Extends `PullToRefreshView` with two controls: turning touch interception off, and hiding the
 * pull footer. While moving, it intercepts only gestures that are more vertical than horizontal.
 * The angle is measured from the raw coordinates recorded on `ACTION_DOWN`, or from the last
 * horizontal move. When the footer is hidden, upward moves are never intercepted.
 */
package com.selrivia.smartya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class XPullToRefreshView extends PullToRefreshView {
    
	private boolean isInterceptTouch = true;
	private boolean isHiddenPullFooter = false; 
	private int footerHeight = 0;
    
    public boolean isInterceptTouch() {
		return isInterceptTouch;
	}

	public void setInterceptTouch(boolean isInterceptTouch) {
		this.isInterceptTouch = isInterceptTouch;
	}

	public boolean isHiddenPullFooter() {
		return isHiddenPullFooter;
	}

	public void setHiddenPullFooter(boolean isHiddenPullFooter) {
		// Records the footer's real height the first time it is known, so hiding (height 0) can
		// later be undone.
		if (footerHeight==0 && mFooterViewHeight!=0) footerHeight=mFooterViewHeight;
		LinearLayout.LayoutParams footerParams = (LinearLayout.LayoutParams) mFooterView.getLayoutParams();
		if (isHiddenPullFooter) {
			mFooterViewHeight = 0;
			footerParams.height = 0;
			mFooterView.setLayoutParams(footerParams);
			isEnablefooter = false;
			mFooterView.setVisibility(View.GONE);
		} else {
			mFooterViewHeight = footerHeight;
			footerParams.height = footerHeight;
			mFooterView.setLayoutParams(footerParams);
			isEnablefooter = true;
			mFooterView.setVisibility(View.VISIBLE);
		}
		this.isHiddenPullFooter = isHiddenPullFooter;
		// Resets the footer state each time the footer is hidden or shown.
		mFooterState=PULL_TO_REFRESH;
	}

	public void setEnableFooter(boolean enable) {
		isEnablefooter=enable;
	}

	public XPullToRefreshView(Context context) {
		super(context);
	}

	public XPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override  
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When turned off, no event is intercepted, so child views get every touch.
		if (!isInterceptTouch) return false;
	    switch (ev.getAction()){
	    case MotionEvent.ACTION_DOWN:
	    	x1 = (int) ev.getRawX();
	    	y1 = (int) ev.getRawY();
	    	break;
	    case MotionEvent.ACTION_MOVE:
	    	if(!checkAngle(ev)) {
	    		// The superclass still sees the move, but the gesture is left to the children.
	    		super.onInterceptTouchEvent(ev);
	    		return false;
	    	}
	    }
        return super.onInterceptTouchEvent(ev);  
	}
	
	private int x1, y1;
    
    private boolean checkAngle(MotionEvent ev) {
    	boolean ret = false;
    	int y2 = (int) ev.getRawY();  
    	int x2 = (int) ev.getRawX();
    	int tx = Math.abs(x1-x2);
    	int ty = Math.abs(y1-y2);
    	// With the footer hidden, moves upward from the reference point are not intercepted, and
    	// the reference point is not reset.
    	if(isHiddenPullFooter && y2 - y1<0) return ret;
    	// Vertical wins only if it is strictly larger, e.g. a move from (100,100) to (110,130)
    	// gives 30 > 10. Otherwise the reference point moves to the current one, so each later
    	// step is judged on its own.
    	if(ty>tx) ret = true;
    	else {
    		x1 = x2;
    		y1 = y2;
    	}
    	return ret;
    }
}
