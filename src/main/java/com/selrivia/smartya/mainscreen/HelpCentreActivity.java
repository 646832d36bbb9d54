/*
 * Shows the FAQ page from the configured server in a WebView with JavaScript enabled, and keeps a
 * progress dialog up until the page finishes loading. Both the on-screen back control and the
 * hardware back key step back through the WebView's own history before leaving the activity.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;

public class HelpCentreActivity extends HomePageActivity {

	private View backtext;
	private WebView introduceContentView;
	/**
	 * Built when the activity object is constructed, so SmartyaApp's system config must already be
	 * available at that point.
	 */
	private final String introduceAddr = SmartyaApp.getInstance().getSysConfig().getSmartyaServer().url + "resource/qa/qa.html";
	private Dialog pd;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backtext) {
				// Steps back through the pages visited inside the WebView, and closes the activity
				// only when there is no history left.
				if (introduceContentView.canGoBack()) {
					introduceContentView.goBack();
				} else {
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce);
		pd = MyProgressDialog.show(HelpCentreActivity.this, true, false);
		backtext = findViewById(R.id.introduce_text);
		introduceContentView = (WebView) findViewById(R.id.introduce_detail_content);
		WebSettings settings = introduceContentView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		backtext.setOnClickListener(mOnClickListener);
		((TextView) findViewById(R.id.introduce_text)).setText("常见问题");
		setIntroduce();
	}

	private void setIntroduce() {
		introduceContentView.setWebViewClient(new MyWebviewClient());
		introduceContentView.setWebChromeClient(new WebChromeClient());
		introduceContentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key is consumed only when the WebView has history; otherwise it returns
				// false and the activity handles the key as usual.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (introduceContentView.canGoBack()) {
						introduceContentView.goBack(); // goBack()表示返回webView的上一页面
						return true;
					}
				}
				return false;
			}
		});
		introduceContentView.loadUrl(introduceAddr);
	}

	class MyWebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every followed link in this same WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for every finished page, including later navigations, not only the first load.
			pd.dismiss();
		}
	}

}
