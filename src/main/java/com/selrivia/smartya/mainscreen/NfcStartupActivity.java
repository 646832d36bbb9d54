/*
 * Entry screen for NFC launches. 500 ms after onCreate, gotoKKL either starts the package checked
 * by isPkgInstalled, forwarding the NFC tag if there is one, or offers to install an APK when that
 * package is absent. SplashTask copies that APK out of assets on a background thread at the same
 * time, and the install dialog points the installer at SplashAsynctask.getApkPath(). isStartUp
 * decides whether this screen finishes at once or waits for a result; onActivityResult then
 * relaunches SplashActivity.
 */
package com.selrivia.smartya.mainscreen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.ScreenManager;
import com.selrivia.smartya.SplashAsynctask;
import com.selrivia.smartya.loginscreen.SplashActivity;
import com.selrivia.smartya.view.MyAlertDialog;

public class NfcStartupActivity extends BaseActivity {
	/**
	 * Matched in onActivityResult to recognise the return from the launched package.
	 */
	private final static int REQUEST_CODE_KKL = 500;
	/**
	 * Static, so it is shared by every instance and rewritten on each onCreate.
	 */
	private static boolean isStartUp = false;	//应用是否已启动
	//需要启动的apk的版本号
	public final  static int currentKKLVersionCode = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Intent intent = getIntent();
		// More than one entry in ScreenManager counts as the app already running; with one entry
		// or none, this screen is the first.
		if(ScreenManager.getInstance().getLength() > 1){
			isStartUp = true;
		}else{
			isStartUp = false;
		}
		//延迟500毫秒后启动卡卡联
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				gotoKKL(intent);
			}
		}, 500);
		
		new SplashTask().execute();
	}

	public  void gotoKKL(Intent nfcIntent) {
		 PackageInfo pi = isPkgInstalled("com.valnovio.nfc.lib");
		 // A null PackageInfo means the package is not installed.
		 if(pi!=null){
	            	//若已安装APK，直接启动
	            	Intent intent = new Intent();
				 	intent.setAction("com.valnovio");
				 	intent.setData(Uri.parse("plug://www.kkl.com"));
				 	// The tag is forwarded only when this screen was started by an NDEF or TECH
				 	// discovery; other launch intents start the package without a tag.
				 	if(nfcIntent != null){
						if (nfcIntent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)
								|| nfcIntent.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
							Tag nfcTag = (Tag) nfcIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
							intent.putExtra(NfcAdapter.EXTRA_TAG, nfcTag);
					}
				 }
				 
				 	// When the app was already running, this screen hands off and closes; on a
				 	// cold start it waits for a result so onActivityResult can bring up
				 	// SplashActivity.
				 	if(isStartUp){
				 		Log.i("NFC", "start finish");
				 		startActivity(intent);
				 		finish();
				 	}else{
				 		Log.i("NFC", "start not finish");
				 		startActivityForResult(intent, REQUEST_CODE_KKL);
				 	}
		 }else{
			 installApkDialog("是否安装卡卡联？");	//未安装时，提示安装卡卡联APK
		 }
	}

	/**
	 * Returns the package's info, or null when PackageManager throws NameNotFoundException; flags
	 * 0 requests no extra details.
	 */
	private PackageInfo isPkgInstalled(String pkgName) {
		PackageInfo packageInfo = null;
        try {
        	packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
	}
	
	private void installApkDialog(String Msg){		//安装卡卡联APK
		
		final MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.setTitle(Msg);
		dialog.setEnableMessageView(false);
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The package-archive MIME type makes the system installer handle the copied file.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + SplashAsynctask.getApkPath()),
						"application/vnd.android.package-archive");
				startActivity(intent);
				dialog.dismiss();
				NfcStartupActivity.this.finish();
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				NfcStartupActivity.this.finish();
			}
		});
		dialog.show();
	}
	
	private class SplashTask extends AsyncTask<String,Void,Integer>{
		@Override
		protected Integer doInBackground(String... arg0) {
			new SplashAsynctask(NfcStartupActivity.this, false).copyApkFromAssets();
			return 0;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code for this request, including a cancel, starts SplashActivity in a new
		// task and closes this screen.
		if(REQUEST_CODE_KKL == requestCode){	
			//从卡卡联返回时，重新启动SplashActivity并关闭当前页面
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}
}
