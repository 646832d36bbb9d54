/*
 * Runs the NFC bank card top-up screen. initData parses the payment JSON from the launching
 * intent, builds the views and tasks, then enables reading, and onNewIntent takes a tapped tag,
 * connects it and starts a read task. submitRecharge sends the PIN and encrypted card data to the
 * load endpoint, while startReverse and sendReverse retry a reversal and cache a failed record
 * when they give up. The cardReadEnabled and payInProgress flags are shared with the listeners and
 * tasks to block repeat reads and back presses. Every animation change is posted through
 * stateHandler, so SwiperStateHandler applies the changes one by one in send order.
 */
package com.brivofen.nfcload.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.wepayplatform.ValnovioCrypto;
import com.brivofen.nfcload.config.AppConfig;
import com.brivofen.nfcload.config.ResourceHelper;
import com.brivofen.nfcload.net.ApiClient;
import com.brivofen.nfcload.net.RequestParams;
import com.brivofen.nfcload.cache.CacheStore;
import com.brivofen.nfcload.card.NfcManager;
import com.brivofen.nfcload.card.NfcReader;
import com.brivofen.nfcload.response.OrderResponseParser;
import com.brivofen.nfcload.response.ResultResponseParser;
import com.brivofen.nfcload.response.StatusResponseParser;
import com.brivofen.nfcload.type.BankCardInfo;
import com.brivofen.nfcload.type.ChargeResponse;
import com.brivofen.nfcload.ui.widget.ConfirmDialog;
import com.brivofen.nfcload.ui.widget.KeyBoard;
import com.brivofen.nfcload.ui.widget.PinLengthListener;
import com.brivofen.nfcload.util.ActivityLauncher;
import com.brivofen.nfcload.util.FormatUtil;
import com.brivofen.nfcload.util.HexCodec;
import com.brivofen.nfcload.util.NetworkUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面 -- 刷卡界面
 */
public class LoadSwiperCardActivity extends BaseActivity {
	/** 显示放卡动画 */
	static final int SHOWANIM_MSG = 100;
	/** 隐藏放卡动画 */
	static final int HIDEANIM_MSG = 101;
	/** 开始搜索 */
	static final int BEGINSEARCH_MSG = 200;
	/** 停止搜索 */
	static final int STOPSEARCH_MSG = 201;
	/** 开始刷卡 */
	static final int BEGINBRUSH_MSG = 300;
	/** 停止刷卡 */
	static final int STOPBRUSH_MSG = 301;

	/** 放卡动画控件 */
	ImageView cardImage;
	/** 放卡动画平移 */
	TranslateAnimation cardTranslate;
	/** 停止后卡位置 */
	ImageView cardInitImage;
	/** 搜索帧动画控件 */
	ImageView searchSignalImage;
	/** 搜索帧动画播放 */
	AnimationDrawable searchAnimation;
	/** 刷卡帧动画控件 */
	ImageView brushSignalImage;
	/** 刷卡帧动画播放 */
	AnimationDrawable brushSignalAnimation;
	/** 键盘布局 */
	KeyBoard keyBoard;
	/** 提示文本 */
	TextView tipsText;
	/** 支付参数 */
	JSONObject payParams;
	/** 交易金额 */
	Long totalAmount;
	/** 交易金额字符串 */
	String amountText;
	/** 商户号 */
	private String merchantCode;
	/** 商户订单号 */
	private String outOrderId;

	/** 用户银行卡信息对象 */
	BankCardInfo cardInfo;

	/** 读卡对象 **/
	private NfcAdapter nfcAdapter;
	NfcReader nfcReader;
	/** 读卡任务 */
	private CardReadTask cardReadTask;
	/** 刷卡任务 */
	LoadRequestTask loadRequestTask;
	/** 写卡任务 **/
	CompleteLoadTask completeLoadTask;
	/** 充值返回验证任务 */
	ChargeVerifyTask verifyTask;
	/** 当前状态 */
	int currentState;
	/**
	 * Holds animationRunnable; the HIDEANIM_MSG case in SwiperStateHandler removes pending runs of
	 * it from this handler, so the card animation stops repeating once it is hidden.
	 */
	public Handler timerHandler = new Handler();
	public Runnable animationRunnable = new CardAnimationRunnable(this);
	/**
	 * Cleared to null in submitRecharge before each new charge request is built.
	 */
	ChargeResponse pendingRequest;
	/** 是否允许读卡，防止重复读卡 */
	boolean cardReadEnabled = true;
	/** 支付是否正在执行，处理支付过程中点击返回 */
	boolean payInProgress = false;
	/** 读卡模式 */
	int readMode = 0;

