/*
 * A Gallery that moves exactly one item per fling instead of coasting with the fling's momentum.
 * It does this by turning each fling into a left or right key press.
 */
package com.selrivia.smartya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MGallery extends  Gallery {
	public MGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}	
	public MGallery(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}	
	public MGallery(Context context) {
		super(context);
	}	
	 @Override
     public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
             float velocityY) {
         // Move by one item per fling
         if(velocityX > 0)
        	 super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
         else
        	 super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
         // Returning false reports the fling as unhandled, since onKeyDown already moved the
         // selection. A positive velocityX selects the previous item.
         return false;
     }
}
