/*
 * Registration screen: the user enters a phone number, a password twice and a six-character SMS
 * captcha, and must keep the agreement box ticked. Each field is checked locally as the user types
 * or presses Next/Done, and again all together on submit. Tapping the captcha label starts
 * GetCaptchaTask and a shared TimeCount countdown at the same moment; GetCaptchaTask stops that
 * countdown again if the request fails. Submitting runs RegistTask, and on success it opens
 * gesture-lock creation. One Toast is reused for every validation message, and onDestroy cancels
 * the timer.
 */
package com.selrivia.smartya.loginscreen;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.InfoSaveUtil;
import com.selrivia.smartya.mainscreen.MyProgressDialog;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.util.XUtils;

public class RegistActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private EditText phoneEditText;
	private EditText passwordEditText;
	private EditText passwordAgainEditText;
	private EditText captchaEditText;
	private TextView getCaptchaTextView;
	private Button registButton;
	private TextView protocolText;
	private ImageView protocolCheckImageView;
	/**
	 * Starts true, so the agreement box is first drawn as checked; taps on the box flip it, and
	 * submit checks it last.
	 */
	private boolean readProtocol = true;
	private TimeCount timeCount;// 计时器
	private Dialog progressDialog;
	private View backtext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		// Adjust-resize shrinks the layout when the keyboard opens; myFocusListener relies on this
		// to scroll the captcha field into view.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		registButton = (Button) findViewById(R.id.regist_btn);
		getCaptchaTextView = (TextView) findViewById(R.id.regist_get_captcha_view);
		phoneEditText = (EditText) findViewById(R.id.regist_phone_edit);
		passwordEditText = (EditText) findViewById(R.id.regist_set_password_edit);
		passwordAgainEditText = (EditText) findViewById(R.id.regist_set_password_again_edit);
		captchaEditText = (EditText) findViewById(R.id.regist_captcha_edit);
		protocolCheckImageView = (ImageView) findViewById(R.id.regist_protocol_check);
		protocolText = (TextView) findViewById(R.id.regist_protocol_text);
		backtext = findViewById(R.id.regist_text);

		protocolText
				.setText(Html
						.fromHtml("<u>我已阅读并同意《用户协议》</u>"));
		registButton.setOnClickListener(this);
		getCaptchaTextView.setOnClickListener(this);
		protocolCheckImageView.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		backtext.setOnClickListener(this);

		initInputCheck();
		setReadProtocolCheckedImage();
	}

	@Override
	public void onDestroy() {
		// A running captcha countdown stops with the page.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == backtext) {
			Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
			// With both flags, an existing LoginActivity is brought to the front and the
			// activities above it are cleared, instead of a second login screen being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (v == registButton) {
			String phone = phoneEditText.getText().toString();
			String password = passwordEditText.getText().toString();
			String passwordAgain = passwordAgainEditText.getText().toString();
			String captchar = captchaEditText.getText().toString();
			if (checkRegistParameter(phone, password, passwordAgain, captchar)) {
				// The four strings arrive in RegistTask as params[0..3] and are forwarded to
				// userRegister in this order: phone, password, captcha, empty string.
				new RegistTask().execute(phone, password, captchar, "");
			}
		} else if (v == getCaptchaTextView) {
			// The countdown starts as soon as the request is sent, before any reply; the failure
			// branches of GetCaptchaTask cancel it and restore the label.
			if (checkPhone(phoneEditText.getText().toString())) {
				new GetCaptchaTask().execute(phoneEditText.getText().toString());
				if (timeCount == null) {
					// The timer is built once, on the first tap, and reused; 60000 ms in total
					// with one tick every 1000 ms.
					timeCount = new TimeCount(60000, 1000);
				}
				timeCount.start();
			}
		} else if (v == protocolCheckImageView) {
			readProtocol = !readProtocol;
			setReadProtocolCheckedImage();
		} else if (v == protocolText) {
			Intent intent = new Intent(RegistActivity.this, ProtocolActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * In each editor-action listener, returning true consumes the Next or Done action, so focus
	 * stays on a field that failed its check; returning false lets the keyboard move on.
	 */
	void initInputCheck() {
		// 1.注册流程中，第一个输入框，点击下一步时确认手机号码
		phoneEditText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							if (!checkPhone(phoneEditText.getText().toString())) {
								return true;
							}
						}
						return false;
					}
				});

		// 2.输入第二个输入框(密码)时，自动验证密码的合法性
		passwordEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// The watcher runs after every edit, so pasted text with several invalid
				// characters loses one per pass until the check succeeds.
				if (!XUtils.checkEachChar(s.toString())) {
					showToast("密码格式错误，密码由6-16位任意数字、字母组成");
					// 密码格式不正确，删除当前输入的字符
					int bad = 0;
					while (XUtils.checkEachChar(String.valueOf(s.charAt(bad)))) bad++;
					// This removes the first character that is not a digit or letter. Editing here
					// re-enters this watcher with the shortened text.
					s.delete(bad, bad + 1);
				}
			}
		});
		passwordEditText.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							if (!checkPassword(passwordEditText.getText()
									.toString())) {
								return true;
							}
						}
						return false;
					}
				});

		// 3.输入第三个输入框(密码窗口)时，自动验证密码的合法性
		passwordAgainEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (!XUtils.checkEachChar(s.toString())) {
					showToast("密码格式错误，密码由6-16位任意数字、字母组成");
					// 密码格式不正确，删除当前输入的字符
					int bad = 0;
					while (XUtils.checkEachChar(String.valueOf(s.charAt(bad)))) bad++;
					s.delete(bad, bad + 1);
				}
			}
		});
		passwordAgainEditText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							// The two-argument check also re-validates the first password field,
							// so Next here can fail on that field's content.
							if (!checkPassword(passwordEditText.getText()
									.toString(), passwordAgainEditText.getText()
									.toString())) {
								return true;
							}
						}
						return false;
					}
				});

		// 4.验证码的合法性判断
		captchaEditText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (!checkCaptchar(captchaEditText.getText()
									.toString())) {
								return true;
							}
						}
						return false;
					}
				});
		// Scrolls to the bottom when the captcha field gains focus.
		captchaEditText.setOnFocusChangeListener(myFocusListener);
	}

	View.OnFocusChangeListener myFocusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				ScrollView sl_center = (ScrollView) findViewById(R.id.regist_ScrollView);
				// Scrolling by the view's own height reaches the bottom, so the lowest field and
				// the button stay above the keyboard.
				sl_center.scrollTo(0, sl_center.getHeight());
			}
		}
	};

	private Toast mToast;

	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queuing
	 * behind it.
	 */
	private void showToast(CharSequence message) {
		if (mToast == null) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	private void setReadProtocolCheckedImage() {
		if (readProtocol) {
			protocolCheckImageView.setBackgroundResource(R.drawable.checked);
		} else {
			protocolCheckImageView.setBackgroundResource(R.drawable.unchecked);
		}
	}

	/**
	 * Checks run in order: phone, passwords, captcha, then agreement. The first failing check
	 * shows its own toast and the later ones are skipped, so the user sees one message at a time.
	 */
	private boolean checkRegistParameter(String phone, String password,
			String passwordAgain, String captchar) {
		boolean result = false;
		if (checkPhone(phone)) {
			if (checkPassword(password, passwordAgain)) {
				if (checkCaptchar(captchar)) {
					if (!readProtocol) {
						showToast("请阅读用户协议");
					} else {
						result = true;
					}
				}
			}
		}
		return result;
	}

	private boolean checkPhone(String phone) {
		boolean result = false;
		if (phone.equals("")) {
			showToast("请输入您的手机号");
		} else if (phone.length() != 11) {// 手机号码长度为11位
			showToast("请正确输入11位手机号码");
		} else {
			result = true;
		}
		return result;
	}

	private boolean checkPassword(String password) {
		boolean result = false;
		if (password.equals("")) {
			// Bounds are inclusive: a 5-character password fails here, and both 6 and 16
			// characters pass on to the character check.
			showToast("请输入密码");
		} else if (password.length() < 6 || password.length() > 16) {
			// 密码长度不对，密码需为 6 至 16 位
			showToast("密码格式错误，密码由6-16位任意数字、字母组成");
		} else if (!XUtils.checkEachChar(password)) {
			// 密码格式错误，密码需为数字或者字母
			showToast("密码格式错误，密码由6-16位任意数字、字母组成");
		} else {
			result = true;
		}
		return result;
	}

	private boolean checkPassword(String password, String passwordAgain) {
		boolean result = false;
		if (checkPassword(password)) {
			// Runs only after the first password passes, so an empty first field reports that
			// field, not a mismatch.
			if (passwordAgain.length() == 0) {
				showToast("请再次输入密码");
			} else if (!password.equals(passwordAgain)) {
				showToast("两次输入密码不一致");
			} else {
				result = true;
			}
		}
		return result;
	}

	private boolean checkCaptchar(String captchar) {
		boolean result = false;
		if (captchar.equals("")) {
			showToast("请输入验证码");
		} else if (captchar.length() != 6) {
			showToast("验证码长度为6位");
		} else {
			result = true;
		}
		return result;
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			getCaptchaTextView.setText("获取");
			getCaptchaTextView.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCaptchaTextView.setClickable(false);
			// Integer division truncates: 59400 ms remaining shows "59秒".
			getCaptchaTextView.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	private class GetCaptchaTask extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected Integer doInBackground(String... params) {
			return NetWorking.getCaptcha(params[0], 0);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 200 means the SMS was sent. Every other code stops the countdown at once so the user
			// can ask again.
			switch (result) {
			case 200:
				showToast("已向您"
						+ phoneEditText.getText().toString()
						+ "的手机发送验证码短信");
				break;
			case 210:
				// timeCount is never null here, because the click handler creates it before
				// executing this task.
				timeCount.cancel();
				timeCount.onFinish();
				// 该手机号已注册
				showToast("该手机号已注册");
				break;
			default:
				timeCount.cancel();
				timeCount.onFinish();
				Toast.makeText(RegistActivity.this,
						R.string.net_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	private class RegistTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			// The dialog is stored in a field because onPostExecute, not this method, dismisses
			// it.
			progressDialog = MyProgressDialog.show(RegistActivity.this,
					"注册中...", true, false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Clears the app-wide running info before registering, so data left from an earlier
			// session is not sent with the request.
			SmartyaApp.getInstance().clearRunningInfo();
			return NetWorking.userRegister(SmartyaApp.getInstance()
					.getPersonalinfo(), params[0], params[1], params[2],
					params[3]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismissed before the switch, so the dialog closes on every result code.
			progressDialog.dismiss();
			switch (result) {
			case 200:
				// Marks the first login before saving user info, so the flag is part of the saved
				// info and the next screen can see it.
				SmartyaApp.getInstance().isFirstLogin = true;
				
				SmartyaApp.getInstance().saveUserInfo();

				// 设置当前账号为已登录
				InfoSaveUtil.saveCurrentUserIsLogout(false);
				// 注册后，进入手势密码创建页面
				Intent intent = new Intent(RegistActivity.this,
						CreateGestureLockActivity.class);
				startActivity(intent);
				
				finish();
				break;
			// Codes 201–213 map to server messages; the user stays on this screen to retry.
			case 201:
				showToast("参数为空或缺少参数");
				break;
			case 202:
				showToast("用户不存在");
				break;
			case 203:
				showToast("解析参数异常");
				break;
			case 204:
				showToast("非法手机号");
				break;
			case 205:
				showToast("系统错误");
				break;
			case 210:
				showToast("该手机号已注册");
				break;
			case 211:
				showToast("验证码错误");
				break;
			case 212:
				showToast("注册用户失败");
				break;
			case 213:
				showToast("验证码失效");
				break;
			// Any unlisted code, including a failed connection, shows the generic network error.
			default:
				Toast.makeText(RegistActivity.this,
						R.string.net_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}
}
