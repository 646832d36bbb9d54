/*
 * Loads movie exchange-voucher offers from the network, lets the user pick one offer and a
 * quantity from one to four, shows the total, and passes the order to ConfirmOrderActivity. The
 * load runs from onResume only while mTickets is empty, so it runs on first start, after a failed
 * load and after a successful payment, which clears the list. mTickets is filled by getDataTask in
 * the background and then read on the UI thread by initData, the refresh methods and payment. The
 * selected offer's stock, price and id are copied into fields that the click handling and payment
 * read. isReadyNext lets only one new screen be started until the next onResume.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.MovieConvertTicket;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.xface.lib.ConfirmOrderActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TheatreHome extends BaseActivity  implements View.OnClickListener{
	private TextView mSetLabel;
	private TextView mPayMoney;
	private ScrollView msv;
	private LinearLayout mSet1;
	private LinearLayout mNums;
	private TextView mTevHeader;
	private Button mBtnPay;
	private Button mBtnMovieNews;
	private Button mBtnMovieAtten;
	private ImageView mImgInit;
	private TextView mTevInit;
	/**
	 * True only when exactly one offer loaded; then the fixed mSet1 row is used, mSets is not
	 * rebuilt, and the set-selection code is skipped.
	 */
	private boolean isOnlyOneSet = false;
	private LinearLayout[] mSets;
	private boolean isLoading = false;
	/**
	 * Stock, price in cents and id of the selected offer, refreshed whenever the selection or the
	 * data changes.
	 */
	private int storageNum = 0;
	private int price = 0;
	private int id;
	private int setIndex = 0;
	/**
	 * Zero-based quantity index, so the quantity bought is numIndex + 1.
	 */
	private int numIndex = 0;
	private Toast mToast;
	private Dialog pdialog;
	private Integer couponType;
	private String posterUrl;
	private String curDate;
	private getDataTask mAsyncTask;
	private ArrayList<MovieConvertTicket> mTickets;
	/**
	 * Positive so that nextActivity starts ConfirmOrderActivity for a result.
	 */
	private final int REQCODE_PAYACCOUNT_PAY = 2;
	/**
	 * Replaced by the server's fee after each successful load, or by 400 when the response has
	 * none.
	 */
	private int fee = 300;
	private boolean isReadyNext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theatre_home_activity);
		mSetLabel = (TextView)this.findViewById(R.id.lable_select_set);
		mPayMoney = (TextView)this.findViewById(R.id.gph_tev_pay_money);
		mSet1 = (LinearLayout)this.findViewById(R.id.th_set1);
		mNums = (LinearLayout)this.findViewById(R.id.th_nums);
		mTevHeader = (TextView)this.findViewById(R.id.gph_tev_header);
		mBtnPay = (Button)this.findViewById(R.id.gph_btn_payment);
		mBtnMovieNews = (Button)this.findViewById(R.id.th_btn_movie_news);
		mBtnMovieAtten = (Button)this.findViewById(R.id.th_btn_movie_attention);
		mImgInit = (ImageView)this.findViewById(R.id.gph_img_init);
		mTevInit = (TextView)this.findViewById(R.id.gph_tev_init);
		msv= (ScrollView)this.findViewById(R.id.th_sv);
		
		mBtnPay.setOnClickListener(this);
		mImgInit.setOnClickListener(this);
		mBtnMovieNews.setOnClickListener(this);
		mBtnMovieAtten.setOnClickListener(this);
		mTevHeader.setOnClickListener(this);
		// The quantity buttons are the children at positions 0, 2, 4 and 6 of mNums.
		for(int i = 0; i < 4; i++){
			mNums.getChildAt(i*2).setOnClickListener(this);
		}
		// Content and the retry image stay hidden until the first load result makes init show one
		// of them.
		msv.setVisibility(View.GONE);
		mBtnPay.setVisibility(View.GONE);
		((LinearLayout)mImgInit.getParent()).setVisibility(View.GONE);
		mTickets = new ArrayList<MovieConvertTicket>();
	}
	private void initSetData(LinearLayout ll, MovieConvertTicket ticket){
		TextView textView = (TextView)ll.findViewById(R.id.th_set_price);
		// Amount is in cents, e.g. 3500 is shown as "35.00".
		textView.setText(String.format("%.2f", ticket.getAmount()/100.0));
		textView = (TextView)ll.findViewById(R.id.th_set_dead_date);
		textView.setText(ticket.getValidityTime());
	}

	private void initData(){
		// Every load starts again with the first offer and a quantity of one.
		setIndex = 0;
		numIndex = 0;
		switch(mTickets.size()){
		case 0:
			//成功，无项目
			mTevInit.setText("电影兑换券已抢完，请明天再来~");
			isOnlyOneSet = false;
			init(false);
			return;
		case 1:
			//成功，1项目
			mSetLabel.setVisibility(View.GONE);
			mSet1.setVisibility(View.VISIBLE);
			isOnlyOneSet = true;
			initSetData(mSet1, mTickets.get(0));
			storageNum = mTickets.get(0).getNum();
			price = mTickets.get(0).getAmount();
			id = mTickets.get(0).getId();
			break;
		default:
			//成功，多项目
			mSet1.setVisibility(View.GONE);
			mSetLabel.setVisibility(View.VISIBLE);
			isOnlyOneSet = false;
			mSets = new LinearLayout[mTickets.size()];
			LayoutInflater li = LayoutInflater.from(this);
			for(int i = 0; i < mSets.length; i++){
				mSets[i] = (LinearLayout)li.inflate(R.layout.theatre_set, null);
				((LinearLayout)mSet1.getParent()).addView(mSets[i],(i+2));
				initSetData(mSets[i], mTickets.get(i));
				mSets[i].setOnClickListener(this);
			}
			break;			
		}
		// Reached only when at least one offer exists; case 0 returns early.
		init(true);
		refreshSetChoice();
		refreshNumChoice();
	}
	private void refreshSetChoice(){
		if(!isOnlyOneSet){
			for(int i = 0; i < mTickets.size(); i++){
				if(i == setIndex){
					mSets[i].getChildAt(0).setBackgroundResource(R.drawable.set_select_);
					storageNum = mTickets.get(i).getNum();
					price = mTickets.get(i).getAmount();
					id = mTickets.get(i).getId();
					// If the newly selected offer has too little stock for the current quantity,
					// the quantity resets to one; e.g. numIndex 3 (four tickets) with stock 2
					// becomes 0.
					if(storageNum < numIndex + 1){
						numIndex = 0;
						refreshNumChoice();
					}else{
						mPayMoney.setText(String.format("%.2f", (numIndex + 1)*price / 100.0));
					}
				}else{
					mSets[i].getChildAt(0).setBackgroundResource(R.drawable.set_select);
				}
			}
		}
	}
	private void refreshNumChoice(){
		for(int i = 0; i < 4; i++){
			if(i == numIndex){
				mNums.getChildAt(i*2).setBackgroundResource(R.drawable.set_select_);
				// Total in cents over 100, e.g. numIndex 1 and price 3500 give 7000 / 100.0 =
				// "70.00".
				mPayMoney.setText(String.format("%.2f", (numIndex + 1)*price / 100.0));
			}else{
				mNums.getChildAt(i*2).setBackgroundResource(R.drawable.set_select);
			}
		}
	}
	private void init(boolean isLoadSuccess){
		if(isLoadSuccess){
			((LinearLayout)mImgInit.getParent()).setVisibility(View.GONE);
			mBtnPay.setVisibility(View.VISIBLE);
			msv.setVisibility(View.VISIBLE);
		}else{
			mBtnPay.setVisibility(View.GONE);
			msv.setVisibility(View.GONE);
			((LinearLayout)mImgInit.getParent()).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.gph_tev_header:
			back();
			break;
		case R.id.gph_btn_payment:
			payment();
			break;
		case R.id.gph_img_init:
			checkData();
			break;
		case R.id.th_btn_movie_news:
			if(TextUtils.isEmpty(posterUrl))
				showToast("每日影讯更新时间为上午10:00");
			else{
				Bundle b = new Bundle();
				b.putString("url", posterUrl);
				b.putString("curDate", curDate);
				nextActivity(b, MovieNews.class, -1);
			}
			break;
		case R.id.th_btn_movie_attention:
			Bundle b = new Bundle();
			b.putInt("fee", fee);
			nextActivity(b, MovieAttention.class, -1);
			break;
		default:
			// Offer rows and quantity buttons share no id case, so they are matched by view
			// identity; offer rows are checked first.
			if(!isOnlyOneSet){
				for(int i = 0; i < mSets.length; i++){
					if(mSets[i] == v){
						setIndex = i;
						refreshSetChoice();
						return;
					}
				}
			}
			for(int i = 0; i < 4; i++){
				if(mNums.getChildAt(i*2) == v){
					// Quantities above the stock are refused with a toast and leave the selection
					// as it was; e.g. with stock 2 the third button (i = 2) is rejected.
					if(i + 1 > storageNum){
						showToast("亲，当前您最多可购买" + storageNum + "张兑换券哦~");
						break;
					}
					numIndex = i;
					refreshNumChoice();
					break;
				}
			}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Allows nextActivity to start a screen again after returning here.
		isReadyNext = false;
		checkData();
	}
	private void checkData() {
		// The dialog is shown on every call with an empty list, but isLoading stops a second task
		// from starting while one is running.
		if(mTickets.size() == 0){
			showDialog("加载中...");
			if(!isLoading){
				isLoading = true;
				mAsyncTask = new getDataTask();
				mAsyncTask.execute();			
			}
		}
	}
	protected void showDialog(String msg) {
		// An open dialog is retitled rather than a second one being stacked.
		if (pdialog != null && pdialog.isShowing()) {
			pdialog.setTitle(msg);
		} else {
			pdialog = MyProgressDialog.show(this,msg,true, false);
		}
	}
	protected void stopDialog() {
		if (pdialog != null) {
			pdialog.dismiss();
			pdialog = null;
		}
	}
	protected void showToast(CharSequence message) {
		// One Toast is reused, so a new message replaces the one on screen.
		if (mToast == null) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}
	protected void nextActivity(Bundle b, Class c, int code) {
		// Calls after the first launch are ignored until onResume resets isReadyNext.
		if(!isReadyNext){
			Intent i = new Intent(this,c);
			if(b!=null)
				i.putExtras(b);
			if(code > 0)
				this.startActivityForResult(i, code);
			else
				this.startActivity(i);
			isReadyNext = true;
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	protected void payment() {
		// A price of 0 means no offer has been loaded or selected.
		if (price == 0) {
			showToast("数据获取异常");
		} else if (price * (numIndex + 1) <= 0) {
			showToast("当前账户没有可付费用");
		} else if (price * (numIndex + 1) >= 500000) {
			showToast("金额交易过大，请线下交易");
		} else {
			Bundle b = new Bundle();
			b.putInt("type", 7);
			// The total in cents goes under "amount", the unit price under "amountPerMonth" and
			// the quantity under "months".
			b.putInt("amount", price * (numIndex + 1));
			if (couponType != null) {
				b.putInt("couponType", couponType.intValue());
			}
			b.putString("transName", "电影票");
			b.putInt("amountPerMonth", price);
			b.putInt("id", id);
			b.putInt("months", numIndex + 1);
			nextActivity(b, ConfirmOrderActivity.class,
					REQCODE_PAYACCOUNT_PAY);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
		case REQCODE_PAYACCOUNT_PAY:
			if (resultCode == ConfirmOrderActivity.RESULT_PAYSUCCESS) {
				// Emptying the list makes onResume reload fresh offers and stock.
				mTickets.clear();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = false;
		// The back key goes through back() and is consumed; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			isDown = true;
		}
		return isDown;
	}
	protected void back() {
		// The running load is cancelled before the screen closes.
		if(mAsyncTask != null){
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}
		finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	protected class getDataTask extends MAsyncTask<String, Void, Integer> {

		private JSONObject joex = new JSONObject();

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the load and removes the offer rows inflated by an
			// earlier load, so a reload does not add them twice.
			mTickets.clear();
			if(mSets != null){
				LinearLayout parent = (LinearLayout)mSet1.getParent();
				for(View view:mSets){
					parent.removeView(view);
				}
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Fills mTickets and joex for the current user and returns a status: 200 for success,
			// 210 for sold out, any other value for failure.
			return NetWorking.getMovieConvertTickets(mTickets, joex, SmartyaApp
					.getInstance().getPersonalinfo().getUId(), SmartyaApp
					.getInstance().getPersonalinfo().getSId());
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The base class's handling and its finished/cancelled check run only for nonzero
			// results; a result of 0 falls through to the failure branch.
			if (result.intValue() != 0) {
				super.onPostExecute(result);
				if (postExecuteFinished || isCancelled()) {
					return;
				}
			}
			stopDialog();
			isLoading = false;
			switch (result) {
			case 200:
				// 获取海报信息
				posterUrl = joex.optString("posterUrl");
				curDate = joex.optString("curDate");
				try{
					// couponType stays null when the response lacks it, and payment then leaves it
					// out of the order.
					couponType = joex.getInt("couponType");
				}catch(JSONException e){
					e.printStackTrace();
					couponType = null;
				}
				try{
					fee = joex.getInt("fee");
				}catch(JSONException e){
					e.printStackTrace();
					fee = 400;
				}
				//为控件填充数据
				initData();
				break;
			case 210:
				mTevInit.setText("电影兑换券已抢完，请明天再来~");
				isOnlyOneSet = false;
				init(false);
				break;
			default:
				showToast(getResources().getString(
						R.string.net_connect_fail));
				mTevInit.setText("请检查网络，尝试点击图标刷新！~");
				isOnlyOneSet = false;
				init(false);
				break;
			}
		}
	}

}
