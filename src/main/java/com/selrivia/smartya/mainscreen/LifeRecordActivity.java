/*
 * Lists an account's past water readings and usage, passed in through the starting intent's
 * extras. onCreate reads the account, name and unit into the header texts and hands the parcelled
 * list to a WaterRecordAdapter. Back, whether from the on-screen control or the hardware key,
 * finishes the activity with a slide-out animation. The inner task and the waiting-dialog helpers
 * share mProgressDialog, and the task refreshes the adapter when it succeeds.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.adapter.WaterRecordAdapter;
import com.selrivia.smartya.content.Water;

import java.util.ArrayList;

/**
 * 缴水记录
 */
public class LifeRecordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Callers must put their values under these exact keys; GuangdPayWater's chart tap does so.
	 */
	public static final String KEY_LIST = "list";
	public static final String KEY_NAME = "name";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_UNIT = "unit";

	private ListView lvWaterRecord;
	private WaterRecordAdapter wrAdapter;
	private ArrayList<Water> waters;
	private TextView tv_dushu;
	private TextView tv_account;
	private TextView tv_unit;
	private TextView txtBack;
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waterusedrecord);
		lvWaterRecord = (ListView) findViewById(R.id.waterRecord);
		tv_dushu = (TextView) findViewById(R.id.dushu_text);
		tv_account = (TextView) findViewById(R.id.water_account);
		tv_unit = (TextView) findViewById(R.id.danwei_text);
		txtBack = (TextView) findViewById(R.id.back_text);

		// 接收数据
		Intent intent = getIntent();
		// getExtras is used without a null check, so the activity must be started with an extras
		// bundle.
		Bundle bundle = intent.getExtras();

		String account = bundle.getString(KEY_ACCOUNT);
		String name = bundle.getString(KEY_NAME);
		String unit = bundle.getString(KEY_UNIT);

		// Shows the account followed by the name in full-width brackets, e.g. "A1" and "B" give
		// "A1（B）".
		tv_account.setText(account + "（" + name + "）");
		tv_dushu.setText("读数（" + unit + "）");
		tv_unit.setText("用量（" + unit + "）");

		waters = bundle.getParcelableArrayList(KEY_LIST);
		wrAdapter = new WaterRecordAdapter(this, waters);
		lvWaterRecord.setAdapter(wrAdapter);
		txtBack.setOnClickListener(this);
	}

	// 显示等待对话框
	protected void showWaiting() {
		// Keeps at most one dialog referenced by mProgressDialog, so a second call does not leave
		// an older dialog on screen.
		stopWaiting(); // stop before show

		mProgressDialog = MyProgressDialog.show(this, "加载中", false, false);
		mProgressDialog.show();
	}

	// 停止等待对话框
	protected void stopWaiting() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			back();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// The back key is consumed so that it uses the same exit animation as the on-screen
			// control; other keys return false without calling super.
			return true;
		}
		return false;
	}

	private void back() {
		finish();
		// The slide animation is applied right after finish so that it replaces the default exit
		// transition.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private class WaterRecordTask extends MAsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Returns 200 directly, so onPostExecute takes the branch that refreshes the adapter.
			return 200;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaiting();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			stopWaiting();
			switch (result) {
			case 200:
				wrAdapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(LifeRecordActivity.this, "获取水记录失败……,", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
