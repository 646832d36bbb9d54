/*
 * Opens a lottery web page in a WebView, adding the user's id and session id to the address as
 * query parameters. Two special link prefixes act as in-app navigation instead of loading a page:
 * one closes the screen, and the other opens the coupon screen and then closes this one. Load
 * errors are shown as a toast.
 */
package com.selrivia.smartya.mainscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.network.NetWorking;

/**
 * The page to show the lottery web page
 * 
 */
public class LotteryActivity extends HomePageActivity {

	/**
	 * This is read when the activity object is constructed, before `onCreate`, so the personal
	 * info must already be set on the app instance.
	 */
	private String lotteryAddr =SmartyaApp.getInstance().getPersonalinfo().lotteryUrl;
	private WebView lotteryContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery);
		lotteryContent = (WebView) findViewById(R.id.lottery_content);
		WebSettings webSettings = lotteryContent.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		lotteryContent.setWebChromeClient(new WebChromeClient());
		lotteryContent.setWebViewClient(new MyWebviewClient());
		// This runs last so that the WebView exists and its clients are attached before the first
		// load; otherwise the special links would not be intercepted.
		setAddr();
	}
	class MyWebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("http://action/#goHome")){
					LotteryActivity.this.finish();
				}
				else if(url.startsWith("http://action/#myTicket")){
					LotteryActivity.this.startActivity(new Intent(LotteryActivity.this, CouponActivity.class));
					LotteryActivity.this.finish();
				}
				else{
					// Any other link loads in the page itself.
					return false;
				}
			// Returning true stops the WebView from loading the pseudo-address it was handed.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			Toast toast = Toast
					.makeText(getBaseContext(), "Oh no! " + description, Toast.LENGTH_LONG);
			// The toast is placed at the top centre and includes the WebView's error description;
			// the page is not reloaded.
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	}
	
	private void setAddr(){
	
		String uid = SmartyaApp.getInstance().getPersonalinfo().getUId();
		// The result has the form `lotteryAddr?u_id=<getEncode(uid, ya_key)>&u_s=<session id>`,
		// and the session id is added unchanged.
		String addr = lotteryAddr + "?u_id=" 
				+  NetWorking.getEncode(uid,NetWorking.ya_key)+"&u_s=" +
				SmartyaApp.getInstance().getPersonalinfo().getSId();
		lotteryContent.loadUrl(addr);
	}
	
	/**
	 * The public method with a single `View` parameter has the signature that a layout's
	 * `android:onClick` attribute requires.
	 */
	public void backClick(View view){
		finish();
	}
}
