/*
 * Shows a web page passed in the intent extras: "url" is loaded into a WebView and "title" goes
 * into the header text, which also closes the activity when tapped. A progress dialog appears
 * before loading, and the client dismisses it when the page finishes. The client swallows link
 * taps inside the page, so the view stays on the first page.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;

/**
 * 广告中心
 */
public class AdCentreActivity extends HomePageActivity {

	private WebView introduceContentView;
	private Dialog pd;
	private View backtext;
	private String introduceAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce);

		Bundle b = getIntent().getExtras();
		// getExtras must be non-null; missing keys fall back to empty text, and an empty URL is
		// still passed to loadUrl.
		if (b.containsKey("url")) {
			introduceAddr = b.getString("url");
		} else {
			introduceAddr = "";
		}
		if (b.containsKey("title")) {
			String title = b.getString("title");
			TextView titleView=(TextView) findViewById(R.id.introduce_text);
			titleView.setText(title);
		} else {
			TextView titleView=(TextView) findViewById(R.id.introduce_text);
			titleView.setText("");
		}

		pd = MyProgressDialog.show(this, true, false);

		// The header title view doubles as the back control.
		backtext = findViewById(R.id.introduce_text);
		introduceContentView = (WebView) findViewById(R.id.introduce_detail_content);
		WebSettings webSettings = introduceContentView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 支持js
		webSettings.setAllowFileAccess(false); // 不允许访问本地文件数据
		webSettings.setPluginState(PluginState.ON);
		// 支持通过JS打开新的窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		backtext.setOnClickListener(mOnClickListener);
		setIntroduce();
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backtext) {
				finish();
			}
		}

	};

	private void setIntroduce() {
		introduceContentView.setWebViewClient(new MyWebviewClient());
		introduceContentView.setWebChromeClient(new WebChromeClient());
		introduceContentView.loadUrl(introduceAddr);
	}

	class MyWebviewClient extends WebViewClient {

		// 返回true，页面内点击的链接不在WebView中加载
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every in-page navigation is cancelled and nothing else opens the link.
			return true;
		}

		// 页面加载完成
		@Override
		public void onPageFinished(WebView view, String url) {
			// Closes the dialog shown in onCreate.
			pd.dismiss();
		}
	}
}
