/*
 * Shows a single tall image page whose header closes the screen with a left-to-right slide. init
 * sizes the image to the full screen width and sets its height from a fixed height-to-width ratio.
 */
package com.selrivia.smartya.mainscreen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.R;

public class TvList extends BaseActivity {

	private ImageView img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gdjmd_activity);
		findViewById(R.id.gph_tev_header).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
						// Called right after finish so the closing screen plays these slide
						// animations.
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}
				});
		img = (ImageView) findViewById(R.id.tv_jmd_img);
		init();
	}

	@SuppressLint("NewApi")
	private void init(){
		LinearLayout.LayoutParams ll =
				(android.widget.LinearLayout.LayoutParams)
				img.getLayoutParams();
			DisplayMetrics dm = new DisplayMetrics();
			// Width is read from the default display in pixels, not from the parent view.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			
			setLayoutParams(ll,screenWidth);
			img.setLayoutParams(ll);
	}
	
	/**
	 * Mutates ll in place, and the caller applies it. Height is 2786 / 683 × width, so a 1080-px
	 * width gives about 4405.39, which the int cast truncates to 4405.
	 */
	public static void setLayoutParams(LinearLayout.LayoutParams ll,int screenWidth){
		float rawWidth=683;
		float rawHeight = 2786;

		float height = rawHeight/rawWidth*screenWidth;
		ll.width = screenWidth;
		ll.height = (int) height;
	}
	
	
}
