/*
 * Builds the personal tab. It inflates the layout once, binds the bill, coupon, account, ticket
 * and password rows, and shows the account phone, avatar, coupon badge and gesture-lock switch.
 * Turning the gesture lock off clears it directly. Turning it on or changing it first asks for the
 * login password, checks its format locally and verifies it again with a login call in
 * PasswordConfirmTask, which then opens the gesture creation screen. The lock state is read and
 * written per phone number through the app's lock pattern utilities, and updateView and
 * updateAccount refresh the page from the app's in-memory personal info.
 */
package com.selrivia.smartya.subscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.InfoSaveUtil;
import com.selrivia.smartya.content.Account;
import com.selrivia.smartya.content.Personalinfo;
import com.selrivia.smartya.loginscreen.CreateGestureLockActivity;
import com.selrivia.smartya.mainscreen.AccountActivity;
import com.selrivia.smartya.mainscreen.CouponActivity;
import com.selrivia.smartya.mainscreen.ModifyPasswordActivity;
import com.selrivia.smartya.mainscreen.MyMovieTickets;
import com.selrivia.smartya.mainscreen.MyProgressDialog;
import com.selrivia.smartya.mainscreen.TransactionActivity;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.util.XUtils;

/**
 * ClassName: MainMyView 类功能描述：我主页
 * 
 */
public class MainMyView extends MView {

	/**
	 * Request code for opening AccountActivity. The result is delivered to the hosting Activity,
	 * not to this class.
	 */
	private static final int ACCOUNT_WITH_DATA = 3001;

	private View v;

	private View myBillLayout;

	private View couponLayout;

	private View accountLayout;

	private View myModifyGestureLayout;

	private View myModifyPasswordLayout;

	private View ticketLayout;

	private ImageView gestureOnOffImag;

	private TextView phoneTextView;

	private ImageView avatarImage;

	private ImageView couponNewInfo;

	/**
	 * Progress dialog of the latest PasswordConfirmTask; each new task overwrites it in
	 * onPreExecute.
	 */
	private Dialog progressDialog;

	/**
	 * Only the latest confirmation task is kept here. Starting a new one cancels the previous one
	 * first.
	 */
	private PasswordConfirmTask passwordConfirmTask;

