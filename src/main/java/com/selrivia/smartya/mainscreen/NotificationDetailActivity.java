/*
 * Shows the title, date and full content of one push message, chosen by the "position" extra as an
 * index into SmartyaApp's push info list. A missing extra gives -1, which leaves the views as the
 * layout defines them. The back view returns to NotificationCenterActivity, reusing its instance
 * if it is on the stack.
 */
package com.selrivia.smartya.mainscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.PushInfo;

public class NotificationDetailActivity extends HomePageActivity{
	
	private TextView infoTitle;
	private TextView infoTime;
	private TextView infoContent;
	private View backtext;


	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v == backtext) {
				Intent intent = new Intent(NotificationDetailActivity.this,
						NotificationCenterActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to the existing list screen instead of
				// stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				NotificationDetailActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_detail);
		
		int position = getIntent().getIntExtra("position",-1);

		infoTitle = (TextView)findViewById(R.id.notification_detail_title);
		infoTime= (TextView)findViewById(R.id.notification_detail_time);
		infoContent = (TextView)findViewById(R.id.notification_detail_content);
		
		backtext = findViewById(R.id.notification_detail_text);
		backtext.setOnClickListener(mOnClickListener);
		initView(position);

	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	private void initView(int position) {
		// Any other value is used directly as a list index, so it must lie between 0 and the list
		// size minus 1.
		if(position != -1){
			PushInfo pushInfo = SmartyaApp.getInstance().getPushInfoList().get(position);
			infoTitle.setText(pushInfo.getTitle());
			// The raw date string is shown here, while the list rows format it through
			// XUtils.getDateString.
			infoTime.setText(pushInfo.getDate());
			infoContent.setText(pushInfo.getContent());
		}
	}
}