	/**
	 * Counts reversal posts; startReverse resets it to 0 and sendReverse increments it after
	 * packing, giving up on the fourth call.
	 */
	private int reverseAttempts;

	/**
	 * Plain JSON of the order and card data, built by buildRequestJson before each charge and
	 * stored by saveFailedRecord when a reversal gives up.
	 */
	private String requestJson;

	/**
	 * Animation changes are posted here rather than applied directly; the messages are handled in
	 * send order on the main thread, because the field is set while the activity is constructed.
	 */
	Handler stateHandler = new SwiperStateHandler(this);

	PinLengthListener keyBoardListener = new SwiperPinListener(this);

	private View.OnClickListener backClickListener = new SwiperBackClickListener(this);

	/**
	 * 读卡成功，展示结果
	 */
	final void showLoadResult(int state) {
		//停动画
		stateHandler.sendEmptyMessage(HIDEANIM_MSG);
		// Stops the card slide and the brush signal but leaves the search signal running; when the
		// card returned script results, they are reported to the server before the result screen
		// opens.
		stateHandler.sendEmptyMessage(BEGINSEARCH_MSG);
		stateHandler.sendEmptyMessage(STOPBRUSH_MSG);
		if (!TextUtils.isEmpty(cardInfo.getScriptResult()))
			notifyCardData(cardInfo.getScriptResult());

		// The result screen gets the original pay params, the given state and the card balance;
		// its answer comes back to onActivityResult under the same request code, which then closes
		// this screen too.
		Bundle args = new Bundle();
		args.putString("PAYPARAM_KEY", payParams.toString());
		args.putInt("STATE_KEY", state);
		args.putString("CASHBALANCE_KEY", cardInfo.getBalance());
		ActivityLauncher.startActivityWithResult(LoadSwiperCardActivity.this, LoadResultActivity.class, args, 517);
	}

	/** 解析支付参数 */
	private void parsePayParams() {
		// optString and optLong never throw on missing keys: a missing merchantCode or outOrderId
		// becomes an empty string, and a missing totalAmount becomes 0, so amountText is then "0".
		merchantCode = payParams.optString("merchantCode");
		outOrderId = payParams.optString("outOrderId");
		totalAmount = payParams.optLong("totalAmount");
		amountText = String.valueOf(totalAmount);
	}

	/**
	 * Uses the two-layer packing shared with submitRecharge and sendReverse: sensitive fields are
	 * triple-DES encrypted with the hex-decoded DES_KEY, the whole inner JSON is then encrypted
	 * with PACKET_KEY into packChiper, and only merchantCode, token and packChiper travel in clear
	 * inside root's param string.
	 */
	private void notifyCardData(String dcData) {
		RequestParams params = new RequestParams();
		try {
			JSONObject root = ApiClient.buildBaseParams(this);
			JSONObject param = new JSONObject();
			param.put("merchantCode", this.merchantCode);
			// getString throws if payParams has no orderId, which sends control to the catch
			// below.
			param.put("orderId", ValnovioCrypto.TripleDes_Encrypt(payParams.getString("orderId").getBytes(), HexCodec.hexToBytes(AppConfig.DES_KEY)));
			param.put("cardNo", cardInfo.getCardNo());
			param.put("icNumber", ValnovioCrypto.TripleDes_Encrypt(cardInfo.getPanSequenceNumber().getBytes(), HexCodec.hexToBytes(AppConfig.DES_KEY)));
			param.put("dcData", ValnovioCrypto.TripleDes_Encrypt(dcData.getBytes(), HexCodec.hexToBytes(AppConfig.DES_KEY)));
			String packChiper = ValnovioCrypto.TripleDes_Encrypt(param.toString().getBytes(), AppConfig.PACKET_KEY.getBytes());
			param = new JSONObject();
			param.put("merchantCode", this.merchantCode);
			param.put("token", AppConfig.TOKEN);
			param.put("packChiper", packChiper);
			root.put("param", param.toString());
			params.put("PACKET", root.toString());
		} catch (Exception e) {
			// On any packing failure the method returns without posting, so the card data notice
			// is simply not sent.
			e.printStackTrace();
			return;
		}
		// The reply is parsed as a plain result and handed to CardDataResponseListener; this
		// method does not wait for it.
		ApiClient.post(this, "load/notice.do", params, new ResultResponseParser(), new CardDataResponseListener(this));
	}

