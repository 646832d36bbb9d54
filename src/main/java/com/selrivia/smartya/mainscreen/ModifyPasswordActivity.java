/*
 * Lets the user change their password through three fields: the old password, the new password and
 * the new password again. Each field drops any character that checkEachChar rejects as it is
 * typed, and its keyboard action runs that field's check. Tapping confirm checks all three fields
 * in order. If they pass, resetPasswordTask sends the old and new passwords, together with the
 * getUId and getSId values of the app's personal info, through NetWorking.resetPassword. The
 * returned code is turned into a toast, and only code 200 closes the screen.
 */
package com.selrivia.smartya.mainscreen;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.util.XUtils;

public class ModifyPasswordActivity extends HomePageActivity {
	private View backtext;
	private View confirmView;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText newPassword2Edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);

		confirmView = findViewById(R.id.modify_password_confirm);
		oldPasswordEdit = (EditText) findViewById(R.id.modify_password_old_password_edit);
		newPasswordEdit = (EditText) findViewById(R.id.modify_password_new_password_edit);
		newPassword2Edit = (EditText) findViewById(R.id.modify_password_new_password2_edit);
		// The confirm view and the back text share one listener, which tells them apart by
		// comparing the clicked view's identity.
		confirmView.setOnClickListener(mOnClickListener);
		
		backtext = findViewById(R.id.modify_password_text);
		backtext.setOnClickListener(mOnClickListener);
		
		oldPasswordEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning true consumes the Next action, so focus stays on the
						// old-password field while it is empty; returning false lets the keyboard
						// move on.
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							return !checkOldPasswordEmpty(oldPasswordEdit
									.getText().toString());
						}
						return false;
					}
				});

		oldPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The first character that is not a digit or letter is removed. The delete
				// re-enters this watcher, so removal repeats until checkEachChar accepts the text.
				if (!XUtils.checkEachChar(s.toString())) {
					showToast("密码格式错误，密码由6-16位任意数字、字母组成");
					int bad = 0;
					while (XUtils.checkEachChar(String.valueOf(s.charAt(bad)))) bad++;
					s.delete(bad, bad + 1);
				}
			}
		});

		newPasswordEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the one-argument format check runs here, because the second field
						// may not be filled in yet.
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							return !checkNewPassword(newPasswordEdit.getText()
									.toString());
						}
						return false;
					}
				});

		newPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!XUtils.checkEachChar(s.toString())) {
					showToast("密码格式错误，密码由6-16位任意数字、字母组成");
					// Same removal as in the old-password watcher. For example, with "ab#c" the
					// loop stops at bad = 2, and delete(2, 3) leaves "abc".
					int bad = 0;
					while (XUtils.checkEachChar(String.valueOf(s.charAt(bad)))) bad++;
					s.delete(bad, bad + 1);
				}
			}
		});

		newPassword2Edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The Done action on the last field runs the full check: the new
						// password's format, a non-empty repeat, and equality of the two.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							return !checkNewPassword(newPasswordEdit.getText()
									.toString(), newPassword2Edit.getText()
									.toString());
						}
						return false;
					}
				});

		newPassword2Edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!XUtils.checkEachChar(s.toString())) {
					showToast("密码格式错误，密码由6-16位任意数字、字母组成");
					int bad = 0;
					while (XUtils.checkEachChar(String.valueOf(s.charAt(bad)))) bad++;
					s.delete(bad, bad + 1);
				}
			}
		});
	}
	
	/**
	 * One listener serves both clickable views. The confirm branch reads all three fields at click
	 * time rather than caching them.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == backtext){
				finish();
			}else if (v == confirmView) {
				String oldPassword = oldPasswordEdit.getText().toString();
				String newPassword = newPasswordEdit.getText().toString();
				String newPassword2 = newPassword2Edit.getText().toString();
				// The task is started only after every client-side check passes, so the server
				// never gets an empty or malformed new password from here.
				if (checkPassword(oldPassword, newPassword, newPassword2)) {
					// The argument order matters: doInBackground reads params[0] as the old
					// password and params[1] as the new one.
					new resetPasswordTask().execute(oldPassword, newPassword);
				}
			}
		}
	};

	private boolean checkPassword(String oldPassword, String newPassword,
			String newPassword2) {
		// The && short-circuits, so only the first failing check shows its toast, and the
		// new-password checks are skipped while the old password is empty.
		return checkOldPasswordEmpty(oldPassword)
				&& (checkNewPassword(newPassword, newPassword2));
	}

	private boolean checkOldPasswordEmpty(String password) {
		if (password.equals("")) {
			showToast("请输入原密码");
			return false;
		}
		return true;
	}

	/**
	 * Accepts only lengths 6 through 16 made of characters that checkEachChar allows. For example,
	 * "12345" (length 5) and a 17-character string both reach the else branch and return false.
	 */
	private boolean checkNewPassword(String password) {
		if (password.equals("")) {
			showToast("请输入新密码");
		} else if (password.length() >= 6 && password.length() <= 16) {
			if (!XUtils.checkEachChar(password)) {
				showToast("新密码格式错误，密码由6-16位任意数字、字母组成");
			} else {
				return true;
			}
		} else {
			showToast("新密码格式错误，密码由6-16位任意数字、字母组成");
		}
		return false;
	}

	/**
	 * Runs the single-field check first, then requires a non-empty repeat that equals the new
	 * password exactly. Each failure shows its own toast and returns false.
	 */
	private boolean checkNewPassword(String newPassword, String newPassword2) {
		if (checkNewPassword(newPassword)) {
			if (newPassword2.equals("")) {
				showToast("请再次输入新密码");
			} else if (!newPassword.equals(newPassword2)) {
				showToast("两次输入的新密码不一致，请重新设置");
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * A single toast instance shared by all messages on this screen.
	 */
	private Toast mToast;

	/**
	 * The toast is created once and then only has its text replaced. A burst of messages therefore
	 * updates one visible toast instead of queuing several.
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

	/**
	 * Sends the reset request off the UI thread, shows a wait dialog while it runs, and maps the
	 * server's integer code to a message.
	 */
	private class resetPasswordTask extends MAsyncTask<String, Void, Integer> {

		AlertDialog alertDialog ;
		
		/**
		 * The dialog is built when the task is constructed, which happens in the click handler on
		 * the UI thread. onPreExecute only has to show it.
		 */
		resetPasswordTask() {
			AlertDialog.Builder builder= new AlertDialog.Builder(ModifyPasswordActivity.this);
			builder.setMessage("请稍等...");
			alertDialog= builder.create();
		}

		@Override
		protected void onPreExecute() {
			alertDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The user and session identifiers are read from the app singleton at request time, in
			// addition to the two passwords passed to execute.
			return NetWorking.resetPassword(params[0], params[1], SmartyaApp
					.getInstance().getPersonalinfo().getUId(), SmartyaApp
					.getInstance().getPersonalinfo().getSId());
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is dismissed before the early-return check, so it closes even when the
			// result is ignored.
			alertDialog.dismiss();
			super.onPostExecute(result);
			// The result is ignored when the MAsyncTask flag postExecuteFinished is set or the
			// task was cancelled.
			if(postExecuteFinished || isCancelled())return;
			switch (result) {
			case 200:
				showToast("修改成功");
				// Only the success code closes the screen. Every other code leaves the fields in
				// place so the user can retry.
				finish();
				break;
			case 201:
				showToast("参数为空或缺少参数!");
				break;
			case 202:
				showToast("用户不存在!");
				break;
			case 203:
				showToast("解析参数异常!");
				break;
			case 204:
				showToast("非法手机号!");
				break;
			case 205:
				showToast("系统错误!");
				break;
			case 206:
				showToast("非法手机号!");
				break;
			case 210:
				showToast("修改密码失败!");
				break;
			case 211:
				showToast("新密码不能和老密码相同!");
				break;
			case 212:
				showToast("原密码输入错误!");
				break;
			case 213:
				showToast("修改密码失败，请确认手机系统时间设置是否正确!");
				break;
			// Any code not listed, such as one outside 200 to 213, gets a generic failure message.
			default:
				showToast("修改失败");
				break;
			}

		}

	}

}
