/*
 * Builds one list row per News item from the news_item layout. It fills in the title, source and
 * time, and shows the picture for only the first image URL, or hides the image view when there is
 * none. getNewsView loads the picture asynchronously from the URL and formats the date with
 * XUtils, while getLocalNewsView reads an already stored bitmap and shows the date as given. Both
 * take the last path segment of the first URL as the file name under SmartyaApp.appPath. Both
 * attach a listener that opens the news detail screen with the item's id.
 */
package com.selrivia.smartya.subscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.NewsSaveUtil;
import com.selrivia.smartya.content.News;
import com.selrivia.smartya.mainscreen.NewsDetailActivity;
import com.selrivia.smartya.util.XUtils;

import java.io.File;

public class NewsItem {
	private Context context;

	public NewsItem(Context context) {
		this.context = context;
		
	}
	
	/**
	 * savePic picks the loader overload. When it is true, the local file path is also passed as an
	 * extra final argument.
	 */
	public  View getNewsView(News n, boolean savePic){
		String id = n.getId();
		View v = creatNewsView(n, savePic);
		v.setOnClickListener(new MOnClickListener(id));
		return v;

	}

	public  View getNewsView(News n){
		return getNewsView(n, false);
	}

	public  View getLocalNewsView(News n) {
		String id = n.getId();
		View v = creatLocalNewsView(n);
		v.setOnClickListener(new MOnClickListener(id));
		return v;
	}
	private View creatLocalNewsView(News n) {
		String title = n.getTitle();
		String date = n.getDate();
		String resource = n.getResource();
		String[] urls = n.getUrls();
		
		View v = LayoutInflater.from(context).inflate(R.layout.news_item, null);
		((TextView)v.findViewById(R.id.news_item_title)).setText(title);
		((TextView)v.findViewById(R.id.news_item_media)).setText(resource);
		((TextView)v.findViewById(R.id.news_item_time)).setText(date);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);
		if (urls.length>0) {// 只显示第一张图片
			// For example, a first URL ending in "pics/2/a.jpg" splits into segments whose last is
			// "a.jpg", so the file read is appPath/a.jpg. creatNewsView derives the same path, so
			// both kinds of row refer to the same file.
			String[] t = urls[0].split("/");
			String fileName = t[t.length-1];
			Bitmap b = NewsSaveUtil.getLocalBitmap(SmartyaApp.appPath+ File.separator+fileName);
			((ImageView)v.findViewById(R.id.news_item_img)).setImageBitmap(b);
			
		}
		else
		{
			((ImageView)v.findViewById(R.id.news_item_img)).setVisibility(View.GONE); 
		}
		return v;
	}

	private  View creatNewsView(News n, boolean savePic) {
		String title = n.getTitle();
		String date = n.getDate();
		String resource = n.getResource();
		String[] urls = n.getUrls();
		
		View v = LayoutInflater.from(context).inflate(R.layout.news_item, null);
		((TextView)v.findViewById(R.id.news_item_title)).setText(title);
		((TextView)v.findViewById(R.id.news_item_media)).setText(resource);
		((TextView)v.findViewById(R.id.news_item_time)).setText(XUtils.getDateString(date));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);
		// Only urls[0] is used; any further URLs are ignored.
		if (urls.length>0) {// 只显示第一张图片
			String[] t = urls[0].split("/");
			String fileName = t[t.length-1];
			if(savePic){
				SmartyaApp.getInstance().getAsynImageLoader().showImageAsyn(((ImageView)v.findViewById(R.id.news_item_img)),
						urls[0], SmartyaApp.appPath+ File.separator+fileName, R.drawable.error, 
						SmartyaApp.appPath+ File.separator+fileName);
			}else{
				SmartyaApp.getInstance().getAsynImageLoader().showImageAsyn(((ImageView)v.findViewById(R.id.news_item_img)),
						urls[0], SmartyaApp.appPath+ File.separator+fileName, R.drawable.error);				
			}
		}else{
			((ImageView)v.findViewById(R.id.news_item_img)).setVisibility(View.GONE); 
		}
		return v;
	}
	
	private class MOnClickListener implements View.OnClickListener {

		String newsId;
		public MOnClickListener(String newsId) {
			this.newsId = newsId;
		}

		@Override
		public void onClick(View v) {
			// 跳到新闻详情界面
			Intent intent = new Intent(context, NewsDetailActivity.class);
			intent.putExtra("news_id", newsId);
			// TargetClass carries the class of the context that built the row.
			intent.putExtra("TargetClass", context.getClass());
			context.startActivity(intent);
		}
	}
}