	/** 初始化View */
	private void initViews() {
		setTitleWithBack("充值", backClickListener);
		((RelativeLayout) findViewById(ResourceHelper.getViewId(this, "swiperLayout"))).setBackgroundResource(ResourceHelper.getDrawableId(this, "nfc_load_sw_bg"));
		//设置交易金额部分的背景及标题
		((RelativeLayout) findViewById(ResourceHelper.getViewId(this, "tradeLayout"))).setBackgroundColor(getResources().getColor(ResourceHelper.getColorId(this, "nfc_load_orange")));
		TextView tradeAmontTitleTV = (TextView) findViewById(ResourceHelper.getViewId(this, "title_tradeAmont"));
		Drawable rmbiconDrawable = getResources().getDrawable(ResourceHelper.getDrawableId(this, "nfc_load_sw_rmbicon"));
		tradeAmontTitleTV.setCompoundDrawablesWithIntrinsicBounds(rmbiconDrawable, null, null, null);
		tradeAmontTitleTV.setText("充值金额：");
		//设置交易金额
		((TextView) findViewById(ResourceHelper.getViewId(this, "tradeAmont"))).setText(FormatUtil.formatAmount(amountText) + "元");
		//初始化动画
		cardInitImage = (ImageView) findViewById(ResourceHelper.getViewId(this, "card_init"));
		cardInitImage.setImageResource(ResourceHelper.getDrawableId(this, "nfc_load_union_card"));
		// 放卡动画控件初始化
		cardImage = (ImageView) findViewById(ResourceHelper.getViewId(this, "card"));
		cardImage.setImageResource(ResourceHelper.getDrawableId(this, "nfc_load_union_card"));
		// 放卡动画平移初始化
		cardTranslate = (TranslateAnimation) AnimationUtils.loadAnimation(this, ResourceHelper.getAnimId(this, "nfc_load_card_translate"));
		// 手机
		((ImageView) findViewById(ResourceHelper.getViewId(this, "home_phone"))).setImageResource(ResourceHelper.getDrawableId(this, "nfc_load_phone_"));
		// 搜索帧动画控件初始化
		searchSignalImage = (ImageView) findViewById(ResourceHelper.getViewId(this, "brush_search"));
		searchSignalImage.setBackgroundResource(ResourceHelper.getAnimId(this, "nfc_load_search_signal"));
		// getBackground returns the drawable set from the resource on the previous line, so the
		// cast holds only while that resource is a frame animation.
		searchAnimation = (AnimationDrawable) searchSignalImage.getBackground();
		//刷卡帧动画
		brushSignalImage = (ImageView) findViewById(ResourceHelper.getViewId(this, "brush_signal"));
		brushSignalImage.setBackgroundResource(ResourceHelper.getAnimId(this, "nfc_load_brush_signal"));
		brushSignalAnimation = (AnimationDrawable) brushSignalImage.getBackground();
		//设置tips信息
		tipsText = (TextView) findViewById(ResourceHelper.getViewId(this, "swipercard_tips"));
		tipsText.setText("请将银行IC卡置于NFC手机背面");
		//初始化键盘
		LinearLayout keyboardWrap = (LinearLayout) findViewById(ResourceHelper.getViewId(this, "keyBoardWrap"));
		// The keyboard stays hidden until promptPin calls show; onDestroy hides and releases it.
		keyBoard = new KeyBoard(this, keyboardWrap, keyBoardListener);
	}

	/**
	 * 返回结果
	 *
	 * @param resultCode
	 *            结果
	 */
	final void returnResult(String resultCode) {
		// Always finishes with RESULT_OK; the caller tells success from failure only by the
		// "result" string, for example "fail" from the fail dialog listeners.
		Bundle bundle = new Bundle();
		bundle.putString("result", resultCode);
		ActivityLauncher.finishWithResult(this, RESULT_OK, bundle);
	}

	/** 弹出密码键盘 */
	final void promptPin() {
		tipsText.setText("请输入银行卡密码");
		keyBoard.show();
	}

