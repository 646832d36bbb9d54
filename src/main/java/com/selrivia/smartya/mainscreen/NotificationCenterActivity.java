/*
 * Lists the app-wide push messages from SmartyaApp, one inflated row each inside a scrolling
 * layout, or shows a centred placeholder image when the list is empty. Tapping a row hides its new
 * badge, marks the PushInfo read, and opens a detail screen. Type 1 rows open NoticeDetailActivity
 * by notice id with this class as the return target; every other type opens
 * NotificationDetailActivity by its index in the same shared list. That screen looks the entry up
 * by index again, so the index is only valid while the list keeps its order.
 */
package com.selrivia.smartya.mainscreen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.PushInfo;
import com.selrivia.smartya.util.XUtils;

import java.util.List;

public class NotificationCenterActivity extends HomePageActivity{
	
	private View backtext;
	private List<PushInfo> infoList;
	private LinearLayout scrollLayout;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if(v == backtext){
				NotificationCenterActivity.this.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("main", "NotificationActivity onCreate");
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_center);
        scrollLayout = (LinearLayout)findViewById(R.id.notification_center_scroll_layout);   
        backtext = findViewById(R.id.notification_center_text);
        backtext.setOnClickListener(mOnClickListener);
        init();
        
	}
	/**
     * 创建通知信息视图类
     * @param info
     * @return
     */
	private View createNotificationView(PushInfo info){
		String title = info.getTitle();	
		String content = info.getContent();
		// Text longer than 40 characters is cut to its first 39 plus "...": a 50-character message
		// shows 42 characters, while one of exactly 40 is left whole.
		if(content.length() > 40){
			content = content.substring(0, 39) + "...";
		}
		String date = info.getDate();
		boolean read = info.getRead();
		int type = info.getType();
		
		// Inflated without a parent, so the layout_ attributes on the row's root are ignored and
		// addView gives it scrollLayout's default params.
		View v = LayoutInflater.from(NotificationCenterActivity.this).inflate(R.layout.notification_item, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.notification_item_img);
		TextView titleView = (TextView) v.findViewById(R.id.notification_item_title);
		TextView textView = (TextView) v.findViewById(R.id.notification_item_text);
		TextView dateView = (TextView) v.findViewById(R.id.notification_item_time);
		ImageView newInfoView = (ImageView)v.findViewById(R.id.notification_item_img_new_info);
		
		titleView.setText(title);	//标题
		textView.setText(content);	//内容
		dateView.setText(XUtils.getDateString(date));
		// INVISIBLE hides the badge but keeps its space, so the row's text does not shift; unread
		// rows keep the visibility the item layout gives the badge.
		if(read){
			newInfoView.setVisibility(View.INVISIBLE);
		}
		
		// Types 1 to 4 each get their own icon; any other type leaves the image with no
		// background.
		switch(type){
		case 1 :
			imageView.setBackgroundResource(R.drawable.notification1);
			break;
		case 2 :
			imageView.setBackgroundResource(R.drawable.notification2);
			break;
		case 3 :
			imageView.setBackgroundResource(R.drawable.notification3);
			break;
		case 4:
			imageView.setBackgroundResource(R.drawable.notification4);
			break;
		}
		return v;
	}
	/**
     * 新增一个通知
     * @param info
     */
	private void addNotification(final PushInfo info) {
		View v = createNotificationView(info);
		// Notices are fetched by id through NetWorking on their own screen; other types show the
		// title, date and content already held in the PushInfo.
		if(info.getType() == 1){
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = SmartyaApp.getInstance().getPushInfoList().indexOf(info);
					// The badge is looked up on the tapped row so it hides at once, matching the
					// read flag set next, without rebuilding the list.
					v.findViewById(R.id.notification_item_img_new_info).setVisibility(View.INVISIBLE);
					info.setRead(true);
		    		Intent intent = new Intent(NotificationCenterActivity.this, NoticeDetailActivity.class);
		    		intent.putExtra("notice_id", info.getNid());
		    		// Passing this class lets the notice screen's back view return here.
		    		intent.putExtra("TargetClass", NotificationCenterActivity.this.getClass());
		        	startActivity(intent); 
				}
			});
		}else{
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// indexOf gives the first equal entry, or -1 if info is no longer in the list,
					// which the detail screen treats as nothing to show.
					int position = SmartyaApp.getInstance().getPushInfoList().indexOf(info);
					v.findViewById(R.id.notification_item_img_new_info).setVisibility(View.INVISIBLE);
					info.setRead(true);
		    		Intent intent = new Intent(NotificationCenterActivity.this, NotificationDetailActivity.class);
		    		intent.putExtra("position", position);
		        	startActivity(intent); 
				}
			});
		}
		scrollLayout.addView(v);
	}
	/**
     * 无消息提示
     */
	private void setEmpty(){
		LinearLayout layout = new LinearLayout(this);
		// The placeholder fills the screen width and the height below the top bar, less 50 pixels:
		// on a 1920-pixel display with a 150-pixel bar that is 1920 - 150 - 50 = 1720.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight() - (findViewById(R.id.notification_center_layout_top)).getLayoutParams().height - 50
			);
		layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(layoutParams1);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView v = new ImageView(this);
		v.setBackgroundResource(R.drawable.no_item);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);
		layout.addView(v);
		scrollLayout.addView(layout);
	}
	
	private void init(){
		
		// The same list object that NotificationDetailActivity indexes into, so positions passed
		// from here refer to it.
		infoList = SmartyaApp.getInstance().getPushInfoList();
		
		if(infoList.size() == 0){
			setEmpty();
		}else{
			// Rows are added in list order, top to bottom.
			for(PushInfo pushInfo : infoList){
				addNotification(pushInfo);
			}
		}
	}

}
