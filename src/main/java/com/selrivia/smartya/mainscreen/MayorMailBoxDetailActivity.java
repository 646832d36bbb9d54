/*
 * Shows one mail item by loading a local HTML page in a WebView and, once it has loaded, calling
 * the page's JavaScript load function with the JSON text passed in the "context" extra. The back
 * text returns to MayorMailBoxHomeActivity.
 */
package com.selrivia.smartya.mainscreen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;

public class MayorMailBoxDetailActivity extends HomePageActivity {

	private View backtext;
	private WebView detailContent;
	String mailJson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mayor_mail_box_detail);
		mailJson = getIntent().getStringExtra("context");
		backtext = findViewById(R.id.mayor_mail_box_detail_text);
		backtext.setOnClickListener(mClickListener);
		detailContent = (WebView) findViewById(R.id.mayor_mail_box_detail_content);
		initData();
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backtext) {
				Intent intent = new Intent(MayorMailBoxDetailActivity.this,
						MayorMailBoxHomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}
	};
	
	@SuppressLint("SetJavaScriptEnabled") private void initData(){
		// JavaScript must be on for the javascript: call below to run the page's load function.
		detailContent.getSettings().setJavaScriptEnabled(true);
		// The client is set before loadUrl so onPageFinished fires for the asset page; the JSON is
		// inlined as the call's argument, so a missing extra becomes load(null).
		detailContent.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				String parm = "javascript:load("+mailJson+")";
				view.loadUrl(parm);
			}
		});
		String path = "file:///android_asset/mailDetail.html";
		detailContent.loadUrl(path);
	}
	   

}
