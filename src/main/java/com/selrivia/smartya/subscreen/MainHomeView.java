/*
 * Builds the home page: getView inflates the main_home layout once, wires the service tiles to
 * their screens, and puts a pager into the weather area that mixes two weather pages with
 * advertisement pages. Weather and recommended news load through async tasks that fill shared
 * lists on SmartyaApp or on this view, then redraw on the UI thread. A Handler posts itself every
 * 100 ms to rotate the pager and also removes the important-notice banner. updateAdvertise
 * rebuilds the pager when the ad list changes, and updateView refreshes the badge, the weather and
 * the notice.
 */
package com.selrivia.smartya.subscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.SplashAsynctask;
import com.selrivia.smartya.adapter.AdPagerAdapter;
import com.selrivia.smartya.config.NewsSaveUtil;
import com.selrivia.smartya.content.Advertisement;
import com.selrivia.smartya.content.CurWeather;
import com.selrivia.smartya.content.Forecast;
import com.selrivia.smartya.content.News;
import com.selrivia.smartya.content.PushInfo;
import com.selrivia.smartya.content.WeatherForm;
import com.selrivia.smartya.mainscreen.AdCentreActivity;
import com.selrivia.smartya.mainscreen.CashBalanceActivity;
import com.selrivia.smartya.mainscreen.GuangdPayElectro;
import com.selrivia.smartya.mainscreen.GuangdPayGas;
import com.selrivia.smartya.mainscreen.GuangdPayHome;
import com.selrivia.smartya.mainscreen.GuangdPayWater;
import com.selrivia.smartya.mainscreen.LocationChooseActivity;
import com.selrivia.smartya.mainscreen.LotteryActivity;
import com.selrivia.smartya.mainscreen.MainActivity;
import com.selrivia.smartya.mainscreen.NoticeDetailActivity;
import com.selrivia.smartya.mainscreen.NotificationCenterActivity;
import com.selrivia.smartya.mainscreen.TheatreHome;
import com.selrivia.smartya.mainscreen.WeatherActivity;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.util.Lunar;
import com.selrivia.smartya.util.PicAccessImp;
import com.selrivia.smartya.util.Utility;
import com.selrivia.smartya.util.XUtils;
import com.selrivia.smartya.view.MyAlertDialog;
import com.selrivia.xface.lib.BusTicketActivity;
import com.selrivia.xface.lib.TelephoneChargeActivity;
import com.polyvi.xface.lib.XFaceLibLauncher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Uses the context field inherited from MView. getView must run before updateView or
 * updateAdvertise, because both reach views that are only looked up during init.
 */
public class MainHomeView extends MView {

	/**
	 * Root of the inflated layout. It stays null until the first getView call.
	 */
	private View v;

	/* 广告轮播页 */
	private ViewPager mViewPager = null;
	/* 图片下载 */
	private PicAccessImp picImp = new PicAccessImp();
	/* weahter */
	private GetWeatherTask getWeatherTask;

	/**
	 * Replaced with an empty list in GetRecommendNewsTask.onPreExecute, filled by
	 * NetWorking.getRecommends on the background thread, then read in onPostExecute.
	 */
	private List<News> newsList;

	/* 新动态，天气报，抽奖报 */
	private LinearLayout mainPageScrollLayout;
	private RelativeLayout weatherLayout;
	/* 通知中心新消息标记 */
	private ImageView notificatationCenterNewInfo;
	/* 信号灯 */
	private ImageView[] imgSigns;

	/* 抽奖报中关闭 */
	private ImageView lottery_close;

	private TextView weatherLocation;

	/**
	 * Ad data behind the pager. It stays null until the first updateAdvertise call. Pager index i
	 * (1..size) shows entry i-1.
	 */
	private ArrayList<Advertisement> mAdvertisement;

	/* 水 */
	private View waterLayout;
	/* 电 */
	private View powerLayout;
	/* 燃气 */
	private View gasLayout;
	/* 互联网缴费 */
	private View tvLayout;
	/* 汽车票 */
	private View westTicketLayout;
	/* 电影票 */
	private View movieTicketsLayout;
	/* NFC支付 */
	private View nfcView;
	/* 话费充值 */
	private View callRechargeLayout;
	/* 通知中心 */
	private View notificatationCenter;
	private View weatherChangeView;

	private AdPagerAdapter adAdapter;

	/* 重要信息 */
	private View importantNoticeView;

	/**
	 * Copied from the personal info once in init and not refreshed afterwards.
	 */
	private String e_id;
	private String u_id;