	/** 错误提示对话框 */
	final void showErrorDialog(final String message) {
		// Any open dialog is dismissed first so the dialog field holds only one ConfirmDialog;
		// both confirming and cancelling go to the ErrorDialog listeners.
		dismissDialog();
		ErrorDialogClickListener clickListener = new ErrorDialogClickListener(this);
		dialog = new ConfirmDialog(this, message, "确定", null, clickListener, null, true);
		dialog.setOnCancelListener(new ErrorDialogCancelListener(this));
		dialog.show();
	}

	/** 开始读卡 */
	private void startReadCard() {
		//开始读卡动画
		stateHandler.sendEmptyMessage(HIDEANIM_MSG);
		// Hides the card, keeps the search signal on and starts the brush signal to show that
		// reading is under way.
		stateHandler.sendEmptyMessage(BEGINSEARCH_MSG);
		stateHandler.sendEmptyMessage(BEGINBRUSH_MSG);
		tipsText.setText("正在读取银行卡信息，请稍候");
		// The card may have left the field between the tap and now; reading is then re-enabled so
		// the next tap starts over.
		if (!cardReader.isCardConnected()) {
			showToast("卡已离开，请重新刷卡");
			tipsText.setText("请重新刷卡");
			stateHandler.sendEmptyMessage(HIDEANIM_MSG);
			stateHandler.sendEmptyMessage(BEGINSEARCH_MSG);
			stateHandler.sendEmptyMessage(STOPBRUSH_MSG);
			cardReadEnabled = true;
		} else {
			//启动读卡线程
			if (readMode == 1) {
				// Each tap cancels the old task and starts a new instance rather than re-running
				// the old one.
				verifyTask.cancel(true);
				verifyTask = new ChargeVerifyTask(this);
				verifyTask.execute();
			} else {
				cardReadTask.cancel(true);
				cardReadTask = new CardReadTask(this);
				cardReadTask.execute();
			}
		}
	}

	/** 失败提示，确认或取消后返回失败结果 */
	final void showRetryDialog(final String message) {
		// Unlike showErrorDialog, both confirming and cancelling here end the activity with the
		// "fail" result.
		dismissDialog();
		FailDialogClickListener clickListener = new FailDialogClickListener(this);
		dialog = new ConfirmDialog(this, message, "确定", null, clickListener, null, true);
		dialog.setOnCancelListener(new FailDialogCancelListener(this));
		dialog.show();
	}

	/** 判断手机时候支持NFC功能及是否打开NFC功能 */
	private void checkNfc() {
		// A null adapter means the device has no NFC, and a present but disabled adapter leads to
		// a prompt to turn it on; when NFC is on, no dialog is shown.
		nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
		if (nfcAdapter == null)
			showNfcUnsupported();
		else if (!nfcAdapter.isEnabled())
			showNfcDisabled();
	}

	private void showNfcUnsupported() {
		dismissDialog();
		dialog = new ConfirmDialog(LoadSwiperCardActivity.this, "手机不支持NFC功能，无法使用", "确定", null, new CancelDialogListener(this), null, false);
		dialog.show();
	}

	private void showNfcDisabled() {
		dismissDialog();
		ConfirmDialogListener confirmListener = new ConfirmDialogListener(this);
		DismissDialogListener dismissListener = new DismissDialogListener(this);
		dialog = new ConfirmDialog(LoadSwiperCardActivity.this, "手机NFC功能未开启，请先开启", "取消", "开启", dismissListener, confirmListener, false);
		dialog.show();
	}

