/*
 * Main screen with four tabs, showing one page view at a time in a container layout and tracking
 * which one is showing in curIndex. onCreate loads the stored push notifications and starts
 * background fetches for push messages, advertisements and coupons. The coupon result leads on to
 * the expiring-coupon notice and then to a lottery check. prepareUmeng compares the installed
 * version code with a remote config value to decide whether an update is forced. The
 * notificationtask field is null whenever no push fetch is running, so handlePushmsg starts a new
 * fetch only when none is pending.
 */
package com.selrivia.smartya.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.ScreenManager;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.NotificationCenterUtil;
import com.selrivia.smartya.content.Advertisement;
import com.selrivia.smartya.content.PushInfo;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.push.Utils;
import com.selrivia.smartya.subscreen.MView;
import com.selrivia.smartya.subscreen.MainDiscoveryView;
import com.selrivia.smartya.subscreen.MainHomeView;
import com.selrivia.smartya.subscreen.MainMoreView;
import com.selrivia.smartya.subscreen.MainMyView;
import com.selrivia.smartya.view.MyAlertDialog;
import com.polyvi.xface.lib.XFaceLibLauncher;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab indices 0 to 3 are the home, discovery, my and more pages. mviews and tabImgs are filled in
 * that order, and several methods cast mviews.get(0) to MainHomeView, so initView must keep the
 * home page first.
 */
public class MainActivity extends HomePageActivity {
	private ImageView mTab1Img, mTab2Img, mTab3Img, mTab4Img, mTab3New;
	private LinearLayout mTab1, mTab2, mTab3, mTab4;
	private LinearLayout mainLayout;
	private ArrayList<View> views;
	private ArrayList<ImageView> tabImgs;
	private ArrayList<MView> mviews;
	/**
	 * Index of the tab whose page is attached to mainLayout; only initTab and setCurrentView set
	 * it.
	 */
	private int curIndex;
	/**
	 * Set by handlePushmsg for push types 1 and 2, and cleared by getPushNotificationTask after a
	 * 200 result, so the notification center opens at most once per request.
	 */
	private boolean noticeflag = false;

	/**
	 * Request codes that onActivityResult dispatches on; only LOTTERY_ACTIVITY is used in
	 * startActivityForResult here.
	 */
	private final static int ACCOUNT_WITH_DATA = 3001;
	private final static int LOTTERY_ACTIVITY = 3002;
	private Toast mToast;
	/**
	 * Volatile because the exit Timer thread clears it while the UI thread reads it in
	 * onBackPressed and onDestroy.
	 */
	private volatile boolean exitReady = false;
	private Timer exitTimer;
	/**
	 * Kept so the forced-update dialog can reopen the update dialog with the same response.
	 */
	private UpdateResponse mUpdateInfo;
	/**
	 * Non-null while a push fetch is pending; each return from that task's onPostExecute sets it
	 * back to null.
	 */
	private getPushNotificationTask notificationtask = null;
	private MainMyView myview;
	/**
	 * Makes the lottery prompt appear at most once for this activity instance, however many
	 * lottery checks return 200.
	 */
	private boolean lotteryfirst = true;
	private boolean isForceUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("main", "onCreate");
		super.onCreate(savedInstanceState);

		SmartyaApp.getInstance().setIsFirstStart(false);

		setContentView(R.layout.main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();

		// A parse failure falls back to an empty list, so the app's push list is still set before
		// the fetch below merges into it.
		List<PushInfo> list;
		try {
			list = NotificationCenterUtil.getInfo();
		} catch (JSONException e) {
			list = new ArrayList<PushInfo>();
			e.printStackTrace();
		}
		SmartyaApp.getInstance().setPushInfoList(list);

		// Started before handlePushmsg, which sees a non-null task and reuses this fetch instead
		// of starting a second one.
		notificationtask = new getPushNotificationTask();
		notificationtask.execute();

		SmartyaApp.getInstance().filterPushInfo();

		Context context = getApplicationContext();
		Log.d("YYY",
				"before start work at " + Calendar.getInstance().getTimeInMillis());
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY,
				Utils.getMetaValue(this, "api_key"));
		Log.d("YYY",
				"after start work at " + Calendar.getInstance().getTimeInMillis());

		// The push type is read from SmartyaApp rather than from the intent itself.
		handlePushmsg(getIntent());

		prepareUmeng(context);

		initAdvertisement();

