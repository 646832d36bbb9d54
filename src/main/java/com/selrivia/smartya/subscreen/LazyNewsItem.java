/*
 * Builds a news list row in two steps. getNewsView inflates the row, fills in the title, source
 * and formatted date, hides the image when there are no URLs, and attaches a click listener that
 * opens the news detail. loadImage then starts the async load of the first URL, caching it under
 * SmartyaApp.appPath by its last path segment. Both steps share the fields v and urls.
 */
package com.selrivia.smartya.subscreen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.News;
import com.selrivia.smartya.mainscreen.NewsDetailActivity;
import com.selrivia.smartya.util.XUtils;

import java.io.File;

/**
 * Unlike NewsItem, building the row does not fetch the image. loadImage must be called afterwards,
 * once the row exists.
 */
public class LazyNewsItem {
	/**
	 * Inflates rows and starts NewsDetailActivity; its class is also sent to the detail screen as
	 * TargetClass.
	 */
	private Context context;

	public LazyNewsItem(Context context) {
		this.context = context;
	}

	/**
	 * Only the most recent row and its URLs are kept, so after another getNewsView call, loadImage
	 * targets the newer row.
	 */
	private View v;

	private String[] urls;

	public View getNewsView(News n, boolean savePic) {
		String id = n.getId();
		v = creatNewsView(n, savePic);
		// The id is captured here, so each row keeps opening its own news after v and urls move on
		// to a later row.
		v.setOnClickListener(new MOnClickListener(id));
		return v;

	}

	public View getNewsView(News n) {
		return getNewsView(n, false);
	}

	/**
	 * Returns the row built last, or null before any getNewsView call.
	 */
	public View getNewsView() {
		return v;
	}

	private View creatNewsView(News n, boolean savePic) {
		String title = n.getTitle();
		String date = n.getDate();
		String resource = n.getResource();
		urls = n.getUrls();

		// This local v shadows the field; getNewsView stores the result in the field.
		View v = LayoutInflater.from(context).inflate(R.layout.news_item, null);
		((TextView) v.findViewById(R.id.news_item_title)).setText(title);
		((TextView) v.findViewById(R.id.news_item_media)).setText(resource);
		((TextView) v.findViewById(R.id.news_item_time)).setText(XUtils
				.getDateString(date));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Rows span the parent's width and take the height of their content.
		v.setLayoutParams(layoutParams);
		// With URLs present, the image view keeps its layout default until loadImage runs.
		if (urls.length == 0) {
			((ImageView) v.findViewById(R.id.news_item_img))
					.setVisibility(View.GONE);
		}
		return v;
	}

	public void loadImage() {
		// Does nothing before getNewsView has run (urls is still null) or when the news has no
		// URLs.
		if (urls != null && urls.length > 0) {
			// The file name is the last path segment: a URL ending in /img/pic.jpg gives pic.jpg,
			// looked up under SmartyaApp.appPath.
			String[] t = urls[0].split("/");
			String fileName = t[t.length - 1];
			{
				// The local path goes in as localPath with no savePath, so a downloaded image is
				// shown but not written to that file. R.drawable.error is shown when neither
				// source gives a bitmap.
				SmartyaApp
						.getInstance()
						.getAsynImageLoader()
						.showImageAsyn(
								((ImageView) v.findViewById(R.id.news_item_img)),
								urls[0],
								SmartyaApp.appPath + File.separator + fileName,
								R.drawable.error);
			}

		}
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
			// The hosting context's class travels as a Serializable extra.
			intent.putExtra("TargetClass", context.getClass());
			context.startActivity(intent);
		}
	}
}
