/*
 * Shows a sign-in form, checks the phone number and password on the device, and sends them to
 * NetWorking.userLogin in a background task. When either input field gains focus, the input area
 * slides up by the logo's height and the logo fades. Any click handled by onClick first calls
 * reloadlogo, which reverses that shift; moveflag keeps the two directions paired. A result of 200
 * saves the user info, marks the account as logged in, and opens the gesture-lock setup or the
 * main screen before closing. Every other result shows a toast, and one Toast instance is reused
 * so that each new message replaces the previous one.
 */
package com.selrivia.smartya.loginscreen;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.ScreenManager;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.InfoSaveUtil;
import com.selrivia.smartya.content.Personalinfo;
import com.selrivia.smartya.mainscreen.MainActivity;
import com.selrivia.smartya.mainscreen.MyProgressDialog;
import com.selrivia.smartya.network.NetWorking;

/**
 * 登陆界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button loginButton;               //登陆按钮
    private TextView startRegistButton;         //注册按钮
    private TextView findPasswordButton;        //找回密码
    private EditText phoneEditText;             //手机号输入框
    private EditText passwordEditText;          //密码输入框
    private ImageView logoView;                 //大logo
    private View loginView;
    private View spaceview;
    private View bottomview;
    /**
     * Captured when the fields gain focus and reused when sliding back, so the upward and downward
     * offsets cancel exactly.
     */
    private int logoHeight;
    /**
     * True while the input area is shifted up. It stops a second shift when focus moves between
     * the two fields, and it makes reloadlogo do nothing when no shift has happened.
     */
    private boolean moveflag = false;
    private Toast mToast;
    private View inputView;

    /**
     * Created in LoginTask.onPreExecute and dismissed in onPostExecute.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        /** 关闭管理栈中除本界面外的所有activity */
        ScreenManager.getInstance().popAllActivityExceptOne(LoginActivity.this);

        /* 设置输入法布局模式，仅用于高于3.0的系统*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The layout moves itself through the focus animation, so the window is kept from
            // resizing or panning when the keyboard appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        loginButton = (Button) findViewById(R.id.login_btn);
        startRegistButton = (TextView) findViewById(R.id.start_regist_btn);
        findPasswordButton = (TextView) findViewById(R.id.find_password_btn);
        phoneEditText = (EditText) findViewById(R.id.login_phone_edit);
        passwordEditText = (EditText) findViewById(R.id.login_password_edit);
        logoView = (ImageView) findViewById(R.id.login_img);
        loginView = findViewById(R.id.login_logo);
        spaceview = findViewById(R.id.login_space);
        bottomview = findViewById(R.id.login_bottom);
        inputView = findViewById(R.id.login_input);

        loginButton.setOnClickListener(this);
        startRegistButton.setOnClickListener(this);
        findPasswordButton.setOnClickListener(this);
        loginView.setOnClickListener(this);
        bottomview.setOnClickListener(this);

        // On the keyboard's Next action, returning true consumes the action when the number is
        // invalid, so focus stays on the phone field. Returning false lets the default handling
        // move focus on.
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String phone = phoneEditText.getText().toString();
                    if (!checkPhone(phone)) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Prefills the last saved phone number when one exists.
        String phoneNum = InfoSaveUtil.getCurrentUserPhoneNum();
        if (phoneNum != null) {
            phoneEditText.setText(phoneNum);
        }

        // Both fields share one listener, so whichever field gains focus first triggers the shift.
        phoneEditText.setOnFocusChangeListener(myFocusListener);
        passwordEditText.setOnFocusChangeListener(myFocusListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SmartyaApp.getInstance().updateIsCurrentRunningForeground();
    }

    @Override
    public void onClick(View v) {
        // Runs on every click, including clicks on loginView and bottomview, which do nothing
        // else. The layout is therefore restored before logging in or opening another screen.
        reloadlogo();
        if (v == loginButton) {
            String phoneNum = phoneEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            if (loginParameterCheck(phoneNum, password)) {
                // Argument order must match params[0] (phone) and params[1] (password) in
                // doInBackground.
                new LoginTask().execute(phoneNum, password);
            }
        } else if (v == startRegistButton) {
            Intent intent = new Intent(this, RegistActivity.class);
            startActivity(intent);
        } else if (v == findPasswordButton) {
            Intent intent = new Intent(this, FindPasswordActivity.class);
            startActivity(intent);
        } else if (v == loginView) {
        }
    }

    //============================================private method===============================================

    /**
     * 重新布局。
     * 用于点击登陆等按钮后，对主界面重新布局，恢复原位置。
     */
    private void reloadlogo() {
        if (moveflag) {
            moveflag = false;

            // Before Honeycomb the logo was only hidden with GONE and nothing was translated, so
            // showing it again is enough.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                logoView.setVisibility(View.VISIBLE);

                // Moves focus to spaceview so neither field keeps it; the next focus on a field
                // fires myFocusListener again.
                spaceview.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

            } else {
                // Removes the fill-after fade, which restores the logo's full opacity.
                logoView.clearAnimation();

                spaceview.requestFocus();
                // inputView was already offset by -logoHeight, so it animates down by logoHeight
                // and is then offset by +logoHeight. For example, with a 120px logo, -120 + 120
                // puts it back at its original position.
                TranslateAnimation translate = new TranslateAnimation(0.0f,
                        0.0f, 0, logoHeight);
                translate.setDuration(500);
                translate
                        .setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The animation is cleared before the real offset. Otherwise the
                                // finished translation would draw on top of the new position and
                                // double the move.
                                inputView.clearAnimation();
                                inputView.offsetTopAndBottom(logoHeight);
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        INPUT_METHOD_SERVICE);
                                // 隐藏软键盘
                                imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                            }

                        });
                inputView.startAnimation(translate);
            }
        }
    }

    View.OnFocusChangeListener myFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the first focus gain while unshifted starts the animation; later focus changes
            // between the fields are ignored.
            if (hasFocus && !moveflag) {
                moveflag = true;
                // Fades the logo to 20% opacity, and fillAfter keeps it faded until reloadlogo
                // clears the animation.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setDuration(500);

                // Read at focus time, when layout has already given the logo its measured height.
                logoHeight = logoView.getHeight();
                TranslateAnimation translate = new TranslateAnimation(0.0f,
                        0.0f, 0, -logoHeight);
                translate.setFillAfter(true);
                translate.setDuration(500);
                translate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        inputView.clearAnimation();
                        // A TranslateAnimation only moves the drawing. offsetTopAndBottom moves
                        // the view itself so that touches land on the visible fields, and it is
                        // cleared first to avoid a doubled shift.
                        inputView.offsetTopAndBottom(-logoHeight);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                //api版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    logoView.startAnimation(alphaAnimation);
                    inputView.startAnimation(translate);
                } else {
                    // Older versions get no animation: the logo is removed from layout and the
                    // fields reflow upward.
                    logoView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 登陆信息合法性检测
     *
     * @param phoneNum 账户为手机号
     * @param password 密码
     * @return 是否合法
     */
    private boolean loginParameterCheck(String phoneNum, String password) {
        // Checks run in order, and the first failure shows its toast and returns false. For
        // example, "1380013800" has 10 digits and stops at the length check. A password passes on
        // length alone, from 6 to 16 inclusive.
        boolean ret = false;
        if (phoneNum.equals("")) {
            showToast("请输入手机号码");
        } else if (phoneNum.length() != 11) {
            showToast("请输入11位手机号码");
        } else if (password.equals("")) {
            showToast("请输入登录密码");
        } else if (password.length() >= 6 && password.length() <= 16) {
            ret = true;
        } else {
            showToast("密码格式错误，密码由6-16位任意数字、字母组成");
        }

        return ret;
    }


    private void showToast(CharSequence message) {
        // The Toast is created and centered once, then reused with new text so that quick repeats
        // do not queue.
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    /**
     * Applies the same two phone checks as loginParameterCheck, with its own messages; used for
     * the keyboard's Next action.
     */
    private boolean checkPhone(String phone) {
        boolean check = false;
        if (phone.equals("")) {
            showToast("请输入您的手机号");
        } else if (phone.length() != 11) {
            showToast("请正确输入11位电话号码");
        } else {
            check = true;
        }
        return check;
    }
    //============================================inherited class===============================================

    /**
     * 登陆任务
     */

    private class LoginTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // Assigned to the activity field so that onPostExecute on the UI thread can dismiss
            // it.
            progressDialog = MyProgressDialog.show(LoginActivity.this,
                    "登录中...", true, false);
        }

        /**
         * Passes the app-wide Personalinfo along with the credentials; onPostExecute later reads
         * the account phone from this same object.
         */
        @Override
        protected Integer doInBackground(String... params) {
            /*验证用户名与密码*/
            return NetWorking.userLogin(
                    SmartyaApp.getInstance().getPersonalinfo(), params[0],
                    params[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed before any branch, so it closes on success and on failure
            // alike.
            progressDialog.dismiss();
            switch (result) {
                // 200 is the only code that proceeds. Each listed code shows a fixed message, and
                // anything else falls to default.
                case 200:
                    Personalinfo personalInfo = SmartyaApp.getInstance()
                            .getPersonalinfo();
                    String phone = personalInfo.getAccount().getPhone();

                    String localSavePhone = InfoSaveUtil
                            .getCurrentUserPhoneNum();
                    // Compared with the stored number before saveUserInfo runs. A missing number
                    // or a different account marks this as a first login.
                    if (localSavePhone == null
                            || !localSavePhone.equals(phone)) {
                        SmartyaApp.getInstance().isFirstLogin = true;
                    }

                    SmartyaApp.getInstance().saveUserInfo();

                    // 保存当前账号未退出登录
                    InfoSaveUtil.saveCurrentUserIsLogout(false);

                    /** 启动手势锁设置界面或主界面*/
                    if (SmartyaApp.getInstance().getLockPatternUtils()
                            .getNeedGestureLock(phone)
                            && !SmartyaApp.getInstance().getLockPatternUtils()
                            .savedPatternExists(phone)) {
                        // Gesture-lock setup opens only when this phone's account needs a gesture
                        // lock and has no saved pattern yet; otherwise the main screen opens.
                        Intent intent = new Intent(LoginActivity.this,
                                CreateGestureLockActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LoginActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                    }

                    // Finishes the login screen so that Back from the next screen does not return
                    // here.
                    LoginActivity.this.finish();
                    break;
                case 201:
                    showToast("请填写完整");
                    break;
                case 202:
                    showToast("用户不存在");
                    break;
                case 204:
                    showToast("非法手机号");
                    break;
                case 211:
                    showToast("登录失败，用户数据无效!");
                    break;
                case 212:
                    showToast("登录失败，用户已被冻结!");
                    break;
                case 213:
                    showToast("登录失败，密码错误!");
                    break;
                case 214:
                    showToast("登录失败，请确认手机系统时间设置是否正确!");
                    break;
                default:
                    // Unlike the other branches, this one uses a new Toast built from a string
                    // resource instead of the shared mToast.
                    Toast.makeText(LoginActivity.this,
                            R.string.net_connect_fail, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }

    }
}
