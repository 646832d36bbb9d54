/*
 * Shows a read-only list of past payments passed in the Intent extras, with the account, its name
 * and the money unit used for the headers. The list goes straight to PaymentHistoryAdapter, and
 * both the back label and hardware back just finish with a slide-out animation.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.adapter.PaymentHistoryAdapter;
import com.selrivia.smartya.content.PaymentHistory;

import java.util.ArrayList;

/**
 * 缴费历史账单
 */
public class PaymentHistoryActivity extends BaseActivity implements OnClickListener{
	
	public static final String KEY_NAME = "name";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_LIST = "list";
	public static final String KEY_UNIT = "unit";
	private ListView lvRecord;
	private PaymentHistoryAdapter phAdapter;//缴费历史记录适配器；
	private TextView txtBack,tv_unit;//返回键；
	private ArrayList<PaymentHistory> pHistory;//存放缴费历史记录；
	private TextView tvAccount;//缴费账号；
	protected Dialog mProgressDialog; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymentrecord);
		lvRecord = (ListView)findViewById(R.id.payment_history);
		tvAccount = (TextView)findViewById(R.id.payment_account);
		tv_unit = (TextView)findViewById(R.id.danwei_text);
		txtBack = (TextView)findViewById(R.id.back_text);
		Intent intent = getIntent();
		// Extras are required; pHistory is the parcelable list under KEY_LIST and the adapter is
		// built on it, so notifyDataSetChanged redraws from it.
		Bundle bundle = intent.getExtras();
		
		String account = bundle.getString(KEY_ACCOUNT);
		String name = bundle.getString(KEY_NAME);
		String unit = bundle.getString(KEY_UNIT);
		pHistory = bundle.getParcelableArrayList(KEY_LIST);
		
		// Example: account 123 with name Home shows as 123（Home）.
		tvAccount.setText(account+"（"+name+"）");
		tv_unit.setText("缴费金额（"+unit+"）");
		phAdapter = new PaymentHistoryAdapter(this, pHistory);
		lvRecord.setAdapter(phAdapter);
		
		txtBack.setOnClickListener(this);
	}
	
	protected void showWaiting() {
		// Dismisses any earlier dialog first, so at most one progress dialog is held.
		stopWaiting();
		mProgressDialog = MyProgressDialog.show(this, "加载中", false, false);
		mProgressDialog.show();
	}
	
	protected void stopWaiting() {
		if(mProgressDialog!=null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_text:
			back();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			ret = true;
			break;
		}
		
		return ret;
	}
	
	private void back(){
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * 获取缴费历史记录异步任务
	 */
	private class getPaymentHistoryTask extends MAsyncTask<String, Void, Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaiting();
		}

		/**
		 * Returns 200 without fetching, so onPostExecute takes the success branch and only
		 * refreshes the adapter from pHistory.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			return 200;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			stopWaiting();
			switch (result) {
			case 200:
				phAdapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(PaymentHistoryActivity.this, "获取缴费记录失败……,", Toast.LENGTH_SHORT).show();;
				break;
			}
		}
		
		
	}

}
