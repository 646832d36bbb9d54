/*
 * Shows news items in a scroll view with pull-to-refresh. getNewsTask fetches page curindex into
 * newsList, and addNewsView renders only the entries past curnum, the count already shown.
 * loadtype records what started the fetch, so completion ends the matching indicator. Each
 * rendered item waits in pendingNewsItems until its image loads: the first 20 load at once after a
 * fresh load, the rest when they are visible after scrolling stops.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.News;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.subscreen.LazyNewsItem;
import com.selrivia.smartya.view.MScrollView;
import com.selrivia.smartya.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NewsActivity extends HomePageActivity implements
PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	private LinearLayout scrollLayout;

	private View backtext;

	private int curindex; // 当前第几页
	private int curnum; // 当前数据的下标


	private Dialog progressDialog = null;

	PullToRefreshView mPullToRefreshView;
	/**
	 * 0 for the first load, 1 for a header pull, 2 for a footer pull; chooses which indicator
	 * onPostExecute ends and whether the update time changes.
	 */
	private int loadtype;

	/**
	 * When true, the next render loads images for the first 20 items without waiting for a scroll.
	 */
	private boolean firstLoading = true;


	private MScrollView mScrollViewX;
	

	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			if(v == backtext){
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.news);

		scrollLayout = (LinearLayout)findViewById(R.id.news_layout);
		backtext = findViewById(R.id.news_text);
		backtext.setOnClickListener(mOnClickListener);

		curindex = 1;
		curnum = 0;
		loadtype = 0;
		
		newsList = new ArrayList<News>();
		
		//下拉刷新控件
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.news_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		//设置scroll监听
		mScrollViewX = (MScrollView) findViewById(R.id.news_scrollview);

		mScrollViewX.setOnScrollListener(new MScrollView.OnScrollListener() {
			@Override
			public void onScrollStopped() {
				newsItemImageLoad();
			}
			
			@Override
			public void onScrolling() {
				Log.d("@", "scrolling...");
			}
		});
		
		
		pendingNewsItems = new LinkedList<LazyNewsItem>();
		
		//咨询初始化
		initNews();
	}

	
	
	//init data
	private List<News> newsList;
	private LinkedList<LazyNewsItem> pendingNewsItems;  //记录哪些item需要被加载
	private void initNews(){
		if(loadtype == 0){
			// Only the first load shows a progress dialog; pulls use the pull view's own
			// animation.
			progressDialog = MyProgressDialog.show(this, true, false);
		}
		new getNewsTask().execute();
	}
	
	// add news view
	private void addNewsView(List<News> newsList){
		
		int end = newsList.size();
		// Renders entries from curnum to the end, skipping those already shown: with curnum 10 and
		// 20 entries, items 10 to 19 are added and curnum ends at 20.
		List<News> subList = newsList.subList(curnum, end);
		
		if(subList == null)
			return;
		
		for(News n : subList){
			LazyNewsItem newsItem = new LazyNewsItem(this);
			pendingNewsItems.add(newsItem);
			scrollLayout.addView(newsItem.getNewsView(n));
			curnum++;//记录现在加载到哪一条
		}
		
		if(firstLoading)
			newsItemImageLoad(20);
		
		firstLoading = false;
	}
	
	
	//上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// More remains while the rendered count is below newsTotal from the personal info;
		// otherwise only the animation ends.
		if(curnum < SmartyaApp.getInstance().getPersonalinfo().newsTotal){//还有未加载完的
			curindex++;
			loadtype = 2;
			initNews();
		}else
			mPullToRefreshView.onFooterRefreshComplete();
	}
	
	//下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets the page, counters, list, views and image queue before fetching page 1, so no old
		// entries remain.
		curindex = 1;
		curnum = 0;
		newsList.clear();
		scrollLayout.removeAllViews();
		pendingNewsItems.clear();
		loadtype = 1;
		firstLoading = true;
		initNews();
	}
	
	
	//scroll 滚动到指定状态时更新view
	private void newsItemImageLoad(){
		// Removing through the iterator drops each loaded item from the queue, so each image loads
		// only once.
		Iterator<LazyNewsItem> iterator = pendingNewsItems.iterator();//用这个进行遍历
		while(iterator.hasNext()){
			LazyNewsItem newsItem = iterator.next();
			if(mScrollViewX.isChildVisible(newsItem.getNewsView()))
			{
				newsItem.loadImage();
				iterator.remove();
			}
		}
		
	}
	
	/**
	 * Loads images for up to n queued items in queue order, whether visible or not.
	 */
	private void newsItemImageLoad(int n){
		int i = 0;
		Iterator<LazyNewsItem> iterator = pendingNewsItems.iterator();
		while(i < n && iterator.hasNext()){
			LazyNewsItem newsItem = iterator.next();
			newsItem.loadImage();
			iterator.remove();
			i++;
		}
	}
	
	
	//myAsyncTask
	private class getNewsTask extends MAsyncTask<String, Void, Integer>{

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Integer doInBackground(String... params) {
			//从网络获取数据
			return NetWorking.getNews(newsList, SmartyaApp.getInstance().getPersonalinfo(), curindex);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			//结束加载指示器
			if(loadtype == 0)
				progressDialog.dismiss();
			else if(loadtype == 1){
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			else if(loadtype == 2){
				mPullToRefreshView.onFooterRefreshComplete();
			}
			
			// A network failure (0) ends in MAsyncTask, so the page is stepped back here too.
			if(result == 0)
				curindex--;
			super.onPostExecute(result);
			if(postExecuteFinished || isCancelled())
				return;
			
			switch(result){
			case 200:
				// Footer loads leave the last update time unchanged.
				if(loadtype != 2)
					mPullToRefreshView.setLastUpdateTime();				
				addNewsView(newsList);  //显示加载出来的数据
				break;
			default:
				curindex--;
				Toast.makeText(NewsActivity.this, R.string.net_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	}
		
}
