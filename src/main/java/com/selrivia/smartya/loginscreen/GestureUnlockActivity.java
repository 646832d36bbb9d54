/*
 * Shows the gesture lock screen for the saved user and decides where to go once a pattern has been
 * drawn. onResume sends the user to LoginActivity unless the user is logged in and has a saved
 * pattern; otherwise it fills in the phone and avatar from local or account data. A correct
 * pattern either opens the class passed in the TargetClass extra, or runs GetUserInfoTask and then
 * opens MainActivity. Wrong patterns are counted against
 * LockPatternUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT, and reaching that limit clears the user's
 * pattern, logs out and goes to login. The forget-gesture and other-user buttons also lead to
 * LoginActivity.
 */
package com.selrivia.smartya.loginscreen;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.InfoSaveUtil;
import com.selrivia.smartya.content.Account;
import com.selrivia.smartya.content.Personalinfo;
import com.selrivia.smartya.mainscreen.MainActivity;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.view.LockPatternUtils;
import com.selrivia.smartya.view.LockPatternView;
import com.selrivia.smartya.view.LockPatternView.Cell;
import com.selrivia.smartya.view.LockPatternView.OnPatternListener;
import com.polyvi.xface.lib.XFaceLibLauncher;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GestureUnlockActivity extends BaseActivity {
    private LockPatternView mLockPatternView;
    /**
     * Only ever incremented, so failures add up for the life of this activity instance; reaching
     * the limit ends the screen.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    private TextView mHeadTextView;
    private ImageView avatarImage;
    private Toast mToast;
    /**
     * Kept so that onDestroy can cancel a user-info request that is still running.
     */
    private GetUserInfoTask getUserInfoTask;
    private volatile AtomicBoolean gestureReady = new AtomicBoolean(false);
    private volatile AtomicBoolean webInfoReady = new AtomicBoolean(false);
    private TextView phoneTextView, forgetGestureKeyButton, otherUserLoginButton;
    /**
     * Read as a Serializable extra and cast to Class when the pattern matches; when it is null,
     * the flow goes through GetUserInfoTask to MainActivity instead.
     */
    private Object targetClass; // the activity to start if gesture checked correctly
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gesture_key_unlock);
        targetClass = getIntent().getSerializableExtra("TargetClass");
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        mHeadTextView = (TextView) findViewById(R.id.unlock_info_text);
        phoneTextView = (TextView) findViewById(R.id.unlock_phone_text);
        forgetGestureKeyButton = (TextView) findViewById(R.id.unlock_forget_gesture_key_btn);
        otherUserLoginButton = (TextView) findViewById(R.id.unlock_other_user_login_btn);
        mLockPatternView.setOnPatternListener(mUnlockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(false);
        forgetGestureKeyButton.setOnClickListener(forgetGestureKeyOnClickListener);
        otherUserLoginButton.setOnClickListener(otherUserLoginOnClickListener);
        avatarImage = (ImageView)findViewById(R.id.unlock_face_image);
    }

    @Override
    protected void onResume() {
        // Read once here and used both for the redirect check and for the local avatar path.
        String currentUserPhoneNum = InfoSaveUtil.getCurrentUserPhoneNum();
        super.onResume();
        SmartyaApp.getInstance().setIsCurrentRunningForeground(true);
        // Any one of three things sends the user to LoginActivity: the app-level logout flag, no
        // stored phone, or no saved pattern for that phone. The return skips filling in the views
        // below.
        if (SmartyaApp.getInstance().getIsUserLogout()
                || currentUserPhoneNum == null
                || !SmartyaApp.getInstance().getLockPatternUtils()
                        .savedPatternExists(currentUserPhoneNum)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        
        // On first start, the display uses locally saved data; a missing path or a file that fails
        // to decode leaves the avatar as laid out.
        if(SmartyaApp.getInstance().getIsFirstStart()){
            Personalinfo pInfo = SmartyaApp.getInstance().getPersonalinfo();
            if(pInfo.hidedPhoneNum != null){
                phoneTextView.setText(pInfo.hidedPhoneNum);
            }
            String localUserImagePath = InfoSaveUtil.getUserImagePath(currentUserPhoneNum);
            if(localUserImagePath!=null){
                Bitmap bitmap = BitmapFactory.decodeFile(localUserImagePath);
                if(bitmap != null){
                    avatarImage.setImageBitmap(bitmap);
                }
            }
        }else {
            // Otherwise the loaded Account supplies the hidden phone and the photo; with a null
            // account, the views stay unchanged.
            Account account = SmartyaApp.getInstance().getPersonalinfo().getAccount();
            if(account != null) {
                phoneTextView.setText(account.getHidePhone());
                webInfoReady.set(true);
                if (!account.getPhoto().isEmpty()) {
                    // The photo URL is loaded asynchronously with default_user as the placeholder,
                    // and the user's local image path is passed in two argument positions.
                    SmartyaApp
                            .getInstance()
                            .getAsynImageLoader()
                            .showImageAsyn(
                                    avatarImage,
                                    account.getPhoto(),
                                    InfoSaveUtil.getUserImagePath(account
                                            .getPhone()), R.drawable.default_user,
                                    InfoSaveUtil.getUserImagePath(account
                                            .getPhone()));
                }
            }
        }
    }
    
    @Override
    public void onBackPressed(){
        // Back launches the home screen instead of finishing, so this activity stays alive rather
        // than being closed.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void onDestroy(){
        if(getUserInfoTask != null) {
            getUserInfoTask.cancel(true);
        }
        super.onDestroy();
    }
    
    @Override
    protected void onStop(){
        super.onStop();
    }

    // Clear the pattern.
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            // Posted two seconds after a wrong pattern, and removed again when a new pattern
            // starts or the view is cleared.
            mLockPatternView.clearPattern();
        }
    };

    private void showToast(CharSequence message) {
        if (mToast == null) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    protected OnPatternListener mUnlockPatternListener = new OnPatternListener() {

        public void onPatternStart() {
            // Removing the pending clear stops a delayed clear from wiping a pattern the user has
            // just begun.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCellAdded(List<Cell> pattern) {
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null) {
                return;
            }
            // The drawn cells are checked against the pattern stored for the phone number that
            // InfoSaveUtil currently holds.
            if (SmartyaApp.getInstance().getLockPatternUtils()
                    .checkPattern(pattern, InfoSaveUtil.getCurrentUserPhoneNum())) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                if (targetClass != null) {
                    Intent intent = new Intent(GestureUnlockActivity.this, (Class) targetClass);
                    System.out.println(targetClass);
                    // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target
                    // below in the stack and removes the activities above it, rather than stacking
                    // a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    getUserInfoTask = new GetUserInfoTask();
                    Personalinfo personalinfo = SmartyaApp.getInstance().getPersonalinfo();
                    // UId and SId arrive as params[0] and params[1] in
                    // GetUserInfoTask.doInBackground.
                    getUserInfoTask.execute(personalinfo.getUId(), personalinfo.getSId());
                }
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                mFailedPatternAttemptsSinceLastTimeout++;
                // With a limit N, the first wrong pattern gives retry N-1; at the Nth failure
                // retry is 0, so the timeout toast and a header showing 0 appear, and the check
                // below then ends the session in the same call.
                int retry = LockPatternUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT - mFailedPatternAttemptsSinceLastTimeout;
                if (retry >= 0) {
                    if (retry == 0) {
                        showToast("您已5次输错密码，请30秒后再试");
                    }
                    mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
                    mHeadTextView.setVisibility(View.VISIBLE);
                    mHeadTextView.setTextColor(Color.RED);
                }
                // At or past the limit, the pattern is removed, the app logs out, XFace is ended
                // and LoginActivity replaces this screen, so no delayed clear is posted.
                if (mFailedPatternAttemptsSinceLastTimeout >= LockPatternUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT) {
                    showToast("您已连续5次输错，手势解锁将关闭，请重新登录");
                    // 删除这个用户的手势并退出登录
                    String phoneNum = InfoSaveUtil.getCurrentUserPhoneNum();
                    SmartyaApp.getInstance().getLockPatternUtils().clearLock(phoneNum);
                    SmartyaApp.getInstance().userLogout();
                    XFaceLibLauncher.endXface();
                    // 跳转登录页面 
                    Intent intent = new Intent(GestureUnlockActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    mLockPatternView.postDelayed(mClearPatternRunnable, 2L * 1000L); // clear
                                                                                      // pattern
                                                                                      // after
                                                                                      // 2s
                }
            }
        }
    };

    private OnClickListener forgetGestureKeyOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new Builder(GestureUnlockActivity.this);
            builder.setMessage("忘记手势密码，需重新登录");
            // The positive button, labelled cancel, only dismisses the dialog; the negative
            // button, labelled relogin, clears the current user's pattern and opens LoginActivity.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SmartyaApp.getInstance().getLockPatternUtils()
                            .clearLock(InfoSaveUtil.getCurrentUserPhoneNum());
                    Intent intent = new Intent(GestureUnlockActivity.this, LoginActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            });
            builder.create().show();
        }

    };

    private OnClickListener otherUserLoginOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unlike the forget flow, this keeps the current user's saved pattern and only ends
            // XFace before switching to LoginActivity.
            XFaceLibLauncher.endXface();
            Intent intent = new Intent(GestureUnlockActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

    };

    /**
     * Confirm finishes this activity; cancel only dismisses the dialog.
     */
    protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GestureUnlockActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private class GetUserInfoTask extends MAsyncTask<String, Void, Integer> {
    
        @Override
        protected Integer doInBackground(String... params) {
            // Passes the shared Personalinfo along with UId and SId, and returns
            // NetWorking.getUser's result code.
            return NetWorking.getUser(SmartyaApp.getInstance().getPersonalinfo(), params[0],
                    params[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The result code is not inspected: MainActivity opens and this screen finishes in
            // every case.
            Intent intent = new Intent(GestureUnlockActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
