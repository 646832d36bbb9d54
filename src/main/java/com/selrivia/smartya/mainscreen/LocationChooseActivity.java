/*
 * Shows each location from the app-wide list as a row and marks the currently selected one with an
 * image. Tapping a row saves that location's number, records its index, and closes the screen. Row
 * positions must line up with both `arrayLocation` and `arrayLocationNum`, because the same index
 * reads from each.
 */
package com.selrivia.smartya.mainscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.InfoSaveUtil;

/**
 * This class is used for the selection of the location
 * 
 */
public class LocationChooseActivity extends HomePageActivity {
	private LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_choose_dialog);
		layout = (LinearLayout) findViewById(R.id.list_choosed_layout);
		final String[] items = SmartyaApp.getInstance().arrayLocation;
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for(int i = 0; i< items.length; i++){
			View v = inflater.inflate(R.layout.loc_choose_item, null);
			((TextView)v.findViewById(R.id.loc_choose_item_data)).setText(items[i]);
			// Only the row whose index equals the stored selection shows the image; an index
			// outside the array range marks no row.
			if(i == SmartyaApp.getInstance().selectedLocationIndex){
				v.findViewById(R.id.loc_choose_item_img).setVisibility(View.VISIBLE);
			}
			// `j` is a final copy of the loop counter, so each listener keeps its own row; tapping
			// the third row saves `arrayLocationNum[2]` and index 2.
			final int j = i;
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The number is persisted through `InfoSaveUtil`, while the index is kept only
					// in memory for marking the row next time.
					InfoSaveUtil.setLocationNum(SmartyaApp.getInstance().arrayLocationNum[j]);
					SmartyaApp.getInstance().selectedLocationIndex = j;
					LocationChooseActivity.this.finish();
				}
			});
			v.setLayoutParams(layoutParams);
			layout.addView(v);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An Activity receives only touches that no row consumed, so tapping outside the list
		// closes the screen without changing the selection.
		finish();
		return true;
	}

}
