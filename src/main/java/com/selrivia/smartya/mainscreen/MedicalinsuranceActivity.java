/*
 * Looks up medical insurance details by an ID code and shows them in the screen's fields. onCreate
 * binds the result views and places a search overlay, built by createSearchView, over main_layout.
 * The overlay filters the typed characters and opens the soft keyboard. When XUtils.checkIdcode
 * accepts the code, it shows a progress dialog and runs searchTask. On a 200 result the overlay is
 * removed, the search-again button appears and updateview copies the shared info object into the
 * views; tapping that button builds and adds a new overlay.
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
import com.selrivia.smartya.content.Medicalinsurance;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.util.XUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MedicalinsuranceActivity extends HomePageActivity {
	
	private View backtext;
	/**
	 * searchAgainView is the button that reopens the search. searchView below is the overlay
	 * itself.
	 */
	private View searchAgainView;
	private View searchView;
	private View searchStart;
	private EditText idcodeEditText;
	private FrameLayout main_layout;
	
	private TextView accountview;
	private TextView month_check;
	private TextView balanceview;
	private TextView month_income;
	private TextView month_cutin;
	private TextView month_interest;
	private TextView month_other;
	private TextView month_outcome;
	private TextView month_consume;
	private TextView month_recharge;
	private TextView other_outcome;
	private ImageView statusimg1;
	private ImageView statusimg2;
	private ImageView statusimg3;
	
	/**
	 * Created on the first search and reused by later ones. doInBackground passes it to
	 * NetWorking.medicalinsurance, and updateview reads its fields after a 200 result.
	 */
	private Medicalinsurance info = null;
	private Dialog pd = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicalinsurance);
		backtext = findViewById(R.id.medicalinsurance_text);
		backtext.setOnClickListener(mOnClickListener);
		searchAgainView = findViewById(R.id.medicalinsurance_find);
		searchAgainView.setOnClickListener(mOnClickListener);
		// Hidden while the search overlay is up; it becomes visible again only after a successful
		// search.
		searchAgainView.setVisibility(View.INVISIBLE);
		accountview = (TextView) findViewById(R.id.medicalinsurance_account);
		month_check = (TextView) findViewById(R.id.medicalinsurance_month_check);
		balanceview = (TextView) findViewById(R.id.medicalinsurance_balance);
		month_income = (TextView) findViewById(R.id.medicalinsurance_month_income);
		month_cutin = (TextView) findViewById(R.id.medicalinsurance_month_cutin);
		month_interest = (TextView) findViewById(R.id.medicalinsurance_month_interest);
		month_other = (TextView) findViewById(R.id.medicalinsurance_month_other);
		month_outcome = (TextView) findViewById(R.id.medicalinsurance_month_outcome);
		month_consume = (TextView) findViewById(R.id.medicalinsurance_month_consume);
		month_recharge = (TextView) findViewById(R.id.medicalinsurance_month_recharge);
		other_outcome = (TextView) findViewById(R.id.medicalinsurance_other_outcome);
		statusimg1 = (ImageView) findViewById(R.id.medicalinsurance_status1);
		statusimg2 = (ImageView) findViewById(R.id.medicalinsurance_status2);
		statusimg3 = (ImageView) findViewById(R.id.medicalinsurance_status3);
		main_layout = (FrameLayout) findViewById(R.id.medicalinsurance_layout);
		
		// The overlay is added last, so it sits above the result views in the FrameLayout.
		searchView = createSearchView();
		main_layout.addView(searchView);
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backtext) {
				finish();
			} else if (v == searchAgainView) {
				searchAgainView.setVisibility(View.INVISIBLE);
				// Points searchView at a new overlay, which also rebinds idcodeEditText and
				// searchStart to that overlay's views.
				searchView = createSearchView();
				main_layout.addView(searchView);
			}
		}
	};
	
	private View createSearchView(){
		View search_view = LayoutInflater.from(this).inflate(
				R.layout.social_search, null, false);
		searchStart = search_view.findViewById(R.id.search_btn);
		searchStart.setOnClickListener(mOnClickListener);
		idcodeEditText = (EditText) search_view.findViewById(R.id.search_edit);
		idcodeEditText.requestFocus();
		// Waits 500 ms so the new field is attached and focused before the keyboard is requested,
		// then ends the Timer's thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) idcodeEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(idcodeEditText, 0);
				timer.cancel();
			}
		}, 500);
		
		// Replaces the mOnClickListener set above, because a View keeps only one click listener,
		// so search clicks reach only this handler.
		searchStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String idcode = idcodeEditText.getText().toString();
				// The progress dialog and the task start only when checkIdcode accepts the text;
				// it receives the activity as its context.
				if(XUtils.checkIdcode(MedicalinsuranceActivity.this, idcode)){
					pd = MyProgressDialog.show(MedicalinsuranceActivity.this, true,
							false);
					new searchTask().execute(idcode);
				}
			}
		});
		idcodeEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Drops the first character that is not allowed. The delete fires this watcher
				// again on the shorter text.
				if (!XUtils.checkEachChar(s.toString())) {
					Toast.makeText(MedicalinsuranceActivity.this, "身份证格式错误", Toast.LENGTH_SHORT)
							.show();
					// Scans from index 0 while single characters pass. For example, if characters
					// 0 and 1 pass and character 2 fails, i stops at 2 and delete(2, 3) removes
					// it.
					int i = 0;
					while (XUtils.checkEachChar(String.valueOf(s.charAt(i)))) i++;
					s.delete(i, i + 1);
				}
			}
		});
		return search_view;
	}

	private void updateview(){
		accountview.setText(info.card_num);
		balanceview.setText(info.balance);
		month_check.setText(info.month_check);
		month_income.setText(info.month_income);
		month_cutin.setText(info.month_cutin);
		month_interest.setText(info.month_interest);
		month_other.setText(info.month_other);
		month_outcome.setText(info.month_outcome);
		month_consume.setText(info.month_consume);
		month_recharge.setText(info.month_recharge);
		other_outcome.setText(info.other_outcome);
		// Each status shows social_1 only for the exact text 享受; any other value shows social_2.
		// The same rule is applied to all three flags.
		if(info.basic_medical.equals("享受")){
			statusimg1.setImageResource(R.drawable.social_1);
		}else{
			statusimg1.setImageResource(R.drawable.social_2);
		}
		if(info.supplementary_medical.equals("享受")){
			statusimg2.setImageResource(R.drawable.social_1);
		}else{
			statusimg2.setImageResource(R.drawable.social_2);
		}
		if(info.public_servant_medical.equals("享受")){
			statusimg3.setImageResource(R.drawable.social_1);
		}else{
			statusimg3.setImageResource(R.drawable.social_2);
		}
	}
	private class searchTask extends MAsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// Runs on the worker thread. Because info is kept across searches, a later search
			// writes into the same object that the views were filled from.
			if(info==null){
				info=new Medicalinsurance();
			}
			return NetWorking.medicalinsurance(params[0], info,
					SmartyaApp.getInstance().getPersonalinfo().getUId(), 
					SmartyaApp.getInstance().getPersonalinfo().getSId());
		}

		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			super.onPostExecute(result);
			if (postExecuteFinished||isCancelled()) {
				return;
			}
			switch (result) {
			case 200:
				// Removes the overlay that searchView currently refers to, which reveals the
				// results, and shows the search-again button so that a new overlay can be added.
				main_layout.removeView(searchView);
				searchAgainView.setVisibility(View.VISIBLE);
				updateview();
				break;
			default:
				Toast.makeText(MedicalinsuranceActivity.this, "查询信息失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}
}
