/*
 * Shows one news item as HTML in a WebView. onCreate reads the item id and a return-screen class
 * from the launching Intent. initNews then shows a progress dialog and runs getNewsInfoTask with
 * the user's UId and SId. The task fills a fresh News object through NetWorking.getNewsInfo and
 * returns a status code: on 200 setNews renders the content, and any other code shows a failure
 * toast. The back view returns to the class passed as "TargetClass", so callers must put a Class
 * in that extra.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.News;
import com.selrivia.smartya.network.NetWorking;

public class NewsDetailActivity extends HomePageActivity{
	private News news;
	private String newsId;
	private WebView newsDetailContent;
	/**
	 * Held as Object and cast to Class only when back is tapped, so a wrong or missing extra
	 * surfaces there rather than in onCreate.
	 */
	private Object targetClass;
	private View backtext;
	private Dialog pd;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v == backtext) {
				Intent intent = new Intent(NewsDetailActivity.this,
						(Class<?>) targetClass);
				// CLEAR_TOP with SINGLE_TOP reuses an instance of the target already on the back
				// stack and drops the screens above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				NewsDetailActivity.this.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_web);
		
		newsId = getIntent().getStringExtra("news_id");
		targetClass = this.getIntent().getSerializableExtra("TargetClass");

		newsDetailContent = (WebView) findViewById(R.id.news_detail_content);
		
		backtext = findViewById(R.id.news_detail_title_text);
		backtext.setOnClickListener(mOnClickListener);
		
		initNews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	private void initNews(){
		pd = MyProgressDialog.show(this, true, false);
		// UId arrives as params[0] and SId as params[1] in doInBackground.
		new getNewsInfoTask().execute(SmartyaApp.getInstance().getPersonalinfo().getUId(),SmartyaApp.getInstance().getPersonalinfo().getSId());
	}
	
	private void setNews(){
		newsDetailContent.setWebViewClient(new MyWebviewClient());
		// With a null base URL the HTML has no page origin, so relative links and images inside it
		// are not resolved against any server.
		newsDetailContent.loadDataWithBaseURL(null, news.getContent(), "text/html", "UTF-8", null);  
	}
	
	private class getNewsInfoTask extends MAsyncTask<String, Void, Integer>{
		@Override
    	protected void onPreExecute() {
			// Created on the UI thread before the background call so doInBackground has an object
			// to fill; setNews later reads this same field.
			news = new News();
    	}
		@Override
		protected Integer doInBackground(String... params) {
			return NetWorking.getNewsInfo(newsId, news, params[0], params[1]);
		}
		@Override
    	protected void onPostExecute(Integer result) {
			// Dismissed before the early return, so the dialog closes even when the result is
			// ignored.
			pd.dismiss();
    		super.onPostExecute(result);
    		if(postExecuteFinished || isCancelled()) {
               return;
            }
    		// Only 200 renders the page; any other code, for example 404 or an error value from
    		// NetWorking, shows the toast instead.
    		switch(result){
    		case 200:
    			setNews();
    			break;
    		default:
    			Toast.makeText(NewsDetailActivity.this, "详情加载失败", Toast.LENGTH_SHORT).show();
    		break;
    		}
    	}
	}

	class MyWebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// 返回true，拦截网页里面的链接，不进行跳转
			// Returning true tells the WebView the app handled the URL, so tapped links neither
			// load in place nor open elsewhere.
			return true;
		}
	}

}
