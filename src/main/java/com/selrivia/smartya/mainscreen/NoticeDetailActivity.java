/*
 * Shows one notice as HTML in a WebView, following the same flow as the news detail screen.
 * onCreate reads "notice_id" and a "TargetClass" return class, and initNotice shows a progress
 * dialog and runs getNoticeInfoTask with the user's UId and SId. A 200 status renders the filled
 * Notice, while any other code shows a failure toast. The back view returns to the class in
 * "TargetClass", reusing its instance if it is on the stack.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Notice;
import com.selrivia.smartya.network.NetWorking;

public class NoticeDetailActivity extends HomePageActivity{
	private Notice notice;
	private String noticeId;
	private WebView noticeDetailContent;
	private Object targetClass;
	private View backtext;
	private Bitmap bitmap; 
	private Dialog pd;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v == backtext) {
				Intent intent = new Intent(NoticeDetailActivity.this,
						(Class<?>) targetClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				NoticeDetailActivity.this.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail);
		
		noticeId = getIntent().getStringExtra("notice_id");
		// Must be a Class; the back handler casts it without a check.
		targetClass = this.getIntent().getSerializableExtra("TargetClass");

		noticeDetailContent = (WebView) findViewById(R.id.notice_detail_content);
		
		backtext = findViewById(R.id.notice_detail_title_text);
		backtext.setOnClickListener(mOnClickListener);
		
		initNotice();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		} 
		System.gc();
	}
	
	private void initNotice(){
		pd = MyProgressDialog.show(this, true, false);
		new getNoticeInfoTask().execute(SmartyaApp.getInstance().getPersonalinfo().getUId(),SmartyaApp.getInstance().getPersonalinfo().getSId());
	}
	
	private void setNotice(){
		noticeDetailContent.setWebViewClient(new MyWebviewClient());
		noticeDetailContent.loadDataWithBaseURL(null, notice.getContent(), "text/html", "UTF-8", null);  
	}
		
	private class getNoticeInfoTask extends MAsyncTask<String, Void, Integer>{
		@Override
    	protected void onPreExecute() {
			// A fresh Notice for each run, filled by doInBackground and read by setNotice.
			notice = new Notice();
    	}
		@Override
		protected Integer doInBackground(String... params) {
			return NetWorking.getNoticeInfo(noticeId, notice, params[0], params[1]);
		}
		@Override
    	protected void onPostExecute(Integer result) {
			// Closed before the early-return check so the dialog never stays up.
			pd.dismiss();
    		super.onPostExecute(result);
    		// postExecuteFinished comes from MAsyncTask; when it or cancellation is set, the
    		// status is not acted on.
    		if(postExecuteFinished || isCancelled()) {
               return;
            }
    		switch(result){
    		case 200:
    			setNotice();
    			break;
    		default:
    			Toast.makeText(NoticeDetailActivity.this, "详情加载失败", Toast.LENGTH_SHORT).show();
    		break;
    		}
    	}
	}
	
	class MyWebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {//返回true，拦截网页里面的链接，不进行跳转
	        // true keeps link taps inside the notice from navigating anywhere.
	        return true;
	    }
		

	}

	
}
