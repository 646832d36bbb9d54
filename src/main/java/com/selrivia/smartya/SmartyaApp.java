/*
 * Application singleton holding process-wide state: the logged-in user's Personalinfo restored
 * from InfoSaveUtil at startup, the gesture-lock helper, weather and notification lists, the Baidu
 * map manager, and the handler whose message 1 opens GestureUnlockActivity. Activities post and
 * cancel message 1 to time the idle lock. UpdateRunningStateThread sets the foreground flag that
 * HomePageActivity.onRestart reads. The application also serves as the default uncaught-exception
 * handler, closing all activities and exiting the process.
 */
package com.selrivia.smartya;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.selrivia.smartya.config.InfoSaveUtil;
import com.selrivia.smartya.config.NotificationCenterUtil;
import com.selrivia.smartya.config.SysConfig;
import com.selrivia.smartya.content.Account;
import com.selrivia.smartya.content.CurWeather;
import com.selrivia.smartya.content.Forecast;
import com.selrivia.smartya.content.Personalinfo;
import com.selrivia.smartya.content.PushInfo;
import com.selrivia.smartya.content.Selfhelp;
import com.selrivia.smartya.content.WeatherIndex;
import com.selrivia.smartya.loginscreen.GestureUnlockActivity;
import com.selrivia.smartya.loginscreen.LoginActivity;
import com.selrivia.smartya.network.AsynImageLoader;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.view.LockPatternUtils;
import com.polyvi.xface.lib.XFaceLibLauncher;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类继承了Application。
 * 
 * 它的功能主要有：
 * 1：提供一种全局管理常用功能的模块，如登录状态、用户信息。
 * 2：保存系统配置SysConfig。
 * 3：手势输入的发消息申明，该handler用于执行自动发送手势输入队列。
 */
public class SmartyaApp extends FrontiaApplication implements Thread.UncaughtExceptionHandler {
	/**
	 * Assigned in onCreate, so getInstance returns null until the application has been created.
	 */
	private static SmartyaApp mInstance = null;
	public static String appPath;
	 /**
     * 屏幕是否处于前台运行
     */

    private boolean isCurrentRunningForeground;
    /**
     * Each new call to updateIsCurrentRunningForeground interrupts this thread before replacing
     * it, so an earlier pending check does not overwrite the flag later.
     */
    private UpdateRunningStateThread updateRunningStateThread;
    /**
     * 是否刚刚启动该程序
     */
    private boolean isFirstStart = true;
 // Baidu Map
    public boolean m_bKeyRight = false;
    /**
     * Created lazily in initEngineManager and reused on later calls.
     */
    public BMapManager mBMapManager = null;

	private SysConfig mConfig;
	private LockPatternUtils mLockPatternUtils;
	//用于登录返回及个人中心界面，获取和保存用户基本信息
	private Personalinfo info;
	
	AsynImageLoader asynImageLoader; 
	/**
	 * 当前天气情况
	 */
	public CurWeather mCurweather = null;
	/**
	 * 当前天气所在城市的编码
	 */
	public String weatherLocationNum;

	/**
	 * 通知中心信息列表
	 */
	private List<PushInfo> infoList = null;

	public List<WeatherIndex> mWeatherindexs;
	public List<Forecast> mForecasts;
	/**
	 * 是否是第一次登陆，默认值为false
	 */
	public boolean isFirstLogin = false;
	public boolean isSendMail = false;

	public int pushtype = 0;
	/**
	 * Copy-on-write list: iterators work on a snapshot, so iterating does not fail if another
	 * thread modifies the list meanwhile.
	 */
	public List<Selfhelp> mLons = new CopyOnWriteArrayList<Selfhelp>();
	
	public LocationData locData = null;//用于地图定位时使用

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed first, so a crash during the rest of startup still goes through
		// uncaughtException.
		Thread.setDefaultUncaughtExceptionHandler(this);
		mInstance = this;
		mConfig = new SysConfig(getApplicationContext());
		appPath = getFilesDir().getAbsolutePath();
		mLockPatternUtils = new LockPatternUtils(this);


