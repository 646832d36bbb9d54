/*
 * Lets a user reset a forgotten password by entering a phone number, requesting an SMS captcha,
 * typing the new password twice and the captcha, then submitting. The reset button runs
 * checkResetParameter (phone, then the password pair, then the captcha) before ResetPasswordTask
 * sends the phone, password and captcha. The captcha link starts GetCaptchaTask together with a
 * 60-second TimeCount that keeps the link disabled while it counts. Editor-action listeners and
 * text watchers call the same check methods as the user moves between fields, and every message
 * except one network error goes through one shared Toast. On a successful reset, the saved gesture
 * lock for that phone is cleared, the user is marked logged out, and the screen closes.
 */
package com.selrivia.smartya.loginscreen;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.InfoSaveUtil;
import com.selrivia.smartya.mainscreen.MyProgressDialog;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.util.XUtils;

/**
 * 忘记密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{

    private Button resetButton;
    private EditText phoneEditText;
    private EditText captchaEditText;
    private EditText passwordEditText;
    private EditText passwordAgainEditText;
    private Toast mToast;
    /**
     * Created on the first captcha request and reused for later ones; GetCaptchaTask cancels it on
     * a failed request, and onDestroy stops it.
     */
    private TimeCount timeCount;
    private TextView getCaptchaTextView;
    /**
     * Set in ResetPasswordTask.onPreExecute and dismissed in its onPostExecute.
     */
    private Dialog progressDialog;
    /**
     * Tapping this view finishes the activity without sending anything.
     */
    private View backtext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password);

        resetButton = (Button) findViewById(R.id.find_password_btn);
        getCaptchaTextView = (TextView) findViewById(R.id.find_password_get_captcha_view);
        phoneEditText = (EditText) findViewById(R.id.find_password_phone_edit);
        passwordEditText = (EditText) findViewById(R.id.find_password_set_password_edit);
        passwordAgainEditText = (EditText) findViewById(R.id.find_password_set_password_again_edit);
        captchaEditText = (EditText) findViewById(R.id.find_password_captcha_edit);

        backtext = findViewById(R.id.find_password_text);
        
        resetButton.setOnClickListener(this);
        getCaptchaTextView.setOnClickListener(this);
        backtext.setOnClickListener(this);
        // Listeners are attached only after every field has been looked up, because several of
        // them read other fields' text.
        initInputCheck();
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
        if(v == backtext) {
            finish();
        }else if (v == resetButton) {
            String phone = phoneEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            String passwordAgain = passwordAgainEditText.getText().toString();
            String captchar = captchaEditText.getText().toString();
            // Each check shows its own toast when it fails, so nothing is sent and the user sees
            // the reason.
            if(checkResetParameter(phone, password, passwordAgain, captchar)){
                // The order phone, password, captcha must match params[0], params[1] and params[2]
                // in ResetPasswordTask.doInBackground.
                new ResetPasswordTask().execute(new String[]{phone, password, captchar});
            }
        } else if (v == getCaptchaTextView) {
           if (checkPhone(phoneEditText.getText().toString())) {
                // The request starts before timeCount is created, but onPostExecute runs on the
                // main thread after this click handler returns, so timeCount is already set when
                // GetCaptchaTask may cancel it.
                new GetCaptchaTask().execute(new String[]{phoneEditText.getText().toString()});
                if (timeCount == null) {
                    timeCount = new TimeCount(60000, 1000);
                }
                // The countdown starts at once rather than after the server answers, so the link
                // stays locked while the request is in flight.
                timeCount.start();
            }
        }
    }
    
    void initInputCheck() {

        phoneEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the Next action, so focus stays on the phone field until
                // checkPhone passes; any other action returns false and gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String phone = phoneEditText.getText().toString();
                    if (!checkPhone(phone)) {
                        return true;
                    }
                }
                return false;
            }

        });
        
        passwordEditText.addTextChangedListener(new TextWatcher(){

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
                // Modifying the Editable here fires afterTextChanged again, so the first character
                // that is not a digit or letter is removed until checkEachChar accepts the text.
                if (!XUtils.checkEachChar(s.toString())){
                    showToast("密码格式错误，密码由6-16位任意数字、字母组成");
                    // Scans from index 0 for the first character that checkEachChar rejects; for
                    // "ab#c", bad stops at 2, "#" is deleted, and the text becomes "abc".
                    int bad = 0;
                    while (XUtils.checkEachChar(String.valueOf(s.charAt(bad)))) bad++;
                    s.delete(bad, bad + 1);
                }
                
            }
            
        });
        
        

        passwordEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String password = passwordEditText.getText().toString();
                    if (!checkPassword(password)) {
                        return true;
                    }
                }
                return false;
            }
        });
        passwordAgainEditText.addTextChangedListener(new TextWatcher(){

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
                // Uses the same single-character removal as the password field's watcher, applied
                // here to the confirmation field.
                if (!XUtils.checkEachChar(s.toString())){
                    showToast("密码格式错误，密码由6-16位任意数字、字母组成");
                    int bad = 0;
                    while (XUtils.checkEachChar(String.valueOf(s.charAt(bad)))) bad++;
                    s.delete(bad, bad + 1);
                }
                
            }
            
        });

        passwordAgainEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String password = passwordEditText.getText().toString();
                    String passwordAgain = passwordAgainEditText.getText().toString();
                    // The two-argument check validates the first password again before comparing,
                    // so a bad first password is also reported from this field.
                    if (!checkPassword(password, passwordAgain)) {
                        return true;
                    }
                }
                return false;
            }

        });
        
        captchaEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The captcha is checked on the Done action rather than Next, unlike the other
                // fields.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String captchar = captchaEditText.getText().toString();
                    if (!checkCaptchar(captchar)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * One Toast is kept and only its text is replaced, so quick successive messages overwrite each
     * other instead of queueing.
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

    private boolean checkResetParameter(String phone, String password, String passwordAgain,
            String captchar) {
        // The checks run phone, then passwords, then captcha, and stop at the first failure, so
        // each submit shows at most one toast.
        boolean isCanGoon = false;

        if(checkPhone(phone)) {
            if(checkPassword(password, passwordAgain)) {
                if(checkCaptchar(captchar)){
                    isCanGoon = true;
                }
            }
        }
        return isCanGoon;
    }

    private boolean checkPhone(String phone) {
        boolean isCanGoon = false;
        if(phone.equals("")){
            showToast("请输入您的手机号");
        }else if(phone.length() != 11) {
            showToast("请正确输入11位手机号码");
        }else {
            isCanGoon = true;
        }
        return isCanGoon; 
    }

    private boolean checkPassword(String password) {
        boolean isCanGoon = false;
        if(password.equals("")){
            showToast("请输入密码");
        }else if(password.length() < 6 || password.length() > 16) {
            showToast("密码格式错误，密码由6-16位任意数字、字母组成");
        }
        else {
            // The length is checked first, so the per-character check only runs on text of 6 to 16
            // characters.
            if (!XUtils.checkEachChar(password)){
                showToast("密码格式错误，密码由6-16位任意数字、字母组成");
            }else{
                isCanGoon = true;
            }
        }
        return isCanGoon; 

    }
    
    private boolean checkPassword(String password, String passwordAgain) {
        boolean isCanGoon = false;
        if(checkPassword(password)){
            // An empty confirmation gets its own prompt instead of the mismatch message.
            if(passwordAgain.length() == 0) {
                showToast("请再次输入密码");
            }else if(!password.equals(passwordAgain)) {
                showToast("两次输入密码不一致");
            }else {
                isCanGoon = true;
            }
        }
        return isCanGoon; 
    }

    private boolean checkCaptchar(String captchar) {
        boolean isCanGoon = false;
        if(captchar.equals("")){
            showToast("请输入验证码");
        }else if(captchar.length() != 6) {
            showToast("验证码长度为6位");
        }else {
            isCanGoon = true;
        }
        return isCanGoon; 
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * Restores the link label and makes it tappable again; GetCaptchaTask also calls this
         * directly after cancel() to reset the link at once.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            getCaptchaTextView.setText("获取");
            getCaptchaTextView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Clickability is set on every tick, which keeps the link disabled for the whole
            // countdown.
            getCaptchaTextView.setClickable(false);
            // Shows whole seconds left, truncated: 42500 ms remaining displays as 42 plus the
            // seconds suffix.
            getCaptchaTextView.setText(millisUntilFinished / 1000 + "秒");
        }
    }
    
    private class GetCaptchaTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return NetWorking.getCaptcha(params[0], 1);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Code 200 keeps the countdown running and confirms the SMS for the typed number. Code
            // 212 and every other code cancel the timer and call onFinish, so the user can ask
            // again at once. The default branch shows a new Toast with the network-failure string
            // rather than using showToast.
            switch (result) {
            case 200:
                showToast("已向您" + phoneEditText.getText().toString() + "的手机发送验证码短信");
                break;
            case 212:
                timeCount.cancel();
                timeCount.onFinish();
                showToast("该手机号未注册");
                break;
            default:
                timeCount.cancel();
                timeCount.onFinish();
                Toast.makeText(FindPasswordActivity.this, R.string.net_connect_fail,
                        Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
    
    private class ResetPasswordTask extends MAsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the network call and held in progressDialog so
            // onPostExecute can dismiss it.
            progressDialog = MyProgressDialog.show(FindPasswordActivity.this, "设置中...", true, false);
        }
        
        @Override
        protected Integer doInBackground(String... params) {
            // Running info is cleared before the request is sent, whether or not the reset then
            // succeeds.
            SmartyaApp.getInstance().clearRunningInfo();
            return NetWorking.forgetPassword(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed before the early-return check, so it closes even when the
            // result is ignored.
            progressDialog.dismiss();
            super.onPostExecute(result);
            // postExecuteFinished comes from MAsyncTask; when it is true, or the task was
            // cancelled, the result code is not acted on.
            if (postExecuteFinished || isCancelled()){
                return;
            }
            switch (result) {
                case 200:
                    showToast("新密码设置成功");
                    // Clearing the saved pattern for the typed phone means
                    // GestureUnlockActivity.onResume finds no pattern for it and sends the user to
                    // LoginActivity.
                    SmartyaApp.getInstance().getLockPatternUtils()
                    .clearLock(phoneEditText.getText().toString());
                    InfoSaveUtil.saveCurrentUserIsLogout(true);
                    finish();
                    break;
                // This task treats 202 as an unregistered phone, whereas GetCaptchaTask uses 212
                // for that message.
                case 202:
                    showToast("该手机号未注册");
                    break;
                default:
                    showToast("新密码设置失败");
                    break;
            }
        }
    }
}
