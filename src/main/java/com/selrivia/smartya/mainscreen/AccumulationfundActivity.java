/*
 * Looks up fund account details for an ID code. A search overlay with an input field is added over
 * the result views, and its button validates the code, then runs searchTask behind a progress
 * dialog. The task fills one shared Accumulationfund object. On a 200 reply the overlay is
 * removed, updateview fills the fields and a search-again button appears, which adds a new
 * overlay. Each overlay opens the keyboard after a delay and strips characters that XUtils
 * rejects.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Accumulationfund;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.util.XUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 公积金
 */
public class AccumulationfundActivity extends HomePageActivity {

	private View backtext;
	private View searchAgainView;
	private TextView accountview;
	private TextView statusview;
	private TextView balanceview;
	private TextView unitview;
	private TextView personview;
	private ImageView statusimg;
	private FrameLayout main_layout;

	private Accumulationfund info = null;

	private View searchStart;
	private View searchView;
	private EditText idcodeEditText;
	private Dialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accumulationfund);

		backtext = findViewById(R.id.accumulationfund_text);
		backtext.setOnClickListener(mOnClickListener);
		searchAgainView = findViewById(R.id.accumulationfund_find);
		searchAgainView.setOnClickListener(mOnClickListener);
		// Hidden until a search succeeds.
		searchAgainView.setVisibility(View.INVISIBLE);

		accountview = (TextView)findViewById(R.id.accumulationfund_account);
		statusview = (TextView)findViewById(R.id.accumulationfund_status);
		balanceview = (TextView)findViewById(R.id.accumulationfund_balance);
		unitview = (TextView)findViewById(R.id.accumulationfund_unit_paid_date);
		personview = (TextView)findViewById(R.id.accumulationfund_person_paid_date);
		statusimg = (ImageView)findViewById(R.id.accumulationfund_status_pic);

		main_layout = (FrameLayout)findViewById(R.id.accumulationfund_layout);
		searchView = createSearchView();
		// The overlay sits on top of the result views inside the FrameLayout.
		main_layout.addView(searchView);
	}

	/**
	 * Inflates a new overlay on every call and rebinds searchStart and idcodeEditText to the
	 * newest views.
	 */
	private View createSearchView() {
		View v = LayoutInflater.from(this).inflate(R.layout.social_search, null, false);
		searchStart = v.findViewById(R.id.search_btn);
		searchStart.setOnClickListener(mOnClickListener);
		idcodeEditText = (EditText)v.findViewById(R.id.search_edit);
		idcodeEditText.requestFocus();
		// The 500 ms delay gives the freshly added view time to attach before the keyboard is
		// requested. The task then ends the Timer's thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager)idcodeEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(idcodeEditText, 0);
				timer.cancel();
			}
		}, 500);

		// 增加验证是否为身份证号码的事件
		searchStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String idcode = idcodeEditText.getText().toString();
				if (XUtils.checkIdcode(AccumulationfundActivity.this, idcode)) {
					// Dismissed in searchTask.onPostExecute.
					pd = MyProgressDialog.show(
							AccumulationfundActivity.this, true, false);
					new searchTask().execute(idcode);
				}
			}
		});

		// 对个别字符的键入进行判断
		idcodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// On a rejected character the first rejected character is removed. The deletion
				// fires this watcher again until the text passes.
				if(!XUtils.checkEachChar(s.toString())){
					Toast.makeText(AccumulationfundActivity.this,
							"身份证格式错误",Toast.LENGTH_SHORT).show();
					int i = 0;
					while (XUtils.checkEachChar(String.valueOf(s.charAt(i)))) i++;
					s.delete(i, i+1);
				}
			}
		});

		return v;
	}

	/**
	 * Requires info filled by a successful search with a non-null status. Only exactly "正常"
	 * selects social_1; any other status gets social_2.
	 */
	private void updateview(){
		accountview.setText(info.account+"    "+info.name);
		statusview.setText(info.status);
		balanceview.setText(info.balance);
		unitview.setText(info.unit_paid_date);
		personview.setText(info.person_paid_date);
		if (info.status.equals("正常")){
			statusimg.setImageResource(R.drawable.social_1);
		} else {
			statusimg.setImageResource(R.drawable.social_2);
		}
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backtext) {
				finish();
			} else if (v == searchAgainView) {
				searchAgainView.setVisibility(View.INVISIBLE);
				// Adds a fresh overlay; the previous one was already removed when the search
				// succeeded.
				searchView = createSearchView();
				main_layout.addView(searchView);
			}
		}
	};

	private class searchTask extends MAsyncTask<String, Void, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			// Created once and reused, so each search overwrites the fields of the same object
			// that updateview reads.
			if(info == null){
				info = new Accumulationfund();
			}
			return NetWorking.accumulationfund(params[0], info,
					SmartyaApp.getInstance().getPersonalinfo().getUId(),
					SmartyaApp.getInstance().getPersonalinfo().getSId());
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismissed before the result guard, so the dialog closes even when the result is
			// ignored.
			pd.dismiss();
			super.onPostExecute(result);
			if (!postExecuteFinished && !this.isCancelled()) {
				// Only 200 switches to the result view; any other code keeps the overlay open for
				// another try.
				switch(result){
					case 200:
						main_layout.removeView(searchView);
						searchAgainView.setVisibility(View.VISIBLE);
						updateview();
						break;
					default:
						Toast.makeText(AccumulationfundActivity.this,
				"查询信息失败",
				Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
	}
}