		// The advertisement and coupon fetches run independently; the coupon result is what leads
		// on to the lottery check.
		initCoupon();

	}

	public void prepareUmeng(Context context) {
		// umeng update
		MobclickAgent.updateOnlineConfig(context);
		try {
			// The online parameter is expected to be a JSON object holding the version codes at or
			// below which an update is forced.
			String update_mode = MobclickAgent.getConfigParams(context, "update_param");
			Log.d("UMENG", "update_param = " + update_mode);
			int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			if (!TextUtils.isEmpty(update_mode)) {
				JSONObject object = new JSONObject(update_mode);
				String versionKey;

				// Devices without NFC compare against NFCVersionCode and others against
				// VersionCode. For example, an installed versionCode of 12 with a config value of
				// 12 gives 12 <= 12 and forces the update, while 13 does not.
				NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
				if (adapter == null) {
					Log.d("UMENG", "无NFC功能");
					versionKey = "NFCVersionCode";
				} else {
					Log.d("UMENG", "有NFC功能");
					versionKey = "VersionCode";
				}

				if (version <= object.getInt(versionKey)) {
					isForceUpdate = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 程序启动时候检测升级
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
					case 0: // has update
						mUpdateInfo = updateInfo;
						UmengUpdateAgent.showUpdateDialog(context, mUpdateInfo);
						break;
					case 1: // has no update
						Log.d("UMENG", "没有更新");
						break;
					case 2: // none wifi
						Log.d("UMENG", "没有wifi连接， 只在wifi下更新");
						break;
					case 3: // time out
						Log.d("UMENG", "获取更新信息超时");
						break;
				}
			}
		});
		// While the update is forced, any dialog button other than status 5 opens a non-cancelable
		// dialog that either shows the update again or ends the process.
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
					case 5:
						break;
					default:
						if (isForceUpdate) {
							Log.d("UMENG", "强制更新");
							final MyAlertDialog dialog = new MyAlertDialog(MainActivity.this);
							dialog.setTitle("抱歉，需要升级爱雅安后才能使用");
							dialog.setEnableMessageView(false);

							dialog.setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									UmengUpdateAgent.showUpdateDialog(context, mUpdateInfo);
								}
							});
							dialog.setNegativeButton("退出", new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									// Kills this process; System.exit is called after it as well.
									android.os.Process.killProcess(android.os.Process.myPid());
									System.exit(0);
								}
							});
							dialog.setCancelable(false);
							dialog.show();
						}
				}
			}
		});

		// Both listeners are registered above, so they are in place before either check starts.
		if (isForceUpdate) {
			UmengUpdateAgent.forceUpdate(context);
		} else {
			UmengUpdateAgent.update(context);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		// 应用在pause的时候，停止大图广告的轮播
		((MainHomeView) mviews.get(0)).stopAutoPlayAD();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 应用在resume的时候，启动大图广告的轮播
		if (curIndex == 0) {
			((MainHomeView) mviews.get(0)).startAutoPlayAD();
		}
		// Cleared on every resume; setNoGestureLock is the only place in this class that sets it
		// to true.
		noGestureLock.set(false);

		// Refreshes the home page, the my page and the coupon badge so they show any data changed
		// while another screen was in front.
		mviews.get(0).updateView();
		mviews.get(2).updateView();
		updateNewCouponMark();

	};

	@Override
	public void onDestroy() {
		// Shuts down the map engine and saves the push list only when the destroy comes during the
		// double-back exit window; a destroy at other times skips both.
		if (exitReady) {
			// 退出程序
			SmartyaApp app = (SmartyaApp) getApplication();
			if (app.mBMapManager != null) {
				// 退出百度地图引擎
				app.mBMapManager.destroy();
				app.mBMapManager = null;
			}
			SmartyaApp.getInstance().savePushInfoList();
		}
		super.onDestroy();
		// Stops a pending push fetch so its result is not delivered to a destroyed activity.
		if (notificationtask != null) {
			notificationtask.cancel(true);
		}
	};

	@Override
	public void onBackPressed() {
		// Back on any other tab first returns to the home tab instead of starting the exit
		// sequence.
		if (curIndex != 0) {
			setCurrentView(0);
		} else {
			// A second back press within 3500 ms of the first leaves the app. The Timer thread
			// clears exitReady when that window ends, unless that second press cancelled it.
			if (exitReady) {
				// Cancelled so the pending TimerTask cannot run after the app has begun to exit.
				exitTimer.cancel();
				XFaceLibLauncher.endXface();
				// Closes every other managed activity, and then super.onBackPressed finishes this
				// one.
				ScreenManager.getInstance().popAllActivityExceptOne(this);
				super.onBackPressed();
			} else {
				showToast("再按一次，退出程序");
				exitReady = true;
				exitTimer = new Timer();
				exitTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						exitTimer.cancel();
						exitReady = false;
					}
				}, 3500);
			}
		}
	}

	private void initView() {
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);

		// The insertion order sets the tab indices that MyOnClickListener, setCurrentView and
		// onResume rely on.
		mviews = new ArrayList<MView>();
		mviews.add(new MainHomeView(this));
		mviews.add(new MainDiscoveryView(this));
		myview = new MainMyView(this);
		mviews.add(myview);
		mviews.add(new MainMoreView(this));

		views = new ArrayList<View>();
		views.add(mviews.get(0).getView());
		views.add(mviews.get(1).getView());
		views.add(mviews.get(2).getView());
		views.add(mviews.get(3).getView());

		mTab1 = (LinearLayout) this.findViewById(R.id.main_tab1);
		mTab2 = (LinearLayout) this.findViewById(R.id.main_tab2);
		mTab3 = (LinearLayout) this.findViewById(R.id.main_tab3);
		mTab4 = (LinearLayout) this.findViewById(R.id.main_tab4);

		mTab1Img = (ImageView) this.findViewById(R.id.main_tab1_img);
		mTab2Img = (ImageView) this.findViewById(R.id.main_tab2_img);
		mTab3Img = (ImageView) this.findViewById(R.id.main_tab3_img);
		mTab4Img = (ImageView) this.findViewById(R.id.main_tab4_img);
		mTab3New = (ImageView) this.findViewById(R.id.main_tab3_new_info);

		// Each listener holds the fixed index of its tab and switches to it only if it is not
		// already showing.
		mTab1.setOnClickListener(new MyOnClickListener(0));
		mTab2.setOnClickListener(new MyOnClickListener(1));
		mTab3.setOnClickListener(new MyOnClickListener(2));
		mTab4.setOnClickListener(new MyOnClickListener(3));

		tabImgs = new ArrayList<ImageView>();
		tabImgs.add(mTab1Img);
		tabImgs.add(mTab2Img);
		tabImgs.add(mTab3Img);
		tabImgs.add(mTab4Img);

		initTab();
	}

	private void initTab() {
		// Only the home page is attached at first; setCurrentView swaps pages by removing all
		// views and adding the chosen one.
		mainLayout.addView(mviews.get(0).getView());
		// 默认显示第一个
		onTabSelected(0);
		curIndex = 0;
	}

	/**
	 * The selected tab gets its underscore-suffixed drawable and the rest get the plain ones. For
	 * example, loc 2 sets mine_ on tab 2 and index, discovery and more on tabs 0, 1 and 3.
	 */
	private void onTabSelected(int loc) {
		for (int i = 0; i < tabImgs.size(); i++) {
			if (i == loc) {
				if (i == 0) {
					tabImgs.get(i).setImageResource(R.drawable.index_);
				} else if (i == 1) {
					tabImgs.get(i).setImageResource(R.drawable.discovery_);
				} else if (i == 2) {
					tabImgs.get(i).setImageResource(R.drawable.mine_);
				} else if (i == 3) {
					tabImgs.get(i).setImageResource(R.drawable.more_);
				}
			} else {
				if (i == 0) {
					tabImgs.get(i).setImageResource(R.drawable.index);
				} else if (i == 1) {
					tabImgs.get(i).setImageResource(R.drawable.discovery);
				} else if (i == 2) {
					tabImgs.get(i).setImageResource(R.drawable.mine);
				} else if (i == 3) {
					tabImgs.get(i).setImageResource(R.drawable.more);
				}
			}
		}
	}

	public void setNoGestureLock() {
		noGestureLock.set(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code and data are not read, so both cases refresh whether or not the started
		// activity succeeded.
		switch (requestCode) {
			case ACCOUNT_WITH_DATA :
				myview.updateAccount();
				break;
			case LOTTERY_ACTIVITY :
				initLottery();
				break;
			default :
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("main", "onNewIntent");
		handlePushmsg(intent);
	}

	private void handlePushmsg(Intent intent) {
		// Type 0 means no push is pending. Types 1 and 2 request the notification center, and any
		// other non-zero type is only cleared.
		int type = SmartyaApp.getInstance().pushtype;
		if (type == 0) {
			return;
		}
		Log.d("main", "handlePushmsg");
		if (type == 1 || type == 2) {
			// After a successful fetch this flag opens the notification center once. A fetch
			// still pending, such as the one onCreate starts, reads it too.
			noticeflag = true;
			if (notificationtask == null) {
				notificationtask = new getPushNotificationTask();
				notificationtask.execute();
			}
		}
		// Reset so the same push is not handled again by a later intent.
		SmartyaApp.getInstance().pushtype = 0;
	}

	/**
	 * 弹出toast
	 * 
	 * @param message
	 */
	private void showToast(CharSequence message) {
		// One Toast is reused, so a new message replaces the text on screen instead of queuing
		// behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	private void setCurrentView(int index) {
		// 移除原有view
		mainLayout.removeAllViews();
		// 添加选中view
		mainLayout.addView(mviews.get(index).getView());
		// 设置tab图片
		onTabSelected(index);

		// Updated before the ad check below and before any later tab click compares against it.
		curIndex = index;

		// 判断第一个view是否显示，开启或停止大图广告轮播
		if (index == 0) {
			((MainHomeView) mviews.get(0)).startAutoPlayAD();
		} else {
			((MainHomeView) mviews.get(0)).stopAutoPlayAD();
		}
	}

	private void initCoupon() {
		getCouponTask cpt = new getCouponTask();
		cpt.execute();
	}

	private void initLottery() {
		SmartyaApp.getInstance().getPersonalinfo().lotteryType = "";
		getLotteryTask lt = new getLotteryTask();
		lt.execute();
	}

	public void updateNewCouponMark() {
		// The badge on the my tab follows the app's isNewCoupon flag.
		if (SmartyaApp.getInstance().getPersonalinfo().isNewCoupon == false) {
			mTab3New.setVisibility(View.INVISIBLE);
		} else {
			mTab3New.setVisibility(View.VISIBLE);

		}
	}

	// 通过网络获取到券之后的处理
	private void showNewCouponDialog() {
		// Steps after a coupon fetch returns 200: new-coupon notice, then expiring notice, then
		// lottery check. Each step still calls the next when its own flag is false.
		if (SmartyaApp.getInstance().getPersonalinfo().isNewCoupon) {
			showToast("亲，您有新的代金券了，请尽快使用哟~");
			mTab3New.setVisibility(View.VISIBLE);
			// 重置按钮
			mviews.get(2).updateView();
		}
		showExpireDialog();
	}

	// 新券显示完毕后再显示快过期的券
	private void showExpireDialog() {
		if (SmartyaApp.getInstance().getPersonalinfo().isExpire) {
			showToast("亲，您有快过期的代金券了，请尽快使用哦！~");
			// Cleared so the expiring notice shows once; isNewCoupon is left set, which keeps the
			// tab badge visible.
			SmartyaApp.getInstance().getPersonalinfo().isExpire = false;
		}
		initLottery();
	}

	private void showlotteryDialog() {
		// Cleared before the dialog is built, so a later lottery check in this activity shows
		// nothing even if the user cancels.
		if (lotteryfirst) {
			lotteryfirst = false;
			final MyAlertDialog dialog = new MyAlertDialog(MainActivity.this);
			dialog.setTitle("恭喜您获得了抽奖机会，是否现在就去抽奖?");
			dialog.setEnableMessageView(false);
			dialog.setTitleRed(true);
			dialog.setPositiveButton("确定", new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// Returning from the lottery screen reaches onActivityResult, which runs
					// initLottery again.
					startActivityForResult(
							new Intent(MainActivity.this, LotteryActivity.class),
							LOTTERY_ACTIVITY);
				}
			});
			dialog.setNegativeButton("取消", new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

	}

	private void initAdvertisement() {
		getAdvertisementTask advertisementTask = new getAdvertisementTask();
		advertisementTask.execute();
	}

	// =========================================
	// * inner class

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Tapping the tab already shown does nothing, so its page is not removed and added
			// again.
			if (index != curIndex) {
				setCurrentView(index);
			}
		}
	}

	// 获取大图广告的task
	private class getAdvertisementTask
			extends
				MAsyncTask<Void, Void, Integer> {

		private ArrayList<Advertisement> mAdvertisement;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mAdvertisement = new ArrayList<Advertisement>();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return NetWorking.getAdvertisements(
					mAdvertisement,
					SmartyaApp.getInstance().getPersonalinfo().getUId(),
					SmartyaApp.getInstance().getPersonalinfo().getSId());
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A 206 logs the user out and sets postExecuteFinished, so the check below returns
			// before any ads are applied.
			if (result == 206) {

				SmartyaApp.getInstance().logoutAndStartLogin();

				postExecuteFinished = true; // 设置标志，退出post
			}
			if (postExecuteFinished || isCancelled()) {
				return;
			}

			switch (result) {
				case 200 : {
					MainHomeView mv = (MainHomeView) mviews.get(0);
					mv.updateAdvertise(mAdvertisement);
				}
					break;
				default :
					break;
			}
		}
	}

	// 获取抽奖信息的task
	private class getLotteryTask
			extends
				MAsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return NetWorking.getLottery(SmartyaApp.getInstance()
					.getPersonalinfo(), SmartyaApp.getInstance()
					.getPersonalinfo().getUId(), SmartyaApp.getInstance()
					.getPersonalinfo().getSId());
		}

		@Override
		protected void onPostExecute(final Integer result) {
			// The home ad view is refreshed with null before the result is checked, so this
			// happens even when the lottery fetch fails.
			MainHomeView mv = (MainHomeView) mviews.get(0);
			mv.updateAdvertise(null);

			// A result of 0 returns before super.onPostExecute runs.
			if (result == 0)
				return;

			super.onPostExecute(result);

			if (postExecuteFinished || isCancelled()) {
				return;
			}

			switch (result) {
				case 200 :
					showlotteryDialog();
					break;
				default :
					break;
			}
		}
	}

	// 获取新券的task
	private class getCouponTask extends MAsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return NetWorking.getNewcoupon(SmartyaApp.getInstance()
					.getPersonalinfo(), SmartyaApp.getInstance()
					.getPersonalinfo().getUId(), SmartyaApp.getInstance()
					.getPersonalinfo().getSId());
		}

		@Override
		protected void onPostExecute(final Integer result) {

			super.onPostExecute(result);

			// Unlike the lottery task, super.onPostExecute runs here before the check for 0.
			if (result == 0)
				return;

			if (postExecuteFinished || isCancelled()) {
				return;
			}

			// Either branch ends in initLottery, through the coupon notices on 200 or directly
			// otherwise, so each successful coupon fetch leads to one lottery check.
			switch (result) {
				case 200 : {
					showNewCouponDialog();
					break;
				}
				default : {
					// 没有新券时仍继续检查抽奖
					initLottery();
					break;
				}
			}
		}
	}

	// 获取推送消息的异步任务
	private class getPushNotificationTask
			extends
				MAsyncTask<Void, Void, Integer> {
		/**
		 * Filled by NetWorking.getPush on the background thread and read only in onPostExecute.
		 */
		List<PushInfo> pushInfoList = new ArrayList<PushInfo>();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Log.d("main", "isFirstLogin=" + SmartyaApp.getInstance().isFirstLogin);
			// The last getPush argument is "0" when isFirstLogin is set and "1" otherwise.
			if (SmartyaApp.getInstance().isFirstLogin) {
				return NetWorking.getPush(pushInfoList, SmartyaApp.getInstance()
						.getPersonalinfo().getUId(), SmartyaApp.getInstance()
						.getPersonalinfo().getSId(), "0");
			} else {
				return NetWorking.getPush(pushInfoList, SmartyaApp.getInstance()
						.getPersonalinfo().getUId(), SmartyaApp.getInstance()
						.getPersonalinfo().getSId(), "1");
			}
		}

		@Override
		protected void onPostExecute(final Integer result) {
			if (result == 0) {
				notificationtask = null;
				return;
			}

			super.onPostExecute(result);

			if (postExecuteFinished || isCancelled()) {
				notificationtask = null;
				return;
			}

			switch (result) {
				case 200 :
					// The fetched items come first, the app's existing items are appended, and
					// sortPushInfo is then applied to the combined list. For example, 2 fetched
					// and 3 stored give 5 entries.
					if (pushInfoList != null) {
						for (PushInfo n : SmartyaApp.getInstance()
								.getPushInfoList()) {
							pushInfoList.add(n);
						}
					}
					SmartyaApp.getInstance().setPushInfoList(pushInfoList);
					SmartyaApp.getInstance().sortPushInfo();

					mviews.get(0).updateView();
					// Saved after the home page refresh so the merged list is kept on disk.
					SmartyaApp.getInstance().savePushInfoList();

					if (noticeflag) {
						startActivity(new Intent(MainActivity.this,
								NotificationCenterActivity.class));
						noticeflag = false;
					}

					break;
				default :
					break;
			}

			// Cleared so a later handlePushmsg can start a new fetch.
			notificationtask = null;
		}
	}
}