	/** 打开NFC设置界面，失败时改开无线设置界面 */
	final void openNfcSettings() {
		try {
			// If the device has no NFC settings screen, startActivity throws and the wireless
			// settings screen is tried; the user is told to set it by hand only if that also
			// fails.
			startActivity(new Intent(
					android.provider.Settings.ACTION_NFC_SETTINGS));
		} catch (Exception e) {
			try {
				startActivity(new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			} catch (Exception e2) {
				showToast("打开NFC设置界面失败，请手动设置");
			}
		}
	}

	/** 提交充值 */
	final void submitRecharge() {
		// Checks run in order (card still connected, network up, then packing), and each early
		// exit leaves the screen where the card can be tapped or the PIN entered again.
		if (!cardReader.isCardConnected()) {
			showToast("卡已离开，请重新刷卡");
			tipsText.setText("请重新刷卡");
			stateHandler.sendEmptyMessage(HIDEANIM_MSG);
			stateHandler.sendEmptyMessage(BEGINSEARCH_MSG);
			stateHandler.sendEmptyMessage(STOPBRUSH_MSG);
			cardReadEnabled = true;
			payInProgress = false;
			return;
		}

		// With no network the card is still connected, so the PIN keyboard is reopened instead of
		// asking for a new tap.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast("网络连接不可用，请稍后再试");
			promptPin();
			return;
		}
		// The unencrypted copy is built first so that a later failed reversal can cache what was
		// sent.
		buildRequestJson();
		pendingRequest = null;

		RequestParams params = new RequestParams();
		try {
			JSONObject root = ApiClient.buildBaseParams(this);
			// Copies payParams by reparsing its text, so the card fields are added to the copy and
			// payParams itself is left unchanged.
			JSONObject param = new JSONObject(payParams.toString());
			param.put("cardNo", cardInfo.getCardNo());
			param.put("inputMode", ValnovioCrypto.TripleDes_Encrypt("051".getBytes(), HexCodec.hexToBytes(AppConfig.DES_KEY)));
			// The PIN comes from the keyboard widget, which is given the same DES key used for the
			// other fields.
			param.put("pin", keyBoard.getPin(AppConfig.DES_KEY));
			param.put("cardMedium", "1");
			param.put("track1", "");
			// Only track 2 is sent; tracks 1 and 3 go as empty strings.
			param.put("track2", ValnovioCrypto.TripleDes_Encrypt(cardInfo.getTrack2Data().getBytes(), HexCodec.hexToBytes(AppConfig.DES_KEY)));
			param.put("track3", "");
			param.put("icNumber", ValnovioCrypto.TripleDes_Encrypt(cardInfo.getPanSequenceNumber().getBytes(), HexCodec.hexToBytes(AppConfig.DES_KEY)));
			param.put("expire", ValnovioCrypto.TripleDes_Encrypt(cardInfo.getExpiryDate().getBytes(), HexCodec.hexToBytes(AppConfig.DES_KEY)));
			param.put("dcData", ValnovioCrypto.TripleDes_Encrypt(cardInfo.getLoadRequest().getBytes(), HexCodec.hexToBytes(AppConfig.DES_KEY)));
			String packChiper = ValnovioCrypto.TripleDes_Encrypt(param.toString().getBytes(), AppConfig.PACKET_KEY.getBytes());
			param = new JSONObject();
			param.put("merchantCode", this.merchantCode);
			param.put("token", AppConfig.TOKEN);
			param.put("packChiper", packChiper);
			root.put("param", param.toString());
			params.put("PACKET", root.toString());
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请重新刷卡");
			tipsText.setText("请重新刷卡");
			stateHandler.sendEmptyMessage(HIDEANIM_MSG);
			stateHandler.sendEmptyMessage(BEGINSEARCH_MSG);
			stateHandler.sendEmptyMessage(STOPBRUSH_MSG);
			cardReadEnabled = true;
			payInProgress = false;
			return;
		}
		// Set only after packing succeeds; from here on, handleBackKey refuses to leave until the
		// flag is cleared.
		payInProgress = true;
		tipsText.setText("正在充值，请稍候");
		// ChargeCallback receives the parsed order response; this method returns right after
		// posting.
		ApiClient.post(this, "load/specAcc.do", params, new OrderResponseParser(), new ChargeCallback(this));
	}

	/** 启动冲正 */
	final void startReverse() {
		// Resetting the counter gives a new reversal sequence its full three posts.
		reverseAttempts = 0;
		sendReverse();
	}

