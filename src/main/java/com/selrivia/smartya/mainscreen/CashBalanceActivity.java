/*
 * Tops up an electronic cash balance on a bank card, with amounts kept in cents throughout. The
 * card's number, balance and limit come back from the BrivoFenLoad balance query through
 * onActivityResult and are stored in mBankCardInfo, which refreshBankInfoView renders along with
 * the allowed top-up range. The user types an amount or taps a preset; checkInput converts it to
 * cents in chargeAmount and checks it against the limits. A valid amount starts CreateOrder, which
 * fetches signed order data from the server and hands it to the BrivoFenLoad load flow. A
 * successful load result adds chargeAmount to the cached balance and redraws the card info.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.BankCardInfo;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.util.ResourceTool;
import com.selrivia.smartya.util.Utility;
import com.brivofen.nfcload.ui.ECashbalanceActivity;
import com.brivofen.nfcload.ui.LoadStartActivity;
import com.brivofen.nfcloadjar.BrivoFenLoad;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class CashBalanceActivity extends BaseActivity implements View.OnClickListener
{
	private TextView bank_type;
	private TextView mBankNameTextView;
	private ImageView mBankLogoImageView;
	private TextView mChargeAmountNoticeTextView;
	private EditText mAmountEditText;
	private View yuan;
	private Button mOkBtn;

	private InputMethodManager mImm;
	private Dialog pdialog;
	private Toast mToast;

	private BankCardInfo mBankCardInfo;
	private Button mBtnQuery;
	/**
	 * Preset amounts in cents; 500 is shown as 5.00 and 20000 as 200.00.
	 */
	private int[] mChargeAmount = {500, 1000, 2000, 5000, 10000, 20000};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the balance query as soon as the screen opens, so the card info can be filled in
		// without a tap.
		BrivoFenLoad.genWepayECashBalanceJar(CashBalanceActivity.this, ECashbalanceActivity.class);
		setContentView(R.layout.load_sd_balance_cash_activity);
		initView();
		mImm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		mBankCardInfo = new BankCardInfo();
	}
	
	private void initView()
	{
		mBankLogoImageView = (ImageView)findViewById(R.id.bank_logo);
		mBankNameTextView = (TextView)findViewById(ResourceTool.getIdByName(this, "id", "bank_name"));
		bank_type = (TextView)findViewById(ResourceTool.getIdByName(this, "id", "bank_type"));
		mChargeAmountNoticeTextView = (TextView)findViewById(ResourceTool.getIdByName(this, "id", "charge_amount_notice"));
		findViewById(ResourceTool.getIdByName(this, "id", "charge_item1")).setOnClickListener(this);
		findViewById(ResourceTool.getIdByName(this, "id", "charge_item2")).setOnClickListener(this);
		findViewById(ResourceTool.getIdByName(this, "id", "charge_item3")).setOnClickListener(this);
		findViewById(ResourceTool.getIdByName(this, "id", "charge_item4")).setOnClickListener(this);
		findViewById(ResourceTool.getIdByName(this, "id", "charge_item5")).setOnClickListener(this);
		findViewById(ResourceTool.getIdByName(this, "id", "charge_item6")).setOnClickListener(this);
		
		mAmountEditText = (EditText)findViewById(ResourceTool.getIdByName(this, "id", "amount"));
		mAmountEditText.addTextChangedListener(mTextWatcher);
		mOkBtn = (Button)findViewById(ResourceTool.getIdByName(this, "id", "sure"));
		mOkBtn.setOnClickListener(this);
		yuan = this.findViewById(R.id.yuan);
		yuan.setVisibility(View.INVISIBLE);
		mBtnQuery = (Button)findViewById(R.id.btn_query_balance);
		mBtnQuery.setOnClickListener(this);
		 findViewById(ResourceTool.getIdByName(this, "id", "global_back")).setOnClickListener(this);
	}
	
	private TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			//格式化输入
			Utility.formatInput(mAmountEditText);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
	
	private void refreshBankInfoView()
	{
		TextView card_no=(TextView)findViewById(ResourceTool.getIdByName(this, "id", "card_no"));
		TextView et_balance=(TextView)findViewById(ResourceTool.getIdByName(this, "id", "et_balance"));
		if (TextUtils.isEmpty(mBankCardInfo.mCardNum))
		{
			card_no.setText("卡号获取失败");
		}
		else
		{
			// Shows only the last four characters of the card number.
			card_no.setText("尾号"+mBankCardInfo.mCardNum.substring(mBankCardInfo.mCardNum.length()-4));
		}
		et_balance.setText(formatMoneyNoUnit(mBankCardInfo.mCashBalance));
		if (TextUtils.isEmpty(mBankCardInfo.mBankName))
		{
			mBankNameTextView.setText("");
		}
		else
		{
			mBankNameTextView.setText(mBankCardInfo.mBankName);
		}
		if(!TextUtils.isEmpty(mBankCardInfo.mCardType)){
			bank_type.setText(mBankCardInfo.mCardType);
		}

		// Balance in cents used for the range; an empty balance counts as 0 and hides the balance
		// and unit views.
		int cashBalance = 0;
		if (TextUtils.isEmpty(mBankCardInfo.mCashBalance))
		{
			cashBalance = 0;
			yuan.setVisibility(View.INVISIBLE);
			et_balance.setVisibility(View.INVISIBLE);
		}
		else {
			cashBalance = Integer.parseInt(mBankCardInfo.mCashBalance);
			yuan.setVisibility(View.VISIBLE);
			et_balance.setVisibility(View.VISIBLE);
		}
		String notice;
		// Room left is the limit minus the balance; e.g. min 100, max 100000 and balance 50000
		// give "1.00-500.00 元", while a balance of 99950 leaves less than the minimum and shows
		// that no top-up is needed.
		if (mBankCardInfo.mMinAmount + cashBalance > mBankCardInfo.mMaxAmount)
		{
			notice = "充值限额：不需要充值";
		}
		else {
			notice = "充值限额：" + CashBalanceActivity.formatMoneyNoUnit(mBankCardInfo.mMinAmount)
					+ "-" + CashBalanceActivity.formatMoneyNoUnit(mBankCardInfo.mMaxAmount - cashBalance) + " 元";
		}
		mChargeAmountNoticeTextView.setText(notice);
	}
	/**
	 * Turns a cents string into yuan with grouping and two decimals, e.g. "123456" becomes
	 * "1,234.56"; empty input gives "0.00".
	 */
	public static String formatMoneyNoUnit(String from)
	{
		String to;
		if (TextUtils.isEmpty(from))
		{
			to = "0.00";
		}
		else
		{
			double d = Double.parseDouble(from);
			DecimalFormat formater = new DecimalFormat("###,##0.00");
			to = formater.format(d / 100);
		}
		return to;
	}
	/**
	 * Same formatting for a numeric cents value, e.g. 1000 becomes "10.00".
	 */
	public static String formatMoneyNoUnit(double from)
	{
		String to;
		DecimalFormat formater = new DecimalFormat("###,##0.00");
		to = formater.format(from / 100);
		return to;
	}
	
	@Override
	public void onClick(View v)
	{
		// Closes the keyboard before the OK tap is handled, so it does not cover the waiting
		// dialog or toasts.
		if(v.getId() == ResourceTool.getIdByName(this, "id", "sure")){
			hideSoftInput();
		}
		
		int viewId = v.getId();
		if (viewId == ResourceTool.getIdByName(this, "id", "global_back"))
		{
			back();
		}else if(viewId == ResourceTool.getIdByName(this, "id", "sure")){
			if (checkInput())
			{
				// A running order task is cancelled first, so only the latest request can reach
				// the payment flow.
				if (mAsyncTask != null)
				{
					mAsyncTask.cancel(true);
				}
				mAsyncTask = new CreateOrder();
				mAsyncTask.execute();
			}
		}else if(viewId == ResourceTool.getIdByName(this, "id", "charge_item1"))
		{
			// Puts the preset amount in yuan into the field and moves the cursor to its end.
			String temp1 = formatMoneyNoUnit(mChargeAmount[0]);
			mAmountEditText.setText(temp1);
			mAmountEditText.setSelection(temp1.length());
		}else if(viewId == ResourceTool.getIdByName(this, "id", "charge_item2"))
		{
			
			String temp2 = formatMoneyNoUnit(mChargeAmount[1]);
			mAmountEditText.setText(temp2);
			mAmountEditText.setSelection(temp2.length());
			
		}else if(viewId == ResourceTool.getIdByName(this, "id", "charge_item3"))
		{
			
			String temp3 = formatMoneyNoUnit(mChargeAmount[2]);
			mAmountEditText.setText(temp3);
			mAmountEditText.setSelection(temp3.length());
		}else if(viewId == ResourceTool.getIdByName(this, "id", "charge_item4"))
		{
			
			String temp4 = formatMoneyNoUnit(mChargeAmount[3]);
			mAmountEditText.setText(temp4);
			mAmountEditText.setSelection(temp4.length());
		}else if(viewId == ResourceTool.getIdByName(this, "id", "charge_item5"))
		{
			
			String temp5 = formatMoneyNoUnit(mChargeAmount[4]);
			mAmountEditText.setText(temp5);
			mAmountEditText.setSelection(temp5.length());
		}else if(viewId == ResourceTool.getIdByName(this, "id", "charge_item6"))
		{
			
			String temp6 = formatMoneyNoUnit(mChargeAmount[5]);
			mAmountEditText.setText(temp6);
			mAmountEditText.setSelection(temp6.length());
		}else if(viewId == R.id.btn_query_balance)
		{
			BrivoFenLoad.genWepayECashBalanceJar(CashBalanceActivity.this, ECashbalanceActivity.class);
		}
	}
	
	/**
	 * Amount in cents set by checkInput; CreateOrder and the load result both read it, so it must
	 * stay unchanged until the load finishes.
	 */
	private int chargeAmount;//充值金额
	/** 
	 * 校验mAmountEditText中的充值金额
	 * @return 校验是否有效，true为有效
	 */
	private boolean checkInput()
	{
		boolean valid = false;
		int currentAmount;
		String amount = mAmountEditText.getText().toString();
		if (TextUtils.isEmpty(amount))
		{
			showToastMsg("请输入充值金额！");
		}
		else
		{
			if (TextUtils.isEmpty(mBankCardInfo.mCashBalance))
				currentAmount = 0;
			else
				currentAmount = Integer.valueOf(mBankCardInfo.mCashBalance);
			double amountDouble = Double.parseDouble(amount);
			// Converts yuan to cents with rounding, e.g. "12.34" becomes 1234.
			chargeAmount = (int)Math.round(amountDouble * 100);
			// The balance after top-up is checked first, then the amount alone against the limit,
			// then the minimum; the first failing rule picks the message shown.
			if (chargeAmount + currentAmount > mBankCardInfo.mMaxAmount)
			{
				showToastMsg("抱歉，不能进行充值，充值后将大于银行限额" + Utility.formatMoney(mBankCardInfo.mMaxAmount + ""));
			}
			else if (chargeAmount > mBankCardInfo.mMaxAmount)
			{
				showToastMsg("抱歉，不能进行充值，充值金额不得大于银行限额" + Utility.formatMoney(mBankCardInfo.mMaxAmount + ""));
			}
			else if (chargeAmount < mBankCardInfo.mMinAmount)
			{
				showToastMsg("抱歉，不能进行充值，充值金额不得小于银行限额" + Utility.formatMoney(mBankCardInfo.mMinAmount + ""));
			}
			else
			{
				valid = true;
			}
		}
		return valid;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		// Only the first back press event closes the screen; held-key repeats go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			back();
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void hideSoftInput()
	{
		if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null)
		{
			mImm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	protected void showWaiting(String msg)
	{
		// Updates the title of a showing dialog instead of opening a second one.
		if (pdialog != null && pdialog.isShowing())
		{
			pdialog.setTitle(msg);
		}
		else
		{
			pdialog = MyProgressDialog.show(this, msg, true, false);
		}
	}
	
	protected void stopWaiting()
	{
		if (pdialog != null)
		{
			// The field is set to null so the next showWaiting builds a new dialog.
			pdialog.dismiss();
			pdialog = null;
		}
	}
	
	private void showToastMsg(CharSequence message)
	{
		if (null == mToast)
		{
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		else
		{
			mToast.setText(message);
		}
		mToast.show();
	}
	
	protected class CreateOrder extends MAsyncTask<String, Void, Integer>
	{
		private JSONObject order = new JSONObject();
		@Override
		protected void onPostExecute(Integer result)
		{
			// A result of 0 skips the base class check and still closes the dialog and reaches the
			// error toast.
			if(result != 0){
				super.onPostExecute(result);
				if (postExecuteFinished || isCancelled())
				{
					return;
				}
			}
			stopWaiting();
			switch (result)
			{
				case 200:
					JSONObject jsonm = new JSONObject();
					try {
						// doInBackground filled order with the server reply; the fields the load
						// flow needs are read from its "data" object.
						order = order.getJSONObject("data");
						jsonm.put("merchantCode", order.getString("merchantCode"));
						jsonm.put("outUserId", order.getString("outUserId"));
						jsonm.put("nonceStr", order.getString("nonceStr"));
						jsonm.put("outOrderId", order.getString("outOrderId"));
						jsonm.put("sign", order.getString("sign"));
						// The amount sent is the cents value that was checked, not a value from
						// the server.
						jsonm.put("totalAmount", chargeAmount);
						jsonm.put("payNotifyUrl", order.getString("payNotifyUrl"));
						BrivoFenLoad.genWepayLoadRequestJar(CashBalanceActivity.this, LoadStartActivity.class, jsonm.toString(), true);
					} catch (Exception e) {
						showToastMsg("获取参数异常");
						e.printStackTrace();
					}
					break;
				default:
					showToastMsg("服务器异常");
				break;
			}
		}
		@Override
		protected Integer doInBackground(String... params)
		{
			// Sends the user and session ids and the amount in cents; the reply is written into
			// order for onPostExecute.
			return NetWorking.createKKLOrder(order,SmartyaApp.getInstance().getPersonalinfo().getUId(),SmartyaApp.getInstance().getPersonalinfo().getSId(), chargeAmount);
		}
		@Override
		protected void onPreExecute()
		{
			showWaiting("请稍候...");
		}
	}
	private CreateOrder mAsyncTask;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==BrivoFenLoad.LoadReqCod) {//充值结果
			if (data!=null) {
				String result=data.getExtras().getString("result");
				if (result.equals("success")) {
					int lastBalance= 0;
					try
					{
						// If the cached balance cannot be parsed, the new balance is counted from
						// 0.
						lastBalance = Integer.parseInt(mBankCardInfo.mCashBalance);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					// The balance is updated locally rather than queried again; e.g. "1000" plus a
					// 500 top-up gives "1500".
					lastBalance += chargeAmount;
					mBankCardInfo.mCashBalance=""+lastBalance;
					refreshBankInfoView();
					showToastMsg("成功");
				}else if(result.equals("cancel")){
					showToastMsg("取消");
				}else if(result.equals("fail")){
					showToastMsg("失败");
				}else if(result.equals("error")){
					showToastMsg("数据异常");
				}
			}else {
				showToastMsg("result:null 出错啦");
			}
		}else if(requestCode==BrivoFenLoad.EcashReqCod){//电子现金余额查询结果
			if(data!=null){
				Bundle mbundle=data.getExtras();
				if (mbundle.getString("result").equals("success")) {
					String mCardNum=mbundle.getString("CardNum"),mECBalance=mbundle.getString("ECBalance"),
							mECBalanceLimit=mbundle.getString("ECBalanceLimit"),
							mECSingleTransLimit=mbundle.getString("ECSingleTransLimit");
					mBankCardInfo.mCardNum=mCardNum;
					mBankCardInfo.mCashBalance=mECBalance;
					// The balance limit from the card becomes the maximum used by checkInput and
					// the range text.
					mBankCardInfo.mMaxAmount=Integer.parseInt(mECBalanceLimit);
				}else {
					showToastMsg("电子现金余额查询失败");
				}
			}else {
				showToastMsg("result:null 出错啦");
			}
			// Redraws after any balance query result, including a failed one, so the view matches
			// what is stored.
			refreshBankInfoView();
		}
	}
	
	protected void back()
	{
		// Cancels and drops the order task, so a late reply cannot start the payment flow after
		// the screen closes.
		if (mAsyncTask != null)
		{
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}
		finish();
	}
}