		info = new Personalinfo();
		// Restores the last user from stored JSON. u_id, u_s and hidedPhoneNum are required, while
		// m_id and e_id default to empty strings when absent. A missing required key throws
		// JSONException, which is only logged, leaving info without an account and possibly with
		// ids already set.
		try {
			String localPhone = InfoSaveUtil.getCurrentUserPhoneNum();
			JSONObject infoJson = InfoSaveUtil.getUserInfo(localPhone);
			if(infoJson != null)
			{
				String u_id = infoJson.getString("u_id");
				String u_s = infoJson.getString("u_s");
				String e_id = "";
				String m_id = "";
				if(infoJson.has("m_id"))
					 m_id = infoJson.getString("m_id");
				if(infoJson.has("e_id"))
					e_id = infoJson.getString("e_id");
				info.setId(u_id, e_id, u_s, m_id);
				info.hidedPhoneNum = infoJson.getString("hidedPhoneNum");
				
				// The Account is rebuilt from the stored phone alone; its other constructor
				// arguments are empty strings and false.
				Account acount=new Account(localPhone,"","","","",false);
				info.setAccount(acount);
				
				if(infoJson.has("newCoupon"))
					info.isNewCoupon = infoJson.getBoolean("newCoupon");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Baidu Map
		initEngineManager(this);
	
		// Wrapped lists so that single add, get and remove calls from different threads are
		// synchronized.
		mWeatherindexs = Collections.synchronizedList(new ArrayList<WeatherIndex>());
		mForecasts = Collections.synchronizedList(new ArrayList<Forecast>());
		
		asynImageLoader = new AsynImageLoader();
		// Falls back to index 0 when the stored code is not found in arrayLocationNum.
		selectedLocationIndex = getLocationIndex(InfoSaveUtil.getLocationNum());
		
		NetWorking.init();
	}
	
	public static SmartyaApp getInstance() {
		return mInstance;
	}
	public SysConfig getSysConfig() {
		return mConfig;
	}
	public LockPatternUtils getLockPatternUtils(){
		return mLockPatternUtils;
	}
	
	
	/**
	 * 得到屏幕是否处于前台运行状态
	 * 
	 * @return true 屏幕处于前台运行状态。
	 * 		  false 屏幕处于后台被销毁状态。
	 */
	public boolean getIsCurrentRunningForeground() {
		return this.isCurrentRunningForeground;
	}
	/**
	 * 设置屏幕是否处于前台运行状态
	 * @param b true 则屏幕处于前台运行状态；否则屏幕处于后台被销毁状态。
	 */
	public void setIsCurrentRunningForeground(boolean b) {
		this.isCurrentRunningForeground = b;
	}
	/**
	 * 在该函数中，启动线程来更新当前app的运行情况
	 */
	public void updateIsCurrentRunningForeground() {
		// Interrupting wakes the old thread from its sleep into the catch block, so it exits
		// without touching the flag.
		if(updateRunningStateThread != null){
			updateRunningStateThread.interrupt();// 中断目前线程，让该线程不在运行
			updateRunningStateThread = null;
		}
		
		updateRunningStateThread = new UpdateRunningStateThread();
		updateRunningStateThread.start();// 开启更新屏幕是否处于前台的线程
	}
	public boolean getIsFirstStart(){
		return isFirstStart;
	}
	public void setIsFirstStart(boolean b){
		this.isFirstStart = b;
	}
	/**
	 * 判断当前应用程序处于前台还是后台
	 */
	private boolean isRunningForeground()
	{
		ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is examined. An empty result counts as foreground, as does a top
		// activity from this package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(this.getPackageName())) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 线程：更新屏幕是否处于前台运行（处于前台运行，还是被后台销毁了）
	 *
	 */
	private class UpdateRunningStateThread extends Thread {
		@Override
		public void run() {
			try {
				// 3 * 60 * 1000 = 180000 ms, so the check runs three minutes after the screen
				// stopped.
				Thread.sleep(3 * 60 * 1000);// 睡眠3min 之后，判断屏幕是否在前台运行，然后进行状态的更改。
				isCurrentRunningForeground = isRunningForeground();
				if (!isCurrentRunningForeground) {
					// Once the app is found in the background, the idle timer is cancelled.
					// HomePageActivity.onRestart then shows the unlock screen from this flag
					// instead.
					handler.removeMessages(1);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	// Baidu Map  
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 produce a toast; any other code is ignored.
			if (iError == 2) {
				Toast.makeText(
						SmartyaApp.getInstance().getApplicationContext(),
						"您的网络出错啦！", Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(
						SmartyaApp.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// m_bKeyRight is set to true only on code 0 and is never reset to false here.
			if (iError == 0) {
				SmartyaApp.getInstance().m_bKeyRight = true;
			}
		}
	}
	// Baidu Map  end

	public Personalinfo getPersonalinfo() {
		return info;
	}
	
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// init runs on every call, even when the manager already existed. A failure is only
		// reported by a toast.
		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(
					SmartyaApp.getInstance().getApplicationContext(),
					"百度地图初始化错误!", Toast.LENGTH_LONG).show();
		}
	}
	
	public void clearLocalUserInfo() {
		isFirstStart = true;
		// Requires a logged-in account, since the phone number keys the stored pattern and the
		// need-lock flag.
		mLockPatternUtils.clearLock(info.getAccount().getPhone());
		mLockPatternUtils.setNeedGestureLock(true,info.getAccount().getPhone());
	}
	
	public void clearLocalNotification(){
		NotificationCenterUtil.clear();
	}
	
	public void clearRunningInfo() {
		Log.d("main", "clearRunningInfo");
       
        //清除登录个人中心信息
        info.clear();
        // The list is dropped after clearing, so later getPushInfoList calls return null until
        // setPushInfoList is called again.
        if(infoList!=null){
        	infoList.clear();
        	infoList=null;
        }
	}
	public void userLogout() {
		// Order matters: the notification list is saved before clearRunningInfo drops it, and the
		// logout flag is persisted last.
		savePushInfoList();
		clearRunningInfo();
		InfoSaveUtil.saveCurrentUserIsLogout(true);
	}
	
	public boolean getIsUserLogout() {
		return InfoSaveUtil.getCurrentUserIsLogout();
	}
	
	public void saveUserInfo() {
		// Requires info to hold an account; the phone becomes the current user key under which the
		// ids are stored.
		Account acount = info.getAccount();
		InfoSaveUtil.setCurrentUserPhoneNum(acount.getPhone());
		InfoSaveUtil.saveUserInfo(acount.getPhone(), info.getUId(),
				info.getSId(), info.getMId(), info.getEId(), info.getAccount().getHidePhone(),info.isNewCoupon);
	}
	
	public List<PushInfo> getPushInfoList(){
		return this.infoList;
	}
	
	public void setPushInfoList(List<PushInfo> infoList){
		this.infoList = infoList;
	}
	
	public boolean hasNewInfo() throws JSONException {
		// Returns true as soon as one unread item is found. A null or empty list gives false.
		if(infoList!=null){
			for(PushInfo n :infoList){
				if(!n.getRead())
					return true;
			}
			return false;
		}else
		return false;
	}
	
	public PushInfo getLastNewImportant(){
		if(infoList!=null){
			// Returns the first unread item with importance 1 in list order, which is the newest
			// after sortPushInfo.
			for(PushInfo n :infoList){
				if(!n.getRead() && n.getIsImportant()==1)
					return n;
			}
			return null;
		}else
			return null;
	}
	
	/**
	 * 删除通知中心列表中已超过有效期（日期加有效天数）的信息。
	 */
	public void filterPushInfo() {
		if (infoList != null) {
			// Removing an expired item shifts later items left, so i and len are both decremented
			// to re-check the same index. For example, with 3 items where item 0 has expired, the
			// next pass checks the former item 1 at index 0 with len 2. An item whose date cannot
			// be parsed stays in the list.
			for (int i = 0, len = infoList.size(); i < len; i++) {
				PushInfo n = infoList.get(i);
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date d1 = sd.parse(n.getDate());
					// Expiry is midnight of the item's date plus period days; for example, a
					// period of 3 adds 3 * 24 * 3600 * 1000 = 259200000 ms.
					Date d2 = new Date(d1.getTime() + n.getPeriod() * 24 * 3600 * 1000);
					Date d3 = new Date();
					if (d3.compareTo(d2) > 0)
					{
						infoList.remove(n);
						i--;
						len--;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void sortPushInfo() {

		try {
			if (infoList != null) {

				// Bubble sort with the newest date first. A pair is swapped only when the earlier
				// item has the older date, so items with equal dates keep their order. One
				// unparseable date ends the whole sort through the catch, leaving the list partly
				// sorted.
				for (int i = 0, len = infoList.size(); i < len - 1; i++) {
					for (int j = 0; j < len - i - 1; j++) {
						SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
						Date d1 = sd.parse(infoList.get(j).getDate());
						Date d2 = sd.parse(infoList.get(j + 1).getDate());
						if (d1.compareTo(d2) < 0) 
						{
							PushInfo temp = infoList.get(j);
							infoList.set(j, infoList.get(j + 1));
							infoList.set(j + 1, temp);
						}
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void savePushInfoList() {
		
		Log.d("main", "savePushInfoList");
		if(infoList!=null){
			try {
				NotificationCenterUtil.saveInfo(infoList);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 消息1：若当前用户设置了手势密码且需要手势锁定，则启动手势解锁界面。
	 */
	private Handler handler = new Handler() {
		// Created without an explicit looper, so messages run on the thread that constructed the
		// application. Message 1 opens the unlock screen only when an account is logged in, it has
		// a saved pattern, and its need-lock flag is set.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			{
				Account acount = info.getAccount();
				if(acount != null)
				{
					if(mLockPatternUtils.savedPatternExists(acount.getPhone())&&
							mLockPatternUtils.getNeedGestureLock(acount.getPhone()))
					{
						// A sender may attach the class to return to under SourceClass. Empty
						// delayed messages carry none, so the current top activity from
						// ScreenManager is used instead.
						Class<?> classType = (Class<?>) msg.getData().getSerializable("SourceClass");;
						
						Intent intent = new Intent(SmartyaApp.this,GestureUnlockActivity.class);
						if(classType != null)
							intent.putExtra("TargetClass", classType);
						else
							intent.putExtra("TargetClass",ScreenManager.getInstance().currentActivity().getClass());
						// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
						// the application context rather than an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}	
				break;
			}
            default:
                break;
			}
			super.handleMessage(msg);
		}
	};
	
	public Handler getHandler(){
		return handler;
	}
	
	public AsynImageLoader getAsynImageLoader(){
		return asynImageLoader;
	}
	
	/**
	 * 根据所选城市名，选择城市编号
	 */
	
	public final String[] arrayLocation = {"雨城","名山","荥经","汉源","石棉","天全","芦山","宝兴"};  
	/**
	 * Parallel to arrayLocation: the code at an index belongs to the name at the same index, and
	 * selectedLocationIndex indexes both arrays.
	 */
	public final String[] arrayLocationNum={"101271701","101271702","101271703","101271704","101271705","101271706","101271707","101271708"};
	
	public int selectedLocationIndex = 0;
	
	/**
	 * Called by MAsyncTask on status 206. The top activity is captured before the login screen
	 * starts, so the screen left behind is the one that gets finished.
	 */
	public void logoutAndStartLogin()
	{
		Toast.makeText(this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
		SmartyaApp.getInstance().userLogout();
		Intent intent = new Intent(SmartyaApp.this,LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity a = ScreenManager.getInstance().currentActivity();
        startActivity(intent);
        if(a != null)
        	a.finish();
	}
	
	
	// 未找到对应编码时返回0
	private int getLocationIndex(String locationNum)
	{
	    // A null or unknown code matches nothing, because equals returns false, and the method
	    // gives 0.
	    int i,len;
		for(i = 0,len = arrayLocationNum.length;i < len;i++)
		{
			if(arrayLocationNum[i].equals(locationNum))
				return i;
		}
		
		return 0;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		// Closes every tracked activity and shuts down the XFace library, then ends the process
		// with status 0; the throwable is not passed on to any other handler.
		ScreenManager.getInstance().popAllActivity();   
		
		XFaceLibLauncher.endXface();
		
		System.exit(0);
	}
	
	public void showNetfail()
	{
		Toast.makeText(SmartyaApp.this, R.string.net_connect_fail, Toast.LENGTH_SHORT).show();
	}
}