	private void buildRequestJson() {
		JSONObject param = new JSONObject();
		try {
			param.put("merchantCode", merchantCode);
			param.put("outOrderId", outOrderId);
			param.put("cardNo", cardInfo.getCardNo());
			param.put("icNumber", cardInfo.getPanSequenceNumber());
			param.put("dcData", cardInfo.getLoadRequest());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put throws, the partial object is still stored, and a null card value leaves its
		// key out of the JSON.
		requestJson = param.toString();
	}

	/**
	 * 保存失败记录
	 */
	private void saveFailedRecord() {
		CacheStore cacheStore = new CacheStore(getApplicationContext());
		Date date = new Date();
		// Records are keyed by local time down to the millisecond, in yyyyMMddHHmmssSSS form.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String dateDescription = format.format(date);
		// requestJson must already have been built by submitRecharge; the record is encrypted
		// before it is stored.
		String encryptedRecord = ValnovioCrypto.Des(requestJson.getBytes(), null, 1);
		cacheStore.save(dateDescription, encryptedRecord);
	}

	/**
	 * Packs the reversal with the same two-layer scheme as submitRecharge, but sends only the
	 * order id and card fields rather than the full pay params.
	 */
	final void sendReverse() {
		RequestParams params = new RequestParams();
		try {
			JSONObject root = ApiClient.buildBaseParams(this);
			JSONObject param = new JSONObject();
			param.put("merchantCode", this.merchantCode);
			param.put("outOrderId", ValnovioCrypto.TripleDes_Encrypt(outOrderId.getBytes(), HexCodec.hexToBytes(AppConfig.DES_KEY)));
			param.put("cardNo", cardInfo.getCardNo());
			param.put("icNumber", ValnovioCrypto.TripleDes_Encrypt(cardInfo.getPanSequenceNumber().getBytes(), HexCodec.hexToBytes(AppConfig.DES_KEY)));
			param.put("dcData", ValnovioCrypto.TripleDes_Encrypt(cardInfo.getLoadRequest().getBytes(), HexCodec.hexToBytes(AppConfig.DES_KEY)));
			String packChiper = ValnovioCrypto.TripleDes_Encrypt(param.toString().getBytes(), AppConfig.PACKET_KEY.getBytes());
			param = new JSONObject();
			param.put("merchantCode", this.merchantCode);
			param.put("token", AppConfig.TOKEN);
			param.put("packChiper", packChiper);
			root.put("param", param.toString());
			params.put("PACKET", root.toString());
		} catch (Exception e) {
			// If packing fails, no post is made and the failure path runs at once, without
			// counting an attempt.
			e.printStackTrace();
			saveFailedRecord();
			payInProgress = false;
			tipsText.setText("充值失败，请重试");
			showErrorDialog("充值失败，请重试");
			return;
		}
		// Trace: after startReverse sets 0, calls one to three post with reverseAttempts at 1, 2
		// and 3; the fourth call sees 4 > 3, so it saves the record and shows the error instead of
		// posting.
		reverseAttempts++;
		if (reverseAttempts > 3) {
			saveFailedRecord();
			payInProgress = false;
			tipsText.setText("充值失败，请重试");
			showErrorDialog("充值失败，请重试");
		} else {
			// ReverseCallback gets the parsed status; the counter is kept across calls, so any
			// further call continues the same sequence.
			ApiClient.post(this, "load/reverse.do", params, new StatusResponseParser(), new ReverseCallback(this));
		}
	}

	/** 返回处理，放弃支付 */
	private void confirmAbandon() {
		// Reading is turned off while the question is shown, so a tap during it starts nothing.
		cardReadEnabled = false;
		dismissDialog();
		KeepSwipingListener keepListener = new KeepSwipingListener(this);
		AbandonLoadListener abandonListener = new AbandonLoadListener(this);
		dialog = new ConfirmDialog(this, "您确定放弃本次充值操作？", "取消", "确定", keepListener, abandonListener, true);
		dialog.setOnCancelListener(new KeepSwipingCancelListener(this));
		dialog.show();
	}

	/**
	 * Three cases in order: a running payment blocks back, an open PIN keyboard is closed and the
	 * screen returns to waiting for a card, and otherwise the user is asked to confirm abandoning.
	 */
	final void handleBackKey() {
		if (payInProgress) {
			showToast("充值正在进行中，请稍候");
		} else if (keyBoard != null && keyBoard.isShowing()) {
			keyBoard.hide();
			tipsText.setText("请重新刷卡");
			stateHandler.sendEmptyMessage(HIDEANIM_MSG);
			stateHandler.sendEmptyMessage(BEGINSEARCH_MSG);
			stateHandler.sendEmptyMessage(STOPBRUSH_MSG);
			cardReadEnabled = true;
		} else {
			confirmAbandon();
		}
	}

	@Override
	protected void initData(Bundle savedData) {
		super.initData(savedData);
		setContentView(ResourceHelper.getLayoutId(this, "nfc_load_activity_swiper_card"));
		// Reading stays off until setup finishes at the end of this method, so an early NFC intent
		// is ignored.
		cardReadEnabled = false;
		Intent intent = getIntent();
		if (intent != null)
			try {
				// A missing extra makes the parse throw something other than JSONException, hence
				// the second catch; after either error the method returns before the views or
				// tasks exist, and cardReadEnabled stays false.
				payParams = new JSONObject(intent.getStringExtra("PAYPARAM_KEY"));
			} catch (JSONException e) {
				e.printStackTrace();
				showErrorDialog("非法请求，数据格式异常");
				return;
			} catch (Exception e) {
				e.printStackTrace();
				showErrorDialog("非法请求，数据格式异常");
				return;
			}
		// The NFC manager is set up before any tag can be connected in onNewIntent.
		NfcManager.getInstance().init(this);
		nfcReader = NfcReader.create();
		payInProgress = false;
		readMode = 0;
		// parsePayParams must come before initViews, which shows amountText.
		parsePayParams(); // 设置交易金额
		initViews(); // 初始化View
		cardTranslate = (TranslateAnimation) AnimationUtils.loadAnimation(this, ResourceHelper.getAnimId(this, "nfc_load_card_translate"));

		//设置初始播放动画
		stateHandler.sendEmptyMessage(SHOWANIM_MSG);
		stateHandler.sendEmptyMessage(BEGINSEARCH_MSG);
		stateHandler.sendEmptyMessage(STOPBRUSH_MSG);

		// These task objects exist so that startReadCard has something to cancel on the first tap.
		cardReadTask = new CardReadTask(this);
		loadRequestTask = new LoadRequestTask(this);
		completeLoadTask = new CompleteLoadTask(this);
		verifyTask = new ChargeVerifyTask(this);
		// Holds the card data later read by notifyCardData, submitRecharge, sendReverse and
		// showLoadResult.
		cardInfo = new BankCardInfo();
		// Shows a dialog if NFC is missing or off, but reading is re-enabled on the next line
		// either way.
		checkNfc(); // 检测
		cardReadEnabled = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 517 is the request code used by showLoadResult; the result screen's code and extras are
		// passed on unchanged as this screen's result.
		if (requestCode == 517)
			ActivityLauncher.finishWithResult(this, resultCode, data.getExtras());
	}

	@Override
	protected void onDestroy() {
		// Stops all animations and the keyboard, then cancels the outstanding requests tied to
		// this activity before the base teardown.
		stateHandler.sendEmptyMessage(HIDEANIM_MSG);
		stateHandler.sendEmptyMessage(STOPSEARCH_MSG);
		stateHandler.sendEmptyMessage(STOPBRUSH_MSG);
		//键盘
		if (keyBoard != null) {
			if (keyBoard.isShowing()) {
				keyBoard.hide();
			}
			keyBoard.release();
		}
		ApiClient.cancelRequests(this, true);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; repeats from a held key fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			handleBackKey();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 传递intent,对卡片的唯一标识信息等,是这个intent的 extra数据里.
		if (null != intent && !TextUtils.isEmpty(intent.getAction())) {
			// Only NDEF or tech discovery actions are handled; other intents are ignored.
			if ((intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED) || intent.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED))) {
				if (cardReadEnabled) {
					// The flag is cleared before any work so that a second tap during this read is
					// ignored; every failure path sets it back to true.
					cardReadEnabled = false;
					Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					vibrate();
					if (null == tag) {
						showToast("读卡失败，请重新刷卡");
						tipsText.setText("请重新刷卡");
						stateHandler.sendEmptyMessage(HIDEANIM_MSG);
						stateHandler.sendEmptyMessage(BEGINSEARCH_MSG);
						stateHandler.sendEmptyMessage(STOPBRUSH_MSG);
						cardReadEnabled = true;
					} else {
						try {
							// If connect throws IOException, reading is re-enabled and
							// startReadCard is never reached.
							NfcManager.getInstance().connect(tag);
						} catch (IOException e) {
							e.printStackTrace();
							showToast("读卡失败，请重新刷卡");
							tipsText.setText("请重新刷卡");
							stateHandler.sendEmptyMessage(HIDEANIM_MSG);
							stateHandler.sendEmptyMessage(BEGINSEARCH_MSG);
							stateHandler.sendEmptyMessage(STOPBRUSH_MSG);
							cardReadEnabled = true;
							return;
						}
						startReadCard();
					}
				}
			}
		}
	}
}
