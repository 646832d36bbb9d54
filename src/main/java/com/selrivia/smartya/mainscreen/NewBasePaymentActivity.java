/*
 * Shows a utility-payment home screen: it loads the user's bound accounts for one utility type,
 * pages through them, and starts account editing or payment. A subclass sets the type with
 * setCurActType and fills page content through initView and refreshDataChanged; each onResume then
 * calls onClickInitImg, which starts a getDataTask when the account list is empty. The task
 * fetches accounts for the type on a background thread with a bounded retry, then reports through
 * onAccessDataListener, and the callbacks rebuild the ViewPager with resetByUserData. Page changes
 * cross-fade between two copies of the same layout, imitateAnim1 and imitateAnim2, so new content
 * is drawn on the hidden copy before it appears. Results from the edit and payment screens update
 * mUserData in place, and a per-account payment timestamp in shared storage blocks a repeat
 * payment until a refresh is done.
 */
package com.selrivia.smartya.mainscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.adapter.MyPagerAdapter;
import com.selrivia.smartya.content.BasePayUser;
import com.selrivia.smartya.content.TVUser;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.util.SharedUtil;
import com.selrivia.smartya.util.Utility;
import com.selrivia.smartya.view.MyAlertDialog;
import com.selrivia.smartya.view.MyScrollView;
import com.selrivia.smartya.view.PullToRefreshView;
import com.selrivia.smartya.view.XPullToRefreshView;
import com.selrivia.xface.lib.ConfirmOrderActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class NewBasePaymentActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Utility type codes kept in curActivityType; they choose the network call in getDataTask, the
	 * placeholder image in showInit, and form part of the payment-status key.
	 */
	public static final int WATER = 1;
	public static final int ELECTRO = 2;
	public static final int TVUSER = 3;
	public static final int GAS = 4;

	public static final int REQCODE_PAYACCOUNT_EDIT = 2;
	public static final int REQCODE_PAYACCOUNT_PAY = 3;
	/**
	 * At or above this many accounts, the add button shows a warning that loading may be slow.
	 */
	private final int MAX_BASE_USER = 5;
	/**
	 * Passed to getDataTask.init to say what started a load: the initial load shows a progress
	 * dialog, while a pull refresh ends the pull header instead.
	 */
	protected final static int TRIGGER_INIT_LOAD = 3;
	protected final static int TRIGGER_PULL_REFRESH_LOAD = 4;

	protected XPullToRefreshView mPullToRefreshView;
	protected LinearLayout mShowData;
	protected LinearLayout mShowInit;
	protected RelativeLayout mHeader;
	protected TextView mTevHeader;
	protected ImageView mBtnHeader;
	protected Button mBynPayment;
	protected ViewPager mViewPagerPayAccounts;
	protected LinearLayout vpagerContainer;
	protected MyPagerAdapter mPaAdapter;
	protected ImageView[] imgSigns;
	protected LinearLayout mSignsContainer;
	protected ImageView mBtnSlideLeft, mBtnSlideRight;
	private boolean isDeleteSuccess = false;// 标记表明是否删除成功，删除成功则不进入initnetData
	/**
	 * User number of the account last viewed or acted on, used by queryLastOperateUserIndex to go
	 * back to the same page after a reload; showInit clears it.
	 */
	private String curUserNum = "";
	protected LinearLayout imitateAnim1, imitateAnim2;
	private ImageView mInitImg;
	protected TextView mInitTev;
	protected String netErrorNoticeMsg = "";// 从strings.xml赋值
	protected String netErrorInitTevMsg = "请检查网络，尝试点击图标刷新！~";
	protected MyScrollView sv;
	/**
	 * Screen height left for content, in pixels, from init_view; the header height is subtracted
	 * later, once layout has run.
	 */
	protected int contentStdHeight;
	private Toast mToast;
	private Dialog pdialog = null;
	private Integer couponType = null;
	private String transName = null;

	protected ArrayList<BasePayUser> mUserData = new ArrayList<BasePayUser>();
	protected BasePayUser curPayUser = null;
	/**
	 * Stays -1 until a subclass calls setCurActType; onResume finishes the activity while it is
	 * still -1.
	 */
	private int curActivityType = -1;

	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();
	/**
	 * Blocks a second launch from nextActivity until onResume clears it, so a double tap opens
	 * only one screen.
	 */
	private boolean isReadyNext = false;
	private boolean isLoadingNetData = false;// isLoadingNetData = true表明处于加载网络数据过程
	protected Date curDate = null;// 当前服务器时间
	/**
	 * Attempts allowed per load; curRetryCount is an activity field that getDataTask.init resets
	 * to 0.
	 */
	private static int RETRY_COUNT = 2;
	private int curRetryCount = 0;
	/**
	 * Time the last non-cancelled load finished, compared in payment() with the stored payment
	 * time.
	 */
	private long lateRefreshTime = 0;// 最近一次加载数据完成的时间
	/**
	 * 1800000 ms is 30 minutes.
	 */
	private final long deadAccountDTime = 1800000;// 同一账号允许重复缴费时间间隔，单位毫秒
	private getDataTask mAsyncTask = null;
	protected JSONObject jobjAttachData = new JSONObject();// 服务器返回一些参数和数值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init_view must run after setContentView, because it looks up views in this layout, and
		// before init_logic, which attaches listeners to those views.
		setContentView(R.layout.guangd_payment_home);
		init_view();
		init_logic();
	}

	/**
	 * 初始化控件 为了保证页面控件id相同，所以要注意此处多布局的控件id要相同
	 */
	private void init_view() {
		netErrorNoticeMsg = getResources().getString(R.string.net_connect_fail);
		mHeader = (RelativeLayout) findViewById(R.id.gph_rl_header);
		mTevHeader = (TextView) findViewById(R.id.gph_tev_header);
		mBtnHeader = (ImageView) findViewById(R.id.gph_btn_header);
		vpagerContainer = (LinearLayout) findViewById(R.id.gph_viewpager_show_bill_container);
		mSignsContainer = (LinearLayout) findViewById(R.id.gph_gallery_sign);

		mPullToRefreshView = (XPullToRefreshView) findViewById(R.id.gph_host_container);
		// Only the pull header is used; the footer stays hidden, so the view never loads more when
		// pulled up.
		mPullToRefreshView.setLastUpdateTime();
		mPullToRefreshView.setHiddenPullFooter(true);// 先隐藏上移部分

		// The pull-to-refresh container is the data area, so showing or hiding mShowData also
		// shows or hides the pull view.
		mShowData = mPullToRefreshView;

		mShowInit = (LinearLayout) findViewById(R.id.gph_ll_show_init);
		mBynPayment = (Button) findViewById(R.id.gph_btn_payment);
		mBtnSlideLeft = (ImageView) findViewById(R.id.gpay_slide_left);
		mBtnSlideRight = (ImageView) findViewById(R.id.gpay_slide_right);
		mInitImg = (ImageView) findViewById(R.id.gph_img_init);
		mInitTev = (TextView) findViewById(R.id.gph_tev_init);
		imitateAnim1 = (LinearLayout) findViewById(R.id.gph_ll_anim1);
		imitateAnim2 = (LinearLayout) findViewById(R.id.gph_ll_anim2);
		imitateAnim1.setVisibility(View.VISIBLE);
		imitateAnim2.setVisibility(View.GONE);
		mShowInit.setVisibility(View.GONE);
		mShowData.setVisibility(View.GONE);
		mBynPayment.setVisibility(View.GONE);
		mBtnSlideLeft.setVisibility(View.GONE);
		mBtnSlideRight.setVisibility(View.GONE);

		sv = (MyScrollView) findViewById(R.id.scrollView_gd);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		// Example: a 1920 px screen, a 72 px status bar, a 200 px gallery and a 120 px header
		// leave 1920 - 72 - 200 - 120 = 1528 px.
		contentStdHeight = metric.heightPixels;// 需要减去状态栏高度
		contentStdHeight -= getStatusBarHeight(this);
		contentStdHeight -= getResources().getDimension(
				R.dimen.guangd_pay_gallery_height);
		// 尝试去掉标题栏高度
		mTevHeader.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself so the header height is subtracted only
						// once, on the first layout pass; later layouts would subtract it again.
						mTevHeader.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						contentStdHeight -= mTevHeader.getHeight();
					}
				});

	}

	/**
	 * Reads the platform's internal status_bar_height dimension id by reflection and turns it into
	 * pixels; any failure along the way is caught and the method returns 0.
	 */
	public int getStatusBarHeight(Context context) {
		// 获得状态栏高度
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, sbar = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			sbar = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sbar;
	}

	protected void setCurActType(int type) {
		curActivityType = type;
	}

	/**
	 * 设置动画View依靠的布局
	 * 
	 * @param layoutResourceId
	 *            用来设置该界面
	 */
	protected void setInsertViewById(int layoutResourceId) {
		// Two separate inflations give the two animation containers their own copies of the same
		// layout, so one can fade out while the other shows new content.
		View view = LayoutInflater.from(this).inflate(layoutResourceId, null);
		imitateAnim1.removeAllViews();
		imitateAnim1.addView(view);
		view = LayoutInflater.from(this).inflate(layoutResourceId, null);
		imitateAnim2.removeAllViews();
		imitateAnim2.addView(view);
	}

	/**
	 * 供子类使用布局，区分类型时设置对应的布局文件，可以重新赋值控件等操作也可在这里进行
	 * 
	 * @param llViewLayout
	 *            动画主要是依靠该控件，子类通过用该控件加载布局文件
	 * 
	 * 
	 */
	protected void initView(View llViewLayout) {

	}

	/**
	 * 供子类重载改变内容变化 不能在这个函数里面更换view,否则可能造成异常
	 * 
	 * @param index
	 *            改变为内容的索引，即刷新的是index代表的内容
	 */
	protected void refreshDataChanged(int index) {

	}

	/**
	 * 子类可在这里重新设置图片，文本等，也可重新设置控件
	 */
	protected void onClickInitImg() {
		// The base version only reloads, and init_netData does nothing while mUserData holds
		// accounts, so this reloads only when the list is empty.
		init_netData();
	}

	private void init_logic() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// 公共点击事件
		mInitImg.setOnClickListener(pubOncLisn);
		mBtnSlideLeft.setOnClickListener(pubOncLisn);
		mBtnSlideRight.setOnClickListener(pubOncLisn);
		mBtnHeader.setOnClickListener(pubOncLisn);
		mTevHeader.setOnClickListener(pubOncLisn);
		mBynPayment.setOnClickListener(pubOncLisn);
		// These two listeners match no case in pubOncLisn, so taps on the pager container and its
		// parent are taken and do nothing.
		vpagerContainer.setOnClickListener(pubOncLisn);// 置空
		((RelativeLayout) vpagerContainer.getParent())
				.setOnClickListener(pubOncLisn);// 置空
	}

	/**
	 * 区分操作箭头滚动图片
	 * 
	 * @param i
	 *            设置向左滚还是向右滚
	 */
	protected void slide(int i) {
		// Moves one page left or right from the adapter's current index; pubOncLisn only calls it
		// with -1 or 1.
		mViewPagerPayAccounts.setCurrentItem(mPaAdapter.getCurIndex() + i);
	}

	protected void init_netData() {
		// A load starts only when no accounts are held; payment and delete paths clear mUserData
		// on purpose to allow the next reload. If a load is already running, the progress dialog
		// is shown again instead of starting a second task.
		if (mUserData.size() == 0)
			if (isLoadingNetData) {
				showDialog("加载中...");
			} else {
				isLoadingNetData = true;
				mAsyncTask = new getDataTask();
				// The task fills mUserData itself, so on success the container is the same list;
				// the page restored is the one for curUserNum, or 0 when none matches.
				mAsyncTask.init(TRIGGER_INIT_LOAD, curActivityType, mUserData,
						new onAccessDataListener() {
							@SuppressWarnings("unchecked")
							@Override
							public void onSuccess(Object container) {
								resetByUserData((ArrayList<BasePayUser>) container,
										queryLastOperateUserIndex((ArrayList<BasePayUser>) container));
							}

							@Override
							public void onFailure(Object container, Integer errCode) {
								switch (errCode) {
								// Code 2 is treated as "no account bound": the list is kept and
								// the add hint is shown. Any other code clears the list and shows
								// the network error.
								case 2:
									mInitTev.setText("您未设置缴费账号，点击右上角“+”可添加账号");
									break;
								default:// 其他失败，比如超时失败等
									mUserData.clear();
									showToast(netErrorNoticeMsg);
									mInitTev.setText(netErrorInitTevMsg);
								}
								showInit(curActivityType);
							}
						});
				mAsyncTask.execute(new String[0]);
			}
	}

	/**
	 * Builds one dot per account only when there are two or more; a single account or none gets no
	 * dots and imgSigns becomes null.
	 */
	protected void initDotSign(int num) {
		mSignsContainer.removeAllViews();
		if (num >= 2) {
			imgSigns = new ImageView[num];
			// The loop runs from the last index down and inserts each dot at position 0, so the
			// views end up in index order.
			for (int i = imgSigns.length; i-- > 0;) {
				LinearLayout.LayoutParams lpWW = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				imgSigns[i] = new ImageView(NewBasePaymentActivity.this);
				imgSigns[i].setLayoutParams(lpWW);
				imgSigns[i].setPadding(Utility.dp2px(this, 6), 0,
						Utility.dp2px(this, 6), 0);
				imgSigns[i].setImageResource(R.drawable.sign_point);
				mSignsContainer.addView(imgSigns[i], 0);
			}
		} else {
			imgSigns = null;
		}
	}

	/**
	 * 显示初始界面
	 * 
	 * @param type
	 *            设施类型
	 */
	protected void showInit(int type) {
		// Clearing curUserNum means the next successful load starts on the first page.
		curUserNum = "";
		mShowInit.setVisibility(View.VISIBLE);
		mShowData.setVisibility(View.GONE);
		mBynPayment.setVisibility(View.GONE);
		curActivityType = type;
		switch (curActivityType) {
		case WATER:
			mInitImg.setImageResource(R.drawable.def_water);
			break;
		case ELECTRO:
			mInitImg.setImageResource(R.drawable.def_elec);
			break;
		case TVUSER:
			mInitImg.setImageResource(R.drawable.def_tv);
			break;
		case GAS:
			mInitImg.setImageResource(R.drawable.def_gas);
			break;
		}
	}

	/**
	 * 显示有数据的界面
	 * 
	 * @param type
	 *            设施类型
	 */
	protected void showData(int type) {
		mShowInit.setVisibility(View.GONE);
		mShowData.setVisibility(View.VISIBLE);
		mBynPayment.setVisibility(View.VISIBLE);
		curActivityType = type;
	}

	/**
	 * 设置标题
	 * 
	 * @param header
	 */
	protected void setHeader(String header) {
		mTevHeader.setText(header);
	}

	/**
	 * 设置最后一卡的数据数据 (适合于仅有计划时间和金额两个textview来自ll的情况)
	 * 
	 * @param date
	 *            计划缴费时间
	 * @param planAmount
	 *            计划缴费金额
	 * @param ll
	 *            包含两个TextView的容器布局
	 */
	protected void setLateLlData(String date, String planAmount, LinearLayout ll) {
		try {
			TextView tevDate = (TextView) ll.getChildAt(0);
			TextView tevAmount = (TextView) ll.getChildAt(1);
			tevDate.setText(date);
			tevAmount.setText(planAmount);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(NewBasePaymentActivity.this, "数据出现异常",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reuses a dialog that is still showing and changes only its title, so repeated calls do not
	 * stack dialogs.
	 */
	protected void showDialog(String title) {
		if (pdialog != null && pdialog.isShowing()) {
			pdialog.setTitle(title);
		} else {
			pdialog = MyProgressDialog
					.show(NewBasePaymentActivity.this, title, true, false);
		}
	}

	protected void stopDialog() {
		if (pdialog != null) {
			pdialog.dismiss();
			pdialog = null;
		}
	}

	/**
	 * 通过交换imitateAnim1,2顺序弥补动画缺陷
	 * （基本原理，两重复view,交替消失，交替出现，两重复 View上赋值不同的值，不过闪到另外一个not
	 * done前，刷新消失的那个，再消失另外那个）
	 */

	private void initAnim() {
		// Fade path for SDK 11 and below: imitateAnim1 fades out, and when it ends imitateAnim2
		// fades in. switchAnimView then swaps the fields, so imitateAnim1 again refers to the
		// visible container.
		final Animation outAnim = AnimationUtils.loadAnimation(this,
				R.anim.my_alpha_action_out);
		final Animation inAnim = AnimationUtils.loadAnimation(this,
				R.anim.my_alpha_action_in);

		imitateAnim1.startAnimation(outAnim);
		outAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imitateAnim1.setVisibility(View.GONE);
				imitateAnim2.startAnimation(inAnim);
				imitateAnim2.setVisibility(View.VISIBLE);
				switchAnimView();
			}
		});
	}

	/**
	 * 刷新箭头滑动部件
	 * 
	 * @param curIndex
	 *            改变为内容的索引，即刷新的是index代表的内容
	 */
	protected void refreshSlideView(int curIndex) {
		// Example with three accounts: index 0 hides the left arrow and shows the right one, index
		// 1 shows both, index 2 hides the right one.
		if (curIndex <= 0) {// 是第一页 不可显示
			mBtnSlideLeft.setVisibility(View.GONE);
		} else {
			mBtnSlideLeft.setVisibility(View.VISIBLE);
		}
		if (curIndex >= mPaAdapter.getCount() - 1) {
			// 是最后一页，不可显示
			mBtnSlideRight.setVisibility(View.GONE);
		} else {
			mBtnSlideRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 无闪烁切换（SDK版本高于11时使用）
	 */
	@SuppressLint("NewApi")
	private void changePage(int index) {
		final LinearLayout fadingOut, fadingIn;// 用来渐变切换的两个view容器
		// Whichever container is hidden receives the new content. The fields are not swapped here;
		// the next call checks visibility again to decide which one fades.
		if (imitateAnim1.getVisibility() == View.GONE) {
			fadingOut = imitateAnim2;
			fadingIn = imitateAnim1;
		} else {
			fadingOut = imitateAnim1;
			fadingIn = imitateAnim2;
		}

		// 必须在被隐藏的view上刷新内容
		initView(fadingIn);
		refreshDataChanged(index);
		// Each half takes 300 ms and dims only to 0.3 alpha, not to 0; the incoming view becomes
		// visible when the fade-out ends.
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(fadingOut, "alpha",
				1f, 0.3f);
		final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(fadingIn, "alpha",
				0.3f, 1f);
		fadeOut.setDuration(300);
		fadeOut.setInterpolator(accelerator);
		fadeIn.setDuration(300);
		fadeIn.setInterpolator(decelerator);
		fadeOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadingOut.setVisibility(View.GONE);
				fadeIn.start();
				fadingIn.setVisibility(View.VISIBLE);
			}
		});
		fadeOut.start();
	}

	/**
	 * 子类可重载，可忽略。
	 * 交替使用两个布局，显示之后交换两个布局，到下一次显示时用更替后的布局启动动画
	 */
	protected void switchAnimView() {
		// Swapping the fields means callers that use imitateAnim2 for the next page always get the
		// container that is not shown.
		LinearLayout lltemp;
		lltemp = imitateAnim1;
		imitateAnim1 = imitateAnim2;
		imitateAnim2 = lltemp;
	}

	// 刷新指示点的焦点
	private void refreshSignFocu(int focu) {
		if (mPaAdapter.getCount() >= 2) {
			for (int i = 0; i < imgSigns.length; i++) {
				if (focu == i) {
					imgSigns[i].setImageResource(R.drawable.sign_point_focus);
				} else {
					imgSigns[i].setImageResource(R.drawable.sign_point);
				}
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Unlike init_netData, a pull refresh does not check mUserData: it loads into a new list,
		// so the accounts on screen stay until the load succeeds.
		if (isLoadingNetData) {
			showDialog("加载中...");
		} else {
			isLoadingNetData = true;
			mAsyncTask = new getDataTask();
			mAsyncTask.init(TRIGGER_PULL_REFRESH_LOAD, curActivityType,
					new ArrayList<BasePayUser>(), new onAccessDataListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Object container) {
							// The pull refresh loaded into a new list. mUserData is replaced only
							// on success, before resetByUserData, because initViewPager builds the
							// adapter from mUserData. On failure the old list stays.
							mUserData.clear();
							mUserData = (ArrayList<BasePayUser>) container;
							resetByUserData((ArrayList<BasePayUser>) container,
									queryLastOperateUserIndex((ArrayList<BasePayUser>) container));
						}

						@Override
						public void onFailure(Object container, Integer errCode) {
							// On failure only a toast is shown; the pull header is ended by the
							// task itself in onPostExecute.
							showToast(netErrorNoticeMsg);
						}
					});
			mAsyncTask.execute(new String[0]);
		}
	}

	/**
	 * Rebuilds the pager from mUserData, then shows either the empty state or the data page at
	 * curPage. When curPage is out of range it falls back to 0; for example, -1 from
	 * queryLastOperateUserIndex gives page 0.
	 */
	protected void resetByUserData(ArrayList<BasePayUser> userData, int curPage) {

		initViewPager();
		if (userData == null || userData.size() == 0) {
			showInit(curActivityType);
			mInitTev.setText("您未设置缴费账号，点击右上角“+”可添加账号");
			mPaAdapter.setCurIndex(-1);
		} else {
			if (curPage < 0 || curPage >= userData.size()) {
				curPage = 0;
			}
			showData(curActivityType);
			mPaAdapter.setCurIndex(curPage);// 跳转到指定页时不播放动画
			// needAnim is false while the page is set, so the page listener does not start a fade;
			// the content is drawn directly below.
			needAnim = false;
			mViewPagerPayAccounts.setCurrentItem(curPage);
			needAnim = true;
			LinearLayout fadingOut, fadingIn;
			// The visible container gets the content and the other one is hidden, which sets up a
			// clean pair for the next cross-fade.
			if (imitateAnim1.getVisibility() == View.VISIBLE) {
				fadingOut = imitateAnim1;
				fadingIn = imitateAnim2;
			} else {
				fadingOut = imitateAnim2;
				fadingIn = imitateAnim1;
			}
			fadingIn.setVisibility(View.GONE);
			initView(fadingOut);
			refreshDataChanged(curPage);
			fadingOut.setVisibility(View.VISIBLE);
			refreshSlideView(curPage);
		}
	}

	public Integer getCouponType() {
		return couponType;
	}

	public void setCouponType(Integer couponType) {
		this.couponType = couponType;
	}

	public String getTransName() {
		return transName;
	}

	public void setTransName(String transName) {
		this.transName = transName;
	}

	/**
	 * 跳转下一个界面
	 * 
	 * @param b
	 *            数据内容
	 * @param activityClass
	 *            跳转的下一个界面
	 * @param reqcode
	 *            大于0时以startActivityForResult方式跳转
	 */
	protected void nextActivity(Bundle b, Class activityClass, int reqcode) {
		// When reqcode is above 0 the result comes back to onActivityResult; isReadyNext is only
		// cleared in onResume.
		if (!isReadyNext) {
			Intent i = new Intent(NewBasePaymentActivity.this, activityClass);
			if (b != null) {
				i.putExtras(b);
			}
			if (reqcode > 0) {
				startActivityForResult(i, reqcode);
			} else {
				startActivity(i);
			}
			isReadyNext = true;
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A subclass that never set a type is closed at once.
		if (curActivityType == -1) {
			back();
		} else {
			isReadyNext = false;// 防止用户缴费后依然点击进入

			// After a delete, one reload is skipped so the local removal stays on screen; the flag
			// is cleared for the next resume.
			if (isDeleteSuccess) {// 表明刚刚删除成功
				isDeleteSuccess = false;
			} else {

				onClickInitImg();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The progress dialog is closed whenever the activity leaves the foreground.
		stopDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 短显示
	 * 
	 * @param text
	 *            显示内容
	 */
	protected void showToast(CharSequence text) {
		// One toast is reused so a new message replaces the old one instead of queueing. When
		// reused, it takes this method's duration.
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * 长显示
	 * 
	 * @param text
	 *            显示内容
	 */
	protected void showToastLong(CharSequence text) {
		// Shares mToast with showToast, so switching to the long duration also replaces any short
		// message on screen.
		if (mToast == null) {
			mToast = Toast.makeText(NewBasePaymentActivity.this, text,
					Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQCODE_PAYACCOUNT_EDIT:
			switch (resultCode) {
			// The edited account is found again by the user number the edit screen returns, and
			// its description and reminder flags are updated in place before the page is rebuilt
			// on it.
			case PaymentAccountEditActivity.RESULT_UPDATESUCCESS:
				// 此步骤应该检查返回数据
				curUserNum = data.getStringExtra("userNum");
				int curIndex = queryLastOperateUserIndex(mUserData);
				BasePayUser editUser = mUserData.get(curIndex);
				editUser.setDescription(data.getStringExtra("description"));
				editUser.setNotice(data.getBooleanExtra("stopRemind", false));
				editUser.setPayAttention(data.getBooleanExtra("payRemind",
						false));
				resetByUserData(mUserData, curIndex);
				break;
			case PaymentAccountEditActivity.RESULT_DELETESUCCESS:
				// The removed account's page is replaced by the one before it, clamped at 0:
				// deleting index 2 shows index 1, and deleting index 0 shows index 0.
				curUserNum = data.getStringExtra("userNum");
				int curIndexdl = queryLastOperateUserIndex(mUserData);

				isDeleteSuccess = true;
				mUserData.remove(curIndexdl);

				int rCurIndex = curIndexdl - 1;
				if (rCurIndex < 0) {
					rCurIndex = 0;
				}
				resetByUserData(mUserData, rCurIndex);
				break;
			case PaymentAccountEditActivity.RESULT_ADDSUCCESS:
				// A new account is appended and shown as the last page. couponType and transName
				// from the add screen fill the fields only when they are not already set.
				BasePayUser getUser = (BasePayUser) data
						.getSerializableExtra("User");
				if (getUser != null
						&& !TextUtils.isEmpty(getUser.getUserNum())) {
					mUserData.add(getUser);
					resetByUserData(mUserData, mUserData.size() - 1);
				} else {
					showToast("获取添加的用户信息失败！");
				}
				// 添加账号内部包含一个获取优惠方式，编辑账号不需要获取
				Integer cType = (Integer) data
						.getSerializableExtra("couponType");
				if (cType != null && getCouponType() == null) {
					setCouponType(cType);
				}
				String trans = data.getStringExtra("transName");
				if (!TextUtils.isEmpty(trans) && TextUtils.isEmpty(getTransName())) {
					setTransName(trans);
				}
				break;
			// Result code 17 from the edit screen closes this screen as well.
			case 17:
				back();
				break;
			}
			break;
		case REQCODE_PAYACCOUNT_PAY:
			if (resultCode == ConfirmOrderActivity.RESULT_PAYSUCCESS) {
				// Clearing the list makes the next onResume reload from the network.
				mUserData.clear();// 防止重复，用于缴费完后不需要跳转到initnetData的判断
				// The paid account's number is used only to build the storage key userNum_type
				// with the payment time; curUserNum is then set back so the reload returns to the
				// page being viewed.
				String viewedUserNum = curUserNum;// 防止curUserNum已经被清空条目始终在第一项
				curUserNum = curPayUser.getUserNum();

				SharedUtil.savePayStatusToShar(NewBasePaymentActivity.this,
						curUserNum + "_" + curActivityType, new Date().getTime(),
						true);
				curPayUser = null;
				curUserNum = viewedUserNum;
			}
			break;
		}
	}

	/**
	 * 获取上次操作的用户位置（注意这里不是上次缴费账号，可以将界面用户删除）
	 */
	private int queryLastOperateUserIndex(ArrayList<BasePayUser> userData) {
		int lastIndex = -1;
		if (!TextUtils.isEmpty(curUserNum)) {
			for (int i = 0; i < userData.size(); i++) {
				if (curUserNum.equals(userData.get(i).getUserNum())) {
					lastIndex = i;
					break;
				}
			}
		}
		return lastIndex;
	}

	/**
	 * Takes the account on the adapter's current page, checks it, and opens the order screen. An
	 * empty user number, an amount of 0 or less, or an amount of 500000 or more stops with a
	 * toast; a failed lookup closes the screen.
	 */
	protected void payment() {
		BasePayUser curUser = null;
		try {
			curUser = mPaAdapter.getmPayAccounts().get(
					mPaAdapter.getCurIndex());
		} catch (Exception e) {
			e.printStackTrace();
			showToast("数据获取异常");
			back();
			return;// 防止闪退
		}
		if (curUser == null || TextUtils.isEmpty(curUser.getUserNum())) {
			showToast("数据获取异常");
		} else if (curUser.getPayAmount() <= 0) {
			showToast("当前账户没有可付费用");
		} else if (curUser.getPayAmount() >= 500000) {
			showToast("金额交易过大，请线下交易");
		} else {
			// 光电不加此限制
			if (!(this instanceof GuangdPayHome)) {
				Object[] payStatus = new Object[2];
				// 是否可缴费限制
				boolean isRepClk = SharedUtil.getPayStatusFromShar(this,
						curUser.getUserNum() + "_" + curActivityType, payStatus);

				// payStatus[1] holds the stored payment time as a Long. Further payment is refused while
				// the last completed refresh ended less than deadAccountDTime after that payment.
				// Example: paid at 10:00 and refreshed at 10:05 gives 5 min < 30 min, so it is
				// blocked.
				if (isRepClk
						&& (lateRefreshTime - (Long) payStatus[1]) < deadAccountDTime) {
					// Example: last refresh at 10:05 and now 10:40 gives 35 min > 30 min, so the
					// list is cleared and reloaded; at 10:20 the repeat-payment toast is shown
					// instead.
					Date cur = new Date();
					if (cur.getTime() - lateRefreshTime > deadAccountDTime) {
						showToast("亲，您缴费后长时间未进行刷新");
						mUserData.clear();// 防止卡顿重复刷新数据
						init_netData();
					} else {
						showToast("此账户已缴费，请不要重复缴费！");
					}
				} else {
					// 进入支付界面
					Bundle b = new Bundle();
					// The order screen receives the type, amount, optional coupon type, trade name
					// and account identity; curPayUser is set for onActivityResult.
					b.putInt("type", curActivityType);
					b.putInt("amount", curUser.getPayAmount());
					if (getCouponType() != null) {
						b.putInt("couponType", getCouponType());
					}
					b.putString("transName", getTransName());

					b.putString("userNum", curUser.getUserNum());
					b.putString("userName", curUser.getUserName());

					nextActivity(b, ConfirmOrderActivity.class,
							REQCODE_PAYACCOUNT_PAY);
					curPayUser = curUser;// 增加变量，防止有闪退可能
				}
			} else {
				// 进入支付界面
				Bundle b = new Bundle();
				b.putInt("type", curActivityType);
				b.putInt("amount", curUser.getPayAmount());
				if (getCouponType() != null) {
					b.putInt("couponType", getCouponType());
				}
				b.putString("transName", getTransName());

				b.putString("userNum", curUser.getUserNum());
				b.putString("userName", curUser.getUserName());

				// 如果是光电,那么多传递一个缴费月数
				if (this instanceof GuangdPayHome) {
					// For GuangdPayHome, the plan index is taken from mMealSetIndex at the current
					// page and used to look up mPrePaySetDatas for the month count; the account is
					// read as a TVUser for the monthly amount.
					int months = ((GuangdPayHome) this).mPrePaySetDatas
							.get(((GuangdPayHome) this).mMealSetIndex
									.get(mPaAdapter.getCurIndex()))
							.getMonths();
					b.putInt("months", months);
					b.putInt("amountPerMonth", ((TVUser) curUser).getAmountPerMonth());
				}

				nextActivity(b, ConfirmOrderActivity.class,
						REQCODE_PAYACCOUNT_PAY);
				curPayUser = curUser;// 增加变量，防止有闪退可能
			}
		}
	}

	/**
	 * Cleared only around the programmatic page change in resetByUserData.
	 */
	private boolean needAnim = true;

	@SuppressLint("InflateParams")
	private void initViewPager() {

		// A new ViewPager is inflated on each call and replaces the old one in the container, so
		// no old adapter state carries over.
		mViewPagerPayAccounts = (ViewPager) LayoutInflater.from(this).inflate(
				R.layout.viewpager, null);

		vpagerContainer.removeAllViews();
		vpagerContainer.addView(mViewPagerPayAccounts, 0);

		mViewPagerPayAccounts.setOnPageChangeListener(pcl);

		// The adapter is built over mUserData, not over the list passed to resetByUserData;
		// clicking a page opens the edit screen for the account on the current page.
		mPaAdapter = new MyPagerAdapter(NewBasePaymentActivity.this, mUserData,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BasePayUser cur = mPaAdapter
								.getmPayAccounts().get(mPaAdapter.getCurIndex());
						Bundle b = new Bundle();
						b.putInt("type", curActivityType);
						b.putString("userNum", String.valueOf(cur.getUserNum()));

						b.putString("description",
								String.valueOf(cur.getDescription()));
						b.putBoolean("stopRemind", cur.isNotice());
						b.putBoolean("payRemind", cur.isPayAttention());
						nextActivity(b, PaymentAccountEditActivity.class,
								REQCODE_PAYACCOUNT_EDIT);
					}
				});

		mViewPagerPayAccounts.setAdapter(mPaAdapter);
	}

	private ViewPager.OnPageChangeListener pcl = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {

			// 切换过程中记录用户号，以后刷新恢复到用户号位置（可以刷新后删除，也可不删除）
			curUserNum = mPaAdapter.getmPayAccounts().get(arg0)
					.getUserNum();

			mPaAdapter.setCurIndex(arg0);
			refreshSlideView(arg0);
			if (needAnim) {
				// Build.VERSION.SDK is a string and is parsed here; versions above 11 use the
				// ObjectAnimator cross-fade, and older ones use the view-animation fallback.
				if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.HONEYCOMB)
					changePage(arg0);
				else {
					initView(imitateAnim2);
					refreshDataChanged(arg0);
					initAnim();
				}
			}
		}

		@Override
		public void onPageScrolled(int page, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is always consumed and runs back(); other keys return false without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			ret = true;
		} else
			ret = false;
		return ret;
	}

	/**
	 * 退出当前界面
	 */
	protected void back() {
		// A running load is cancelled so its onPostExecute path does not touch this finishing
		// activity.
		if (mAsyncTask != null) {// 取消未完成的加载任务
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * 主要用于改变父类高度来布局ViewPager
	 * 
	 * @param constV
	 *            子布局
	 * @param height
	 *            高度
	 */
	protected void setContentHeight(View constV, int height) {
		// The cast needs constV to sit in a LinearLayout; a null view is ignored.
		if (constV != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) constV
					.getLayoutParams();
			lp.height = height;
			constV.setLayoutParams(lp);
		}

	}

	/**
	 * Callbacks from getDataTask, run in onPostExecute with the list the task filled; errCode is
	 * the network result code.
	 */
	protected interface onAccessDataListener {
		public abstract void onSuccess(Object container);

		public abstract void onFailure(Object container, Integer errCode);
	}

	/**
	 * 内部类 - 异步任务 功能 - 加载缴费账号数据
	 */
	protected class getDataTask extends MAsyncTask<String, Void, Integer> {
		private long startMillis;
		private onAccessDataListener listener;
		private Object dataContainer;
		private int loadType;
		private int loadDataType;

		public getDataTask() {
		}

		/**
		 * Must be called before execute: it stores what to load and where, shows the dialog for an
		 * initial load, and starts both the 10-second time budget and the retry count.
		 */
		public void init(int loadType, int loadDataType, Object dataContainer,
				onAccessDataListener listener) {
			this.loadType = loadType;
			this.loadDataType = loadDataType;
			this.dataContainer = dataContainer;
			this.listener = listener;
			if (loadType == TRIGGER_INIT_LOAD) {
				showDialog("加载中...");
			}
			startMillis = System.currentTimeMillis();
			curRetryCount = 0;
		}

		@Override
		protected void onPreExecute() {

		}

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(String... params) {

			Integer result = -1;
			// At most RETRY_COUNT (2) attempts. The loop stops on the first 200, or once 10000 ms
			// have passed since init(). The list is cleared before each attempt so a failed try
			// leaves no partial rows behind.
			while (result != 200 && curRetryCount++ < RETRY_COUNT
					&& (System.currentTimeMillis() - startMillis) < 10000) {
				((ArrayList<BasePayUser>) dataContainer).clear();
				// jobjAttachData is filled by the network call alongside the list; onPostExecute
				// reads couponType, transName and curDate from it.
				switch (loadDataType) {
				case WATER:
					result = NetWorking
							.getMyWaterUser(
									(ArrayList<BasePayUser>) dataContainer,
									jobjAttachData,
									SmartyaApp.getInstance()
											.getPersonalinfo().getUId(),
									SmartyaApp.getInstance()
											.getPersonalinfo().getSId());
					break;
				case ELECTRO:
					result = NetWorking
							.getMyElectroUser(
									(ArrayList<BasePayUser>) dataContainer,
									jobjAttachData,
									SmartyaApp.getInstance()
											.getPersonalinfo().getUId(),
									SmartyaApp.getInstance()
											.getPersonalinfo().getSId());
					break;
				case TVUSER:
					result = NetWorking
							.getMyTvUser((ArrayList<BasePayUser>) dataContainer,
									jobjAttachData,
									SmartyaApp.getInstance()
											.getPersonalinfo().getUId(),
                                    SmartyaApp.getInstance()
                                            .getPersonalinfo().getSId());
					break;
				case GAS:
					result = NetWorking
							.getMyGasUser((ArrayList<BasePayUser>) dataContainer,
									jobjAttachData,
									SmartyaApp.getInstance()
											.getPersonalinfo().getUId(),
									SmartyaApp.getInstance()
											.getPersonalinfo().getSId());
					break;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// For any result other than 0, the MAsyncTask handler runs first, and processing stops
			// when it sets postExecuteFinished.
			if (result != 0) {
				super.onPostExecute(result);
				if (postExecuteFinished) {
					return;
				}
			}
			if (!isCancelled()) {
				// Only a non-cancelled load updates lateRefreshTime, the attached values and
				// isLoadingNetData.
				lateRefreshTime = (new Date()).getTime();
				// 获取当前所选类型的优惠方式
				if (jobjAttachData.has("couponType")) {
					couponType = jobjAttachData.optInt("couponType");
				}
				// optString gives an empty string when the key is missing, so transName is
				// overwritten on every load.
				transName = jobjAttachData
						.optString("transName");
				// 获取当前系统时间，这里是服务器端的时间，中间有一定偏差
				String strDate = jobjAttachData.optString("curDate");
				if (!TextUtils.isEmpty(strDate)) {

					SimpleDateFormat sdf = new SimpleDateFormat(
							"EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
					try {
						// The first six characters are skipped and the rest is parsed as an
						// RFC-1123-style date in the US locale; if parsing fails, the device clock
						// is used instead.
						curDate = sdf.parse(strDate.substring(6));
					} catch (Exception e) {
						e.printStackTrace();
						curDate = new Date();
					}
					// The time of day is cleared so curDate holds only the server's date.
					curDate.setHours(0);
					curDate.setMinutes(0);
					curDate.setSeconds(0);
				}

				if (loadType == TRIGGER_INIT_LOAD) {
					stopDialog();
				} else if (loadType == TRIGGER_PULL_REFRESH_LOAD) {
					mPullToRefreshView.onHeaderRefreshComplete();
				}
				String alertShow = null;// 特殊处理的失败提示
				// 200 goes to onSuccess. A 404 for electricity or gas shows a closing alert
				// instead of onFailure. Codes 18 and 17 show an alert only for gas and otherwise
				// call neither callback; any other code goes to onFailure.
				switch (result.intValue()) {
				case 200:
					if (loadType == TRIGGER_PULL_REFRESH_LOAD) {
						mPullToRefreshView.setLastUpdateTime();
					}
					this.listener.onSuccess(dataContainer);
					break;
				default:
					if (result == 404) {
						if (curActivityType == ELECTRO) {
							alertShow = "今天还不能缴电费哦，请明天再来！";
						} else if (curActivityType == GAS) {
							alertShow = "今天还不能缴燃气费哦，请明天再来！";
						} else
							this.listener.onFailure(dataContainer, result);
					} else {
						this.listener.onFailure(dataContainer, result);
					}
					break;
				case 18:
					if (curActivityType == GAS) {
						alertShow = "天然气公司系统维护，暂停缴费";
					}
					break;
				case 17:
					if (curActivityType == GAS) {
						alertShow = "天然气公司出账期，暂停缴费";
					}
					break;
				}
				if (alertShow != null) {// 需要弹出窗口提示，比如天然气出账期，系统维护等
					final MyAlertDialog dialog = new MyAlertDialog(
							NewBasePaymentActivity.this);

					dialog.setTitle(alertShow);
					dialog.setEnableMessageView(false);
					dialog.setCanceledOnTouchOutside(false);

					dialog.setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					// Dismissing the alert, including through its only button, closes the screen.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							NewBasePaymentActivity.this.back();
						}
					});
					dialog.show();
				}

				isLoadingNetData = false;// 加载完成
			}
		}

	}

	/** ------------------------------------------ */
	/** 公共点击事件 */
	/** ------------------------------------------ */

	protected View.OnClickListener pubOncLisn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click goes through this one listener, which picks the action by view id.
			switch (v.getId()) {
			case R.id.gph_tev_header:
				back();
				break;
			case R.id.gph_btn_header:
				Bundle b = new Bundle();
				b.putInt("type", curActivityType);
				// The add screen gets every current account under the keys allpayuser0,
				// allpayuser1 and so on; before the pager exists, only the type is sent.
				if (mPaAdapter != null) {
					if (mPaAdapter.getCount() >= MAX_BASE_USER) {
						showToastLong("绑定用户过多，由于网络原因数据加载可能会变慢哦~");
					}
					for (int i = 0; i < mPaAdapter.getCount(); i++) {
						b.putSerializable("allpayuser" + i,
								mPaAdapter.getmPayAccounts().get(i));
					}
				}
				nextActivity(b, PaymentAccountEditActivity.class,
						REQCODE_PAYACCOUNT_EDIT);
				break;
			case R.id.gpay_slide_left:
				slide(-1);
				break;
			case R.id.gpay_slide_right:
				slide(1);
				break;
			case R.id.gph_btn_payment:
				payment();
				break;
			case R.id.gph_img_init:
				onClickInitImg();
				break;
			}
		}
	};

}
