/*
 * Splash-screen task that copies the bundled kkl-lib.apk from assets into the app's files
 * directory on a background thread. It skips the copy when the copy already there has a version
 * code of at least NfcStartupActivity.currentKKLVersionCode. One second after finishing, it opens
 * either GestureUnlockActivity or MainActivity and finishes the splash screen, so the context must
 * be a SplashActivity. getApkPath returns the static target path, which stays null until a task
 * has been constructed.
 */
package com.selrivia.smartya;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.selrivia.smartya.loginscreen.GestureUnlockActivity;
import com.selrivia.smartya.loginscreen.SplashActivity;
import com.selrivia.smartya.mainscreen.MainActivity;
import com.selrivia.smartya.mainscreen.NfcStartupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SplashAsynctask extends AsyncTask<Void, Void , Void>{
	
	private Context context;
	// 是否手势解锁
	private boolean isGestureUnlock;
	//apk文件名称
	private String apkName = "kkl-lib.apk";
	//apk文件位置
	private static String apkPath;

	public SplashAsynctask(Context c,boolean gestureUnlock){
		 this.context = c;
		 this.isGestureUnlock = gestureUnlock;
		 // The static path is overwritten by each construction; every instance computes the same
		 // files-directory location.
		 apkPath = this.context.getFilesDir().getAbsolutePath() + "/" + apkName;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		copyApkFromAssets();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		// 延时1秒后跳转到下一个界面
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent();

				if(isGestureUnlock)
				{
					intent.setClass(context, GestureUnlockActivity.class);
				}
				else
				{
					intent.setClass(context, MainActivity.class);
					// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
					// a second one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				
				context.startActivity(intent);
				((SplashActivity)context).finish();
			}
			
		}, 1000);
		super.onPostExecute(result);
	}
	private boolean isExistSDCard() {
		String sdCardState=Environment.getExternalStorageState();  //判断SDcard是否存在
		if(sdCardState.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
	
	public void copyApkFromAssets() {
        // 确定apk复制的目标路径
		getPermission(apkPath);
        try {
			InputStream is = context.getAssets().open(apkName);
        	// 目标复制位置
        	File targetFile = new File(apkPath);

        	// An existing file is reused only if the package manager can parse it and its version
        	// is recent enough; otherwise it is replaced below.
        	if (targetFile.exists()) {
        	    PackageInfo targetPackageInfo = this.context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        	    // 已有的apk版本号不低于3时不再复制
        	    if (targetPackageInfo != null && targetPackageInfo.versionCode >= NfcStartupActivity.currentKKLVersionCode) {
        	    	is.close();
        	    	return;
        	    }
        	    // 删除已有的旧版本或无法解析的apk
        	    targetFile.delete();
        	    targetFile = new File(apkPath);
			}
        	targetFile.createNewFile();
        	FileOutputStream fos = new FileOutputStream(targetFile);
        	byte[] buf = new byte[1024];
        	int count = 0;
        	// Copies the asset in 1024-byte chunks until read returns -1 at end of stream.
        	while ((count = is.read(buf)) > 0) {
        	    fos.write(buf, 0, count);
        	}
        	fos.close();
        	is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        }
	
	 public static String getApkPath(){
    	return apkPath;
     }
    private void getPermission(String filepath) {
    	File file = new File(filepath);
    	// Walks from the file up through each existing parent directory, running chmod 755 on
    	// each, until the path no longer exists or the root's null parent is reached.
    	while (file != null && file.exists()) {
    	    try {
    	    	Runtime.getRuntime().exec("chmod 755 " + file.getAbsolutePath()); 
    	    } catch (IOException e) {
    	    	e.printStackTrace();
    	    }
    	    file = file.getParentFile();
    	}
    }
}
