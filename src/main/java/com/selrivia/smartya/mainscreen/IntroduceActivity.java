/*
 * Shows the guide page from the configured server in a WebView behind a progress dialog, which is
 * dismissed once the page finishes loading. The back control simply closes the activity.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;

public class IntroduceActivity extends HomePageActivity {
	
	private View backtext;
	private WebView introduceContentView;
	/**
	 * Built at construction time, so SmartyaApp's system config must already be available.
	 */
	private final String introduceAddr = SmartyaApp.getInstance().getSysConfig().getSmartyaServer().url+"resource/guide/guide.html";
	private Dialog pd;
	 
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Closes right away, with no stepping through web history.
			if(v == backtext)
				IntroduceActivity.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.introduce);
    	pd = MyProgressDialog.show(IntroduceActivity.this, true, false);
    	backtext = findViewById(R.id.introduce_text);
		introduceContentView = (WebView) findViewById(R.id.introduce_detail_content);
		backtext.setOnClickListener(mOnClickListener);
    	setIntroduce();
	}
    private void setIntroduce() {
    	introduceContentView.setWebViewClient(new MyWebviewClient());
    	introduceContentView.loadUrl(introduceAddr);
    }
    class MyWebviewClient extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Returning true without loading anything means tapped links do nothing, and the
    		// WebView stays on the guide page.
    		return true;
    	}

    	@Override
    	public void onPageFinished(WebView view, String url) {
    		pd.dismiss();
    	}
    }

}
