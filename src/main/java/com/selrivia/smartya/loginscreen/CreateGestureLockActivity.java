/*
 * A screen where the user draws a new unlock pattern twice. If the two drawings match, the pattern
 * is saved for the current account's phone number and gesture lock is turned on. The pattern
 * listener moves mState from Init to FirstChoiceValid, and reaching Confirm triggers the save. An
 * optional "TargetClass" extra chooses where to go after success or cancel. Each detected drawing
 * is cleared from the view 600 ms later, unless a new drawing starts first.
 */
package com.selrivia.smartya.loginscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.ScreenManager;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.mainscreen.MainActivity;
import com.selrivia.smartya.view.LockPatternUtils;
import com.selrivia.smartya.view.LockPatternView;
import com.selrivia.smartya.view.LockPatternView.Cell;

import java.util.ArrayList;
import java.util.List;

public class CreateGestureLockActivity extends BaseActivity {
	private TextView mInfoTextView;
	/**
	 * A copy of the first accepted drawing, which the second drawing is compared against.
	 */
	protected List<Cell> mChosenPattern = null;
	private LockPatternView mLockPatternView;
	/**
	 * Read from the "TargetClass" extra and cast to Class<?> when navigating. If it is null,
	 * success leads to MainActivity and the skip button is shown.
	 */
	private Object targetClass;
	
	private Toast mToast ;
	
	/**
	 * The states that we track.
	 */
	protected enum State {
		Init,
		FirstChoiceValid,
		Confirm
	};
	////////////////////////////////////////////////////////////
	/// views 
	/////////////////////////////////////////////////////////////
	private TextView skipButton ;
	private ImageView backButton ;
	private View backText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_key_create);
		Intent intent = getIntent();
		targetClass = intent.getSerializableExtra("TargetClass");
		// Unless the caller passes false, every other activity tracked by ScreenManager is closed,
		// leaving this one.
		if (intent.getBooleanExtra("do_clean", true)) {
			ScreenManager.getInstance().popAllActivityExceptOne(this);
		}
		mLockPatternView = (LockPatternView) this.findViewById(R.id.keycreate_create_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mInfoTextView = (TextView)findViewById(R.id.keycreate_set_password_info_text);
		
		mLockPatternView.setTactileFeedbackEnabled(false);
		this.skipButton = (TextView)findViewById(R.id.keycreate_skip_btn);
		this.backButton = (ImageView)findViewById(R.id.keycreate_reback_btn);
		this.backText = findViewById(R.id.keycreate_title_text);
		
		//根据目标界面修改显示行为
		if(targetClass != null){//代表取消的话要返回指定activity
			// With a target, skip is hidden and back or the title returns to that target. Without
			// one, back is hidden and skip is offered.
			this.skipButton.setVisibility(View.GONE);
			this.backButton.setOnClickListener(this.backOnClickListener);
			this.backText.setOnClickListener(this.backOnClickListener);
		}else{
			this.backButton.setVisibility(View.GONE);
			this.skipButton.setOnClickListener(this.skipOnClickListener);
		}
		
	}

	// Clears the pattern view.
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	/**
	 * Reuses one Toast, so a quick second message replaces the text instead of queueing another
	 * toast.
	 */
	private void showToast(CharSequence message) {
		if (mToast == null) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}
	/**
	 * Only updateState changes this, starting from Init.
	 */
	private State mState = State.Init;
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// Cancels a pending delayed clear, so it cannot wipe a drawing that is in progress.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<Cell> pattern) {
		}

		public void onPatternDetected(List<Cell> pattern) {
			if (pattern != null) {
				if (mState == State.Init) {
					// A short pattern is rejected with a toast, and the state stays Init.
					if (pattern.size() < LockPatternUtils.MIN_LOCK_PATTERN_SIZE) {
						showToast("密码太短");
					} else {
						// A copy is stored, so the saved first pattern does not depend on the list
						// object the view passed in.
						mChosenPattern = new ArrayList<Cell>(pattern);
						updateState(State.FirstChoiceValid);
						mInfoTextView.setText("请再次绘制解锁密码");
					}
				} else if (mState == State.FirstChoiceValid) {
					// List.equals compares cell by cell in order, using Cell's equals, so the same
					// cells drawn in a different order do not match.
					if (mChosenPattern.equals(pattern)) {
						updateState(State.Confirm);
					} else {
						mInfoTextView.setText("请绘制解锁密码");
						showToast("与第一次绘制不同，请重新绘制");
						// A mismatch drops the first pattern's role, and the next drawing becomes
						// a new first choice.
						updateState(State.Init);
					}
				}
				// This runs after every non-null detection, including rejected and mismatched
				// ones.
				mLockPatternView.postDelayed(mClearPatternRunnable, 600);
			}
		}
	};

	/**
	 * Entering Confirm saves and finishes at once. Other states are only recorded.
	 */
	private void updateState(State state) {
		mState = state;

		if (mState == State.Confirm) {
			saveChosenPatternAndFinish();
		}
	}

	private void saveChosenPatternAndFinish() {

		// Both the save and the enable flag are keyed by the current account's phone number, so
		// the pattern belongs to that account.
		SmartyaApp.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern,SmartyaApp.getInstance().getPersonalinfo().getAccount().getPhone());
		showToast("密码设置成功");
		SmartyaApp.getInstance().getLockPatternUtils().setNeedGestureLock(true,SmartyaApp.getInstance().getPersonalinfo().getAccount().getPhone());

		if(targetClass != null){//代表取消的话要返回指定activity
			// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target forward,
			// removing the activities above it, instead of stacking a new copy.
			startActivity(new Intent(this, (Class<?>) targetClass).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			this.finish();
		}else{
			startActivity(new Intent(this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			this.finish();
		}
	}

	/**
	 * Skip is only registered when no target was given, and it leaves without saving a pattern.
	 */
	private View.OnClickListener skipOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if(targetClass != null){//代表取消的话要返回指定activity
				startActivity(new Intent(CreateGestureLockActivity.this, (Class<?>) targetClass).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
				CreateGestureLockActivity.this.finish();
			}else{
				startActivity(new Intent(CreateGestureLockActivity.this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
				CreateGestureLockActivity.this.finish();
			}
		}
	};
	/**
	 * Back is only registered when a target was given, and it returns there without saving.
	 */
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if(targetClass != null){//代表取消的话要返回指定activity
				Intent intent = new Intent(CreateGestureLockActivity.this, (Class<?>) targetClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				CreateGestureLockActivity.this.finish();
			}else{
				startActivity(new Intent(CreateGestureLockActivity.this,LoginActivity.class));
				CreateGestureLockActivity.this.finish();
			}
		}
	};
}