	public MainMyView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.main_my, null);
			initView();
		}
		return v;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == myBillLayout) {
				Intent intent = new Intent(context, TransactionActivity.class);
				context.startActivity(intent);
			} else if (v == couponLayout) {
				// Hides the new-coupon badge and clears the in-memory flag before opening the
				// list, so updateView will not show the badge again until the flag becomes true.
				couponNewInfo.setVisibility(View.INVISIBLE);
				// 设置个人信息属性
				SmartyaApp.getInstance().getPersonalinfo().isNewCoupon = false;

				Intent intent = new Intent(context, CouponActivity.class);
				context.startActivity(intent);
			} else if (v == myModifyGestureLayout) {
				// 更改手势密码
				createInputPasswordView();
			} else if (v == gestureOnOffImag) {
				// The switch state is keyed by the current account's phone. Turning it off clears
				// the stored pattern and the flag, and hides the modify row through
				// setGestureOnOffViewState.
				String phoneNum = SmartyaApp.getInstance().getPersonalinfo()
						.getAccount().getPhone();
				// 手势密码的使能开关
				if (SmartyaApp.getInstance().getLockPatternUtils()
						.getNeedGestureLock(phoneNum)) {
					// 当前状态是有手势密码，则关闭手势密码
					SmartyaApp.getInstance().getLockPatternUtils()
							.clearLock(phoneNum);
					SmartyaApp.getInstance().getLockPatternUtils()
							.setNeedGestureLock(false, phoneNum);
					setGestureOnOffViewState(false);
				} else {
					// 当前状态是无手势密码，则让用户创建手势密码
					createInputPasswordView();
				}
			} else if (v == accountLayout) {
				Intent intent = new Intent(context, AccountActivity.class);
				// Uses the tapped view's own context. If that context is not an Activity, the tap
				// does nothing.
				Context mContext = v.getContext();
				if (mContext instanceof Activity) {
					((Activity) mContext)
							.startActivityForResult(intent, ACCOUNT_WITH_DATA);
				}
			} else if (v == myModifyPasswordLayout) {
				Intent intent = new Intent(context,
						ModifyPasswordActivity.class);
				context.startActivity(intent);
			} else if (v == ticketLayout) {
				Intent intent = new Intent(context, MyMovieTickets.class);
				context.startActivity(intent);
			}
		}
	};

	@Override
	public void updateView() {
		String phoneNum = getPhoneNum();
		// phoneNum is null when neither memory nor the saved config holds an account. In that case
		// the switch keeps whatever image it already shows.
		if (phoneNum != null) {
			setGestureOnOffViewState(SmartyaApp.getInstance()
					.getLockPatternUtils().getNeedGestureLock(phoneNum));
		}

		// 如果有优惠券则显示感叹号
		if (SmartyaApp.getInstance().getPersonalinfo().isNewCoupon) {
			// This only shows the badge. Hiding it happens in the coupon click handler.
			couponNewInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取当前帐号，优先获取内存中的帐号，如果内存中没有则从本地配置文件获取
	 * 
	 * @return 帐号手机号码，可能为null
	 */
	private String getPhoneNum() {
		// The in-memory account wins; the saved config value is used only when memory has none.
		String phoneNum = getPhoneNumInRam();
		if (phoneNum == null) {
			phoneNum = InfoSaveUtil.getCurrentUserPhoneNum();
		}
		return phoneNum;
	}

	/**
	 * 获取内存中的当前帐号
	 * 
	 * @return 帐号手机号码，可能为null
	 */
	private String getPhoneNumInRam() {
		Personalinfo personalInfo = SmartyaApp.getInstance()
				.getPersonalinfo();
		if (personalInfo != null) {
			Account account = personalInfo.getAccount();
			if (account != null) {
				return account.getPhone();
			}
		}
		return null;
	}

	/**
	 * 登录成功后更新账号信息
	 */
	public void updateAccount() {
		// Does nothing when no account is loaded. Otherwise the masked phone is shown, and when
		// the photo string is non-empty the avatar is requested from the async loader, with the
		// per-phone image path and the default_user drawable.
		Account info = SmartyaApp.getInstance().getPersonalinfo().getAccount();
		if(info != null){
		phoneTextView.setText(info.getHidePhone());
		if (!info.getPhoto().isEmpty()) {
			SmartyaApp.getInstance().getAsynImageLoader()
					.showImageAsyn(
							avatarImage,
							info.getPhoto(),
							InfoSaveUtil
									.getUserImagePath(info.getPhone()),
							R.drawable.default_user,
							InfoSaveUtil
									.getUserImagePath(info.getPhone()));
					}
		}
	}

	private void initView() {
		myBillLayout = v.findViewById(R.id.main_my_bill_layout);
		couponLayout = v.findViewById(R.id.main_my_coupone_layout);
		accountLayout = v.findViewById(R.id.main_my_account);

		myModifyGestureLayout = v
				.findViewById(R.id.main_my_modifygesture_layout);
		myModifyPasswordLayout = v
				.findViewById(R.id.main_my_modifypassword_layout);
		gestureOnOffImag = (ImageView) v
				.findViewById(R.id.main_my_gesture_on_off_view);
		phoneTextView = (TextView) v.findViewById(R.id.main_my_phone);
		avatarImage = (ImageView) v.findViewById(R.id.imageView_main_my_layout);
		couponNewInfo = (ImageView) v
				.findViewById(R.id.main_my_coupone_new_info);
		if (SmartyaApp.getInstance().getPersonalinfo().isNewCoupon) {
			couponNewInfo.setVisibility(View.VISIBLE);
		}
		ticketLayout = v.findViewById(R.id.main_my_ticket_layout);

		myBillLayout.setOnClickListener(mOnClickListener);
		couponLayout.setOnClickListener(mOnClickListener);
		myModifyGestureLayout.setOnClickListener(mOnClickListener);
		gestureOnOffImag.setOnClickListener(mOnClickListener);
		accountLayout.setOnClickListener(mOnClickListener);
		myModifyPasswordLayout.setOnClickListener(mOnClickListener);
		ticketLayout.setOnClickListener(mOnClickListener);
		
		// This must come after every findViewById above, because updateView and updateAccount use
		// couponNewInfo, gestureOnOffImag, phoneTextView and avatarImage.
		updateView();
		updateAccount();
	}

	/**
	 * 根据当前的开关状态设置开关控件的图片
	 * 
	 * @param on_off
	 *            true表示打开，false表示关闭
	 */
	private void setGestureOnOffViewState(boolean on_off) {
		// true shows the switch_on image and the modify-gesture row. false shows switch_off and
		// removes that row from the layout with GONE.
		if (on_off) {
			gestureOnOffImag.setImageResource(R.drawable.switch_on);
			myModifyGestureLayout.setVisibility(View.VISIBLE);
		} else {
			gestureOnOffImag.setImageResource(R.drawable.switch_off);
			myModifyGestureLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog closes and verification starts only when the input passes checkPassword. Invalid
	 * input leaves the dialog open and shows a toast.
	 */
	private void createInputPasswordView() {
		View passwordPopView = LayoutInflater.from(context).inflate(
				R.layout.input_password, null);
		View passwordPopViewConfirm = passwordPopView
				.findViewById(R.id.input_password_confirm);
		View passwordPopViewCancel = passwordPopView
				.findViewById(R.id.input_password_cancel);
		final EditText passwordPopViewEditText = (EditText) passwordPopView
				.findViewById(R.id.input_password_edit);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(passwordPopView);
		dialog.show();

		passwordPopViewConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkPassword(passwordPopViewEditText.getText().toString())) {
					dialog.dismiss();

					// Cancels an unfinished earlier task, so its onPostExecute skips its result
					// handling.
					if (passwordConfirmTask != null) {
						passwordConfirmTask.cancel(true);
						passwordConfirmTask = null;
					}
					passwordConfirmTask = new PasswordConfirmTask();
					// The arguments are passed phone first, then password, which matches params[0]
					// and params[1] in doInBackground.
					passwordConfirmTask.execute(SmartyaApp.getInstance()
							.getPersonalinfo().getAccount().getPhone(),
							passwordPopViewEditText.getText().toString());
				}
			}
		});
		passwordPopViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private Toast mToast;

	/**
	 * Reuses one centred Toast, so a new message replaces the text of the one already on screen
	 * instead of queuing another.
	 */
	private void showToast(CharSequence message) {
		if (mToast == null) {
			mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	/**
	 * 检查密码
	 */
	private boolean checkPassword(String itemPassword) {
		boolean result = false;
		// The checks run in order and only the first failing one shows a toast. For example, a
		// 5-character entry fails the length test, as does a 17-character one, while 6 to 16
		// characters go on to the per-character check in XUtils.
		if (itemPassword.equals("")) {
			// 密码为空
			showToast("请输入密码");
		} else if (itemPassword.length() < 6 || itemPassword.length() > 16) {
			// 密码格式错误，密码长度不是6-16位
			showToast("密码格式错误，密码由6-16位任意数字、字母组成");
		} else if (!XUtils.checkEachChar(itemPassword)) {
			// 密码格式错误，密码包含非法字符
			showToast("密码格式错误，密码由6-16位任意数字、字母组成");
		} else {
			// 密码合格
			result = true;
		}
		return result;
	}

	private class PasswordConfirmTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// The dialog is kept in progressDialog so onPostExecute can dismiss it. A newer task
			// replaces it in onPreExecute.
			progressDialog = MyProgressDialog.show(context, "登录中...", true, false);
		}

		@Override
		protected Integer doInBackground(String... params) {

			// 登录
			return NetWorking.userLogin(SmartyaApp.getInstance()
					.getPersonalinfo(), params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A cancelled task does nothing here, not even dismiss its dialog.
			if (!isCancelled()) {
				progressDialog.dismiss();
				// On 200 the user info is saved and the gesture creation screen opens, with this
				// view's context class as TargetClass and do_clean set to false. On 213 the
				// wrong-password toast is shown. Any other code shows a generic failure toast.
				switch (result) {
				case 200:
					SmartyaApp.getInstance().saveUserInfo();
					// 跳入修改手势密码界面
					Intent intent = new Intent(context,
							CreateGestureLockActivity.class);
					intent.putExtra("TargetClass", context.getClass());
					intent.putExtra("do_clean", false);
					context.startActivity(intent);
					break;
				case 213:
					showToast("密码错误!");
					break;
				default:
					showToast("验证失败");
					break;
				}
			}
		}
	}

}