	/* 信号灯 */
	private LinearLayout mSignsContainer;

	private RelativeLayout weatherLayoutItem;
	private RelativeLayout weatherLayoutItem_;

	/* 抽奖活动报table */
	private View lottery_report;

	/**
	 * The what value for the self-reposting rotation tick. Handler case 1 is the notice removal.
	 */
	private static final int AUTO_PLAY_AD = 3003;

	/**
	 * Request code passed to startActivityForResult when a lottery ad is clicked.
	 */
	private static final int LOTTERY_ACTIVITY = 3002;

	/**
	 * Set once a notice banner has been added, so later updateView calls do not stack another one.
	 */
	private Boolean hasShowImportant = false;

	/**
	 * Keeps news refreshes from overlapping. It is set when a GetRecommendNewsTask starts and
	 * cleared in its onPostExecute.
	 */
	private Boolean NewRefresh = false;
	/* 新闻刷新 */
	private ImageView new_refresh;

	/**
	 * Written by touchL. While it is true, each tick resets the rotation countdown.
	 */
	private boolean isTouch = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so both
	 * cases touch views on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (importantNoticeView != null) {
					weatherLayout.removeView(importantNoticeView);
				}
				break;
			// Each tick is 100 ms apart. Starting from count 0, it takes 35 increments before the
			// 36th tick advances, so a page shows for about 3.6 s. Touching keeps resetting count,
			// which holds the current page.
			case AUTO_PLAY_AD:
				if (ctrlAdAutoPlay_) {
					if (isTouch) {
						count = 0;
					}
					if (count == 35) {
						if (adAdapter.getCount() > 1) {
							// Wraps to page 1, not 0. For example, with getCount() 5 and current
							// index 4, the next index 5 is out of range, so the pager jumps to 1.
							int index = adAdapter.getIndex() + 1;
							if (index >= adAdapter.getCount()) {
								index = 1;
							}
							mViewPager.setCurrentItem(index);
							count = 0;
						} else {
							// With one page or none there is nothing to rotate, so the loop stops
							// and no further message is posted; startAutoPlayAD may start it again.
							stopAutoPlayAD();
						}
					} else {
						count++;
					}
					// Reposts only while ctrlAdAutoPlay_ is true. After stopAutoPlayAD, the
					// pending tick finds the flag false and the loop ends.
					handler.sendEmptyMessageDelayed(AUTO_PLAY_AD, 100);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/* 绑定主界面上所有的点击事件监听器 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if (v == waterLayout) {
				Context vcontext = v.getContext();
				Intent intent = new Intent(vcontext, GuangdPayWater.class);
				vcontext.startActivity(intent);
			}
			if (v == powerLayout) {
				Context vcontext = v.getContext();
				Intent intent = new Intent(vcontext, GuangdPayElectro.class);
				vcontext.startActivity(intent);
			} else if (v == gasLayout) {
				Context vcontext = v.getContext();
				Intent intent = new Intent(vcontext, GuangdPayGas.class);
				vcontext.startActivity(intent);
			} else if (v == tvLayout) {
				Context vcontext = v.getContext();
				Intent intent = new Intent(vcontext, GuangdPayHome.class);
				vcontext.startActivity(intent);
			} else if (v == movieTicketsLayout) {
				Context vcontext = v.getContext();
				Intent intent = new Intent(vcontext, TheatreHome.class);
				vcontext.startActivity(intent);
			} else if (v == westTicketLayout) {
				// The bus ticket screen is launched through XFaceLibLauncher with a parameter
				// string from getParameter. It starts only when the view's context is an Activity;
				// otherwise the click does nothing.
				String parameter = getParameter("busTicket");
				Context vcontext = v.getContext();
				if (vcontext instanceof Activity) {
					Activity activity = (Activity) vcontext;
					XFaceLibLauncher.startXface(activity, BusTicketActivity.class, parameter, true);
				}
			} else if (v == nfcView) {
				// Checks only whether the device has an NFC adapter, not whether it is switched
				// on. Without one, a toast is shown instead.
				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
				if (nfcAdapter != null) {
					try {
						Context vcontext = v.getContext();
						Intent intent = new Intent(vcontext, CashBalanceActivity.class);
						vcontext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "此手机没有NFC功能!", Toast.LENGTH_LONG).show();
				}
			} else if (v == notificatationCenter) {
				context.startActivity(new Intent(context, NotificationCenterActivity.class));
				// The badge is reset to the plain icon at once, without waiting for the new-info
				// check.
				notificatationCenterNewInfo.setBackgroundResource(R.drawable.title_email);
			} else if (v == callRechargeLayout) {
				String parameter = getParameter("telephoneCharge");
				Context vcontext = v.getContext();
				if (vcontext instanceof Activity) {
					Activity activity = (Activity) vcontext;
					XFaceLibLauncher.startXface(activity, TelephoneChargeActivity.class, parameter, true);
				}
			}

			else if (v == weatherLayoutItem) {
				context.startActivity(new Intent(context, WeatherActivity.class));
			} else if (v == weatherChangeView) {
				Intent locationIntent = new Intent(context, LocationChooseActivity.class);
				context.startActivity(locationIntent);
			} else if (v == lottery_report) {
				if (context instanceof Activity) {
				}
			} else if (v == lottery_close) {
				// Closing the lottery report clears lotteryType. A later updateAdvertise(null)
				// then removes the lottery pager entry.
				lottery_report.setVisibility(View.GONE);
				weatherLayout.setVisibility(View.VISIBLE);
				SmartyaApp.getInstance().getPersonalinfo().lotteryType = "";
			} else if (v == new_refresh) {
				// While a refresh is running, further taps on the refresh icon are ignored.
				if (NewRefresh == false) {
					new GetRecommendNewsTask().execute(new String[] { SmartyaApp.getInstance().getPersonalinfo().getUId(),
							SmartyaApp.getInstance().getPersonalinfo().getSId() });
					NewRefresh = true;
				}
			}
		}

	};

	/**
	 * Maps pager positions to ads. Pager index i shows ad i-1 in list view i+1. When i equals the
	 * ad count, view 0 gets the same image as well.
	 */
	private AdPagerAdapter.OnPageItemSelectedListener selectL = new AdPagerAdapter.OnPageItemSelectedListener() {

		private void setBg(ImageView img, ImageView item0, int id) {
			img.setImageResource(id);
			if (item0 != null) {
				item0.setImageResource(id);
			}
		}

		private void setBg(ImageView img, ImageView item0, Bitmap b) {
			img.setImageBitmap(b);
			if (item0 != null) {
				item0.setImageBitmap(b);
			}
		}

		@Override
		public void onPageItemSelected(int index) {
			// Index 0, -1 and anything past the ad count are not ad pages, so no image is loaded
			// for them.
			if (index > 0 && index <= mAdvertisement.size()) {
				ImageView img = (ImageView) adAdapter.getmListViews().get(index + 1);
				ImageView img_ = null;
				if (index == mAdvertisement.size()) {
					img_ = (ImageView) adAdapter.getmListViews().get(0);
				}

				int id = mAdvertisement.get(index - 1).getImageID();
				String url = mAdvertisement.get(index - 1).getImageUrl();
				// Image precedence is a local resource id first, then a downloaded URL, then the
				// def_ad placeholder.
				if (id > 0) {
					setBg(img, img_, id);
				} else if (!TextUtils.isEmpty(url)) {
					// The load runs asynchronously. The callback looks the views up again from the
					// returned position, which equals index.
					picImp.loadPic(url, index, new PicAccessImp.PicAccessListener() {
						@Override
						public void onAccessSuccess(Bitmap bitmap, String url, int position) {
							ImageView img = (ImageView) adAdapter.getmListViews().get(position + 1);
							ImageView img_ = null;
							if (position == mAdvertisement.size()) {
								img_ = (ImageView) adAdapter.getmListViews().get(0);
							}
							setBg(img, img_, bitmap);
						}

						@Override
						public void onAccessFailure(String url, int position, int errorCode) {
						}
					});
				} else {
					setBg(img, img_, R.drawable.def_ad);
				}
			}

			// Normalises the index for the dots. With 3 ads, -1 becomes 3 and 4 becomes 0 before
			// refreshSignFocus.
			if (index == -1) {
				index = mAdvertisement.size();
			} else if (index > mAdvertisement.size()) {
				index = 0;
			}
			refreshSignFocus(index);

		}

		@Override
		public void onPageItemClick(int index) {
			// Ads built from a resource id (the lottery entries) open LotteryActivity for a
			// result, which needs the context to be an Activity. URL ads open AdCentreActivity
			// with url and title. Ads with neither do nothing.
			if (mAdvertisement.get(index).getImageID() > 0) {
				Activity activity = (Activity) context;
				activity.startActivityForResult(new Intent(context, LotteryActivity.class), LOTTERY_ACTIVITY);
			} else if (!TextUtils.isEmpty(mAdvertisement.get(index).getContentUrl())) {
				Intent i = new Intent(context, AdCentreActivity.class);
				Bundle b = new Bundle();
				b.putString("url", mAdvertisement.get(index).getContentUrl());
				b.putString("title", mAdvertisement.get(index).getTitle());
				i.putExtras(b);
				context.startActivity(i);
			}
		}

	};
	/**
	 * Keeps startAutoPlayAD from launching a second tick loop while one is already running.
	 */
	private boolean isStartedPlayAd = false;

	public MainHomeView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		// Inflation and init happen only once. Later calls return the same view.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.main_home, null);
			init();
		}
		return v;
	}

	/* 刷新view, 如通知啊，天气等 */
	@Override
	public void updateView() {
		// Refreshes the badge, restarts the weather fetch, and shows a notice only if none has
		// been shown yet.
		setNewInfoSig();
		updateWeather();
		if (!hasShowImportant)
			setImportantInfo();
	}

	/**
	 * Keeps at most one resource-image entry, always at the head, and reports whether the list
	 * changed. Passing the id already present returns false. Passing a new id replaces the first
	 * resource entry and returns true. With resid -1, an existing resource entry is removed
	 * (true); if none exists, the result is false.
	 */
	private boolean updateAdvertiseItem(int resid) {
		boolean changed = true;
		Advertisement one = null;
		for (int i = 0; i < mAdvertisement.size(); i++) {
			one = mAdvertisement.get(i);
			if (one.getImageID() > 0) {
				if (resid < 1) {
					mAdvertisement.remove(i);
					return changed;
				} else if (resid == one.getImageID()) {
					return false;
				} else {
					mAdvertisement.remove(i);
					break;
				}
			}
		}
		if (resid > 0) {
			Advertisement l = new Advertisement();
			l.setImageID(resid);
			l.setContentUrl("");
			l.setImageUrl("");
			mAdvertisement.add(0, l);
		} else {
			changed = false;
		}
		return changed;
	}

	/**
	 * A null argument re-syncs the lottery entry from lotteryType. An empty list is ignored. A
	 * non-empty list is appended, not swapped in. The pager is rebuilt only when something
	 * changed.
	 */
	public void updateAdvertise(ArrayList<Advertisement> advertisement) {
		if (mAdvertisement == null) {
			mAdvertisement = new ArrayList<Advertisement>();
		}
		setNewInfoSig();
		if (advertisement == null) {
			String lotterytype = SmartyaApp.getInstance().getPersonalinfo().lotteryType;
			// lotteryType must not be null here. "1001" selects lottery2, "1000" selects lottery1,
			// and any other code removes the lottery entry.
			if (!lotterytype.isEmpty()) {
				if (lotterytype.equals("1001")) {
					if (!updateAdvertiseItem(R.drawable.lottery2)) {
						return;
					}
				} else if (lotterytype.equals("1000")) {
					if (!updateAdvertiseItem(R.drawable.lottery1)) {
						return;
					}
				} else {
					if (!updateAdvertiseItem(-1)) {
						return;
					}
				}
			} else {
				if (!updateAdvertiseItem(-1)) {
					return;
				}
			}

		} else if (advertisement.size() < 1) {
			return;
		} else {
			mAdvertisement.addAll(advertisement);
		}
		// Rebuilds the weather pages, the pager, the adapter and the dots from the current
		// mAdvertisement.
		initViewPager(selectL);
	}

	/* 初始化消息，天气，ad等 */
	private void init() {
		// Views are looked up before setNewInfoSig, which needs the badge image.
		initView();
		setNewInfoSig();
		e_id = SmartyaApp.getInstance().getPersonalinfo().getEId();
		u_id = SmartyaApp.getInstance().getPersonalinfo().getUId();
	}

	/* 初始化view，如通知啊，推荐等 */
	private void initView() {

		mainPageScrollLayout = (LinearLayout) v.findViewById(R.id.main_home_scroll_layout);
		notificatationCenter = v.findViewById(R.id.main_home_notification_layout);
		mSignsContainer = (LinearLayout) v.findViewById(R.id.sign_container);
		waterLayout = v.findViewById(R.id.main_home_layout1);
		powerLayout = v.findViewById(R.id.main_home_layout2);
		gasLayout = v.findViewById(R.id.main_home_layout3);
		tvLayout = v.findViewById(R.id.main_home_layout4);
		westTicketLayout = v.findViewById(R.id.main_home_layout5);
		movieTicketsLayout = v.findViewById(R.id.main_home_layout6);
		nfcView = v.findViewById(R.id.main_home_layout8);
		notificatationCenterNewInfo = (ImageView) v.findViewById(R.id.main_home_notification_img);
		callRechargeLayout = v.findViewById(R.id.main_home_layout7);

		// weatherLayout must be found before initViewPager, which adds the pager into it.
		weatherLayout = (RelativeLayout) v.findViewById(R.id.main_home_weather_report);
		initViewPager(selectL);
		lottery_report = v.findViewById(R.id.main_home_lottery_report);
		lottery_close = (ImageView) v.findViewById(R.id.lottery_info_close_img);
		new_refresh = (ImageView) v.findViewById(R.id.new_refresh);

		notificatationCenter.setOnClickListener(mOnClickListener);
		waterLayout.setOnClickListener(mOnClickListener);
		powerLayout.setOnClickListener(mOnClickListener);
		movieTicketsLayout.setOnClickListener(mOnClickListener);
		westTicketLayout.setOnClickListener(mOnClickListener);
		callRechargeLayout.setOnClickListener(mOnClickListener);
		gasLayout.setOnClickListener(mOnClickListener);
		nfcView.setOnClickListener(mOnClickListener);
		tvLayout.setOnClickListener(mOnClickListener);
		lottery_report.setOnClickListener(mOnClickListener);
		lottery_close.setOnClickListener(mOnClickListener);
		new_refresh.setOnClickListener(mOnClickListener);
		// Runs after initViewPager because it fills the weather pages created there.
		initWeather();
		initNews();
	}

	private void setNewInfoSig() {

		// Picks the badge icon from SmartyaApp.hasNewInfo.
		if (notificationCenterHasNewInfo())
			notificatationCenterNewInfo.setBackgroundResource(R.drawable.title_email_new);
		else
			notificatationCenterNewInfo.setBackgroundResource(R.drawable.title_email);
	}

	/**
	 * If reading the new-info state throws a JSONException, it is reported as new info, so the
	 * badge shows the new-mail icon.
	 */
	private boolean notificationCenterHasNewInfo() {
		boolean hasNewInfo;
		try {
			hasNewInfo = SmartyaApp.getInstance().hasNewInfo();
		} catch (JSONException e) {
			e.printStackTrace();
			hasNewInfo = true;
		}
		return hasNewInfo;
	}

	private void setImportantInfo() {
		setImportantNoticeView(getImportantInfo());
	}

	private PushInfo getImportantInfo() {
		return SmartyaApp.getInstance().getLastNewImportant();
	}

	/**
	 * A null notice leaves hasShowImportant false, so the next updateView tries again.
	 */
	private void setImportantNoticeView(final PushInfo p) {
		if (p != null) {
			hasShowImportant = true;
			importantNoticeView = createImportantNoticeView(p);
			// addView without an index puts the banner last, above the pager that initViewPager
			// inserted at index 0.
			weatherLayout.addView(importantNoticeView);
		}
	}

	private View createImportantNoticeView(final PushInfo p) {

		View v = LayoutInflater.from(context).inflate(R.layout.important_info, null, false);

		((TextView) v.findViewById(R.id.important_info_content_title)).setText(p.getTitle());
		((TextView) v.findViewById(R.id.important_info_content_data)).setText(p.getContent());

		// Clicking marks the notice read and opens its detail with notice_id and TargetClass. The
		// cast requires the context to be a MainActivity.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				p.setRead(true);
				Intent intent = new Intent(context, NoticeDetailActivity.class);
				intent.putExtra("notice_id", p.getNid());
				intent.putExtra("TargetClass", ((MainActivity) context).getClass());
				context.startActivity(intent);
				removeImportantNoticeView();
			}
		});

		v.findViewById(R.id.important_info_close_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeImportantNoticeView();
			}
		});

		return v;
	}

	/**
	 * Removal is posted to the handler instead of done inline, so the banner is detached after the
	 * current click handling returns.
	 */
	private void removeImportantNoticeView() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * Returns the package info with no flags, or null when the package is not installed.
	 */
	private PackageInfo isPkgInstalled(String pkgName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		return packageInfo;
	}

	/**
	 * The install button hands a file URI built from SplashAsynctask.getApkPath, with the
	 * package-archive MIME type, to ACTION_VIEW.
	 */
	private void installApkDialog(String messge) {
		final MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setTitle(messge);
		dialog.setEnableMessageView(false);
		dialog.setPositiveButton("安装", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + SplashAsynctask.getApkPath()),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Cached news is shown first. Then a fetch starts, and NewRefresh blocks the refresh icon
	 * until it finishes.
	 */
	private void initNews() {
		addLocalSavedNewsView(getLocalSavedNews());
		new GetRecommendNewsTask().execute(new String[] { SmartyaApp.getInstance().getPersonalinfo().getUId(),
				SmartyaApp.getInstance().getPersonalinfo().getSId() });
		NewRefresh = true;
	}

	private List<News> getLocalSavedNews() {
		return NewsSaveUtil.getLocalNews();
	}

	private void saveNewsAtLocal(List<News> newsList) {
		NewsSaveUtil.saveNews(newsList);
	}

	/**
	 * Cached items use NewsItem.getLocalNewsView. Network items go through getNewsView.
	 */
	private void addLocalSavedNewsView(List<News> newsList) {
		if (newsList != null) {
			for (News n : newsList) {
				mainPageScrollLayout.addView(new NewsItem(context).getLocalNewsView(n));

			}
		}

	}

	private void addNewsView(final List<News> newsList) {
		if (newsList != null) {
			for (News n : newsList) {
				mainPageScrollLayout.addView(new NewsItem(context).getNewsView(n, false));
			}
		}
	}

	/**
	 * savePic is passed through to NewsItem.getNewsView. The 200 path of GetRecommendNewsTask
	 * passes true.
	 */
	private void addNewsView(final List<News> newsList, boolean savePic) {
		if (newsList != null) {
			for (News n : newsList) {
				mainPageScrollLayout.addView(new NewsItem(context).getNewsView(n, savePic));
			}
		}
	}

	/**
	 * The placeholder is 50 px high, with margins given in raw pixels rather than dp.
	 */
	private View createTextView(String s) {
		TextView v = new TextView(context);
		v.setText(s);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);
		layoutParams.leftMargin = 8;
		layoutParams.rightMargin = 8;
		layoutParams.topMargin = 20;
		layoutParams.bottomMargin = 20;
		layoutParams.gravity = Gravity.CENTER;
		v.setGravity(Gravity.CENTER);
		v.setTextSize(15f);
		v.setTextColor(Color.rgb(0, 0, 0));
		v.setLayoutParams(layoutParams);
		return v;
	}

	/* 异步获取天气情况 */
	private class GetWeatherTask extends MAsyncTask<String, Void, Integer> {

		/* 异步任务执行前 调用 */
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Writes SmartyaApp's shared weather state on the background thread. It stores the
		 * location number, creates mCurweather if absent, and clears the forecast and index lists
		 * so NetWorking.getweather can refill them.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			SmartyaApp.getInstance().weatherLocationNum = params[0];
			if (SmartyaApp.getInstance().mCurweather == null) {
				SmartyaApp.getInstance().mCurweather = new CurWeather();
			}
			SmartyaApp.getInstance().mForecasts.clear();
			SmartyaApp.getInstance().mWeatherindexs.clear();

			return NetWorking.getweather(params[0], SmartyaApp.getInstance().mCurweather,
					SmartyaApp.getInstance().mForecasts, SmartyaApp.getInstance().mWeatherindexs);
		}

		/* 异步任务执行后调用 */
		@Override
		protected void onPostExecute(Integer result) {
			// A result of 0 skips everything, including super.onPostExecute. Otherwise the base
			// class runs first, and its postExecuteFinished flag, together with cancellation,
			// decides whether the views are touched. Only 200 redraws both weather pages.
			if (result != 0) {
				super.onPostExecute(result);
				if (!postExecuteFinished && !isCancelled()) {
					switch (result) {
					case 200:
						setWeatherView(weatherLayoutItem);
						setWeatherView(weatherLayoutItem_);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/* 异步获取推荐的新闻 */
	private class GetRecommendNewsTask extends MAsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch. It starts a fresh list and inserts the
			// placeholder at position 0.
			newsList = new ArrayList<News>();
			View v = createTextView("刷新中...");
			mainPageScrollLayout.addView(v, 0);
		}

		@Override
		protected Integer doInBackground(String... params) {
			return NetWorking.getRecommends(newsList, params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			NewRefresh = false;
			// Every path except 200 removes only the placeholder at index 0, keeping the existing
			// items.
			if (result == 0) {
				mainPageScrollLayout.removeViewAt(0);
			} else {
				super.onPostExecute(result);
				if (!postExecuteFinished && !isCancelled()) {
					switch (result) {
					case 200:
						// On success, removeAllViews clears the placeholder and the old items
						// together. The new items are added and also saved locally for the next
						// startup.
						mainPageScrollLayout.removeAllViews();
						addNewsView(newsList, true);
						saveNewsAtLocal(newsList);
						break;
					default:
						mainPageScrollLayout.removeViewAt(0);
						break;
					}
				} else {
					mainPageScrollLayout.removeViewAt(0);
				}

			}

		}
	}

	/**
	 * Paints only when there is at least one forecast and mCurweather exists. The first forecast
	 * is used, with night values whenever dayid is -1.
	 */
	private void setWeatherView(View contain) {
		setWeatherLocationTimeView(contain);

		ImageView weathericon = (ImageView) contain.findViewById(R.id.weather_icon);

		List<Forecast> forecasts = SmartyaApp.getInstance().mForecasts;
		if (forecasts.size() != 0) {
			Forecast inf = forecasts.get(0);
			CurWeather cur = SmartyaApp.getInstance().mCurweather;
			if (cur != null) {
				// Weather icons are consecutive drawable ids, offset by the weather code
				int resid;
				if (inf.dayid == -1) {
					resid = 2130837675 + inf.nightid;
					if (inf.nightid == 53) {
						resid = resid - 21;
					}
				} else {
					resid = 2130837866 + inf.dayid;
					if (inf.dayid == 53) {
						resid = resid - 21;
					}
				}
				weathericon.setBackgroundResource(resid);

				TextView weather_temp = (TextView) contain.findViewById(R.id.main_home_weather_temp);
				String temp;
				// An empty daytemp shows only the night value, for example "--/12°". Otherwise
				// both appear, as in "25°/12°".
				if (inf.daytemp.isEmpty()) {
					temp = "--/" + inf.nighttemp + "\u00b0";
				} else {
					temp = inf.daytemp + "\u00b0/" + inf.nighttemp + "\u00b0";
				}
				weather_temp.setText(temp);

				TextView weather_wind = (TextView) contain.findViewById(R.id.main_home_weather_wind);
				String wind;
				if (inf.dayid == -1) {
					// The wind text pairs the weather name with WeatherForm.WindLevel[cur.wind],
					// so cur.wind must be a valid index into that array.
					wind = WeatherForm.getName(inf.nightid) + " " + WeatherForm.WindLevel[cur.wind];
				} else {
					wind = WeatherForm.getName(inf.dayid) + " " + WeatherForm.WindLevel[cur.wind];
				}
				weather_wind.setText(wind);

			}

		}

	}

	/* 设置位置，时间 */
	private void setWeatherLocationTimeView(View contain) {
		// selectedLocationIndex also selects the location number in initWeather, so arrayLocation
		// and arrayLocationNum must line up.
		weatherLocation = (TextView) contain.findViewById(R.id.weather_location);
		weatherLocation.setText(SmartyaApp.getInstance().arrayLocation[SmartyaApp.getInstance().selectedLocationIndex]);

		// 当前时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
		// The date, the weekday and the lunar date are all computed in a fixed UTC+8 zone,
		// whatever zone the device uses.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String monthDay = dateFormat.format(new Date());
		TextView weather_date = (TextView) contain.findViewById(R.id.main_home_weather_date);
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String dateText = "星期" + XUtils.getWeek(c) + " " + monthDay;
		weather_date.setText(dateText);

		Lunar lunar = new Lunar(c);
		String lunarStr = "农历" + lunar.toString();
		TextView weather_lunar = (TextView) contain.findViewById(R.id.main_home_weather_lunar);
		weather_lunar.setText(lunarStr);
	}

	/**
	 * The location and date are filled in at once, so the pages show them before the network
	 * returns. Any running weather task is cancelled before a new one starts.
	 */
	private void initWeather() {
		setWeatherLocationTimeView(weatherLayoutItem);
		setWeatherLocationTimeView(weatherLayoutItem_);

		if (getWeatherTask != null) {
			getWeatherTask.cancel(true);
			getWeatherTask = null;
		}
		getWeatherTask = new GetWeatherTask();
		getWeatherTask.execute(new String[] { SmartyaApp.getInstance().arrayLocationNum[SmartyaApp.getInstance().selectedLocationIndex] });
	}

	/**
	 * A weather update is a full restart through initWeather.
	 */
	private void updateWeather() {
		initWeather();
	}

	/**
	 * Each call creates two fresh weather pages and replaces the pager. Only weatherLayoutItem
	 * gets the click listeners.
	 */
	private void initViewPager(AdPagerAdapter.OnPageItemSelectedListener selectL) {
		LayoutInflater inflater = LayoutInflater.from(context);

		weatherLayoutItem = (RelativeLayout) inflater.inflate(R.layout.weather_item, null);
		weatherLayoutItem_ = (RelativeLayout) inflater.inflate(R.layout.weather_item, null);
		weatherChangeView = weatherLayoutItem.findViewById(R.id.weather_location_change_layout);

		weatherLayoutItem.setOnClickListener(mOnClickListener);
		weatherChangeView.setOnClickListener(mOnClickListener);

		// Once ads exist, this is a rebuild, so the new pages are painted at once from the shared
		// weather state that an earlier GetWeatherTask stored.
		if (mAdvertisement != null) {
			setWeatherView(weatherLayoutItem);
			setWeatherView(weatherLayoutItem_);
		}

		if(mViewPager != null)
			weatherLayout.removeView(mViewPager);
		
		mViewPager = (ViewPager) inflater.inflate(R.layout.viewpager, null);
		// Inserted at index 0 so that views added later, such as the notice banner, stay above it.
		weatherLayout.addView(mViewPager, 0);

		adAdapter = new AdPagerAdapter(context, weatherLayoutItem, weatherLayoutItem_, mAdvertisement, selectL,touchL);
		adAdapter.setmPager(mViewPager);
		mViewPager.setAdapter(adAdapter);

		// With getCount() 5, there are 3 dots. The pager starts on page 1 without animation, and
		// rotation is started.
		if (adAdapter.getmListViews().size() > 1) {
			initDotSign(adAdapter.getCount() - 2);
			mViewPager.setCurrentItem(1, false);
			startAutoPlayAD();
		} else {
			initDotSign(1);
		}

	}

	/**
	 * A count below 2 leaves the dots hidden and imgSigns null. Dots are created from the last
	 * index down, each added at position 0, so the final order matches indices 0..num-1. Each dot
	 * gets 6 dp of padding on both sides.
	 */
	protected void initDotSign(int num) {

		mSignsContainer.removeAllViews();
		mSignsContainer.setVisibility(View.GONE);
		if (num < 2) {
			imgSigns = null;
			return;
		} else {
			imgSigns = new ImageView[num];
		}

		for (int i = imgSigns.length - 1; i >= 0; i--) {
			imgSigns[i] = new ImageView(context);
			imgSigns[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			imgSigns[i].setPadding(Utility.dp2px(context, 6), 0, Utility.dp2px(context, 6), 0);
			imgSigns[i].setImageResource(R.drawable.sign_point);
			mSignsContainer.addView(imgSigns[i], 0);
		}
		mSignsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * The focused index gets sign_point and every other dot gets sign_point_focus.
	 */
	private void refreshSignFocus(int focus) {
		if (adAdapter.getCount() >= 2) {
			for (int i = 0; i < imgSigns.length; i++) {
				if (focus == i) {
					imgSigns[i].setImageResource(R.drawable.sign_point);
				} else {
					imgSigns[i].setImageResource(R.drawable.sign_point_focus);
				}
			}
		}
	}

	/**
	 * ctrlAdAutoPlay_ keeps the tick loop alive. count is the number of ticks since the last page
	 * change or touch.
	 */
	private boolean ctrlAdAutoPlay_ = false;
	private int count = 0;

	/**
	 * Returns false so the pager still receives the touch for swiping. DOWN and MOVE pause
	 * rotation; UP and every other action resume it.
	 */
	private View.OnTouchListener touchL = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                	isTouch = true;
                	break;
                case MotionEvent.ACTION_UP:
                	isTouch = false;
                    break;
                default:
                	isTouch = false;
                    break;
            }
			return false;
		}
	};
	
	/**
	 * Only the flags are cleared. The pending tick sees ctrlAdAutoPlay_ false and does not repost.
	 */
	public void stopAutoPlayAD() {
		ctrlAdAutoPlay_ = false;
		isStartedPlayAd = false;
	}

	/**
	 * Starts only when no loop is running, an adapter exists and there are at least 2 pages. count
	 * is reset so the first advance waits the full interval.
	 */
	public void startAutoPlayAD() {
		if (!isStartedPlayAd && adAdapter != null) {
			if (adAdapter.getCount() >= 2) {
				ctrlAdAutoPlay_ = true;
				count = 0;
				handler.sendEmptyMessageDelayed(AUTO_PLAY_AD, 100);
				isStartedPlayAd = true;
			}
		}
	}
}
