/*
 * Shows an HTML page from the configured server in a WebView. A progress dialog stays up until the
 * page finishes loading, and a back view closes the screen. The WebView client stops links inside
 * the page from navigating.
 */
package com.selrivia.smartya.loginscreen;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.mainscreen.MyProgressDialog;

public class ProtocolActivity extends BaseActivity {
	private WebView  protocolContentView;
	private View backtext;
	/**
	 * Built during field initialization, so SmartyaApp's system config must already be available
	 * when the activity is constructed.
	 */
	private final String protocolAddr = SmartyaApp.getInstance().getSysConfig().getSmartyaServer().url+"/resource/protocol/protocol.html";
	private Dialog progressDialog;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == backtext){
				 finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist_protocol);
		
		backtext = findViewById(R.id.user_regist_protocol_text);
		backtext.setOnClickListener(mOnClickListener);
		// Shown before loading starts and dismissed in onPageFinished.
		progressDialog = MyProgressDialog.show(this, true, false);
		protocolContentView = (WebView)findViewById(R.id.user_regist_protocol_content);
		setProtocol();
		
	}
	private void setProtocol(){
		protocolContentView.setWebViewClient(new MyWebviewClient());
		protocolContentView.loadUrl(protocolAddr);
		
	}
	
 
	class MyWebviewClient extends WebViewClient{
		

		// 拦截页面内的链接跳转，不加载
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the link was handled, so taps on in-page links load
			// nothing; the initial loadUrl call does not pass through this method.
			return true;
		}



		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.dismiss();
		}		
		
	}
}
