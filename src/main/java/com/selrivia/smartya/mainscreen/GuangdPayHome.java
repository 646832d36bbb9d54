/*
 * Drives a screen for paying a TV service bill, where amounts are integer cents and are shown as
 * yuan with two decimals. `initView` binds the cards and picks the current account.
 * `onClickInitImg` then either reuses the plan sets or has `LoadPreSets` fetch them from the
 * network. `refreshDataChanged` restores the pay type and plan chosen for the current account and
 * fills in arrears, the standard rate, the minimum input and the expiry state. Clicks on the
 * pay-type cards or the plan cards recompute the account's pay amount as the monthly rate times
 * the plan's months plus arrears. `payment` checks the custom amount against the minimum before
 * handing off to the base class.
 */
package com.selrivia.smartya.mainscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.PrePaymentSet;
import com.selrivia.smartya.content.TVUser;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.view.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class GuangdPayHome extends NewBasePaymentActivity implements
		View.OnClickListener {
	public static final int REQCODE_PAYACCOUNT_EDIT = 2;
	public static final int REQCODE_PAYACCOUNT_PAY = 3;

	private TextView mPayMoney, mPayMoneyDetail;
	private TextView mPayStandard, mExpireTime;
	private TextView mExpireNotice;

	/**
	 * Monthly rates in cents for the first two pay-type cards, for example 2500 shows as 25.00元/月.
	 * `LoadPreSets` passes this array to the network call, and a negative entry hides the second
	 * card.
	 */
	protected int[] mPayTypeSetDatas = { 2500, 3000 };
	private LinearLayout[] mPrePaySets;
	protected ArrayList<PrePaymentSet> mPrePaySetDatas;
	/**
	 * Holds one selected pay-type position per account, indexed by the adapter position.
	 */
	protected ArrayList<Integer> mPayTypeSetIndex;
	/**
	 * Holds one selected plan card per account, where 3 is the custom-amount card.
	 */
	protected ArrayList<Integer> mMealSetIndex;
	private LinearLayout[] mPayTypeSets;

	private int setColor;
	private int focusSetColor;

	private EditText mEtMoney;
	/**
	 * Minimum custom amount, in yuan, taken from the current monthly rate.
	 */
	private double leastMoney = 0;
	/**
	 * Scroll offset of the custom-amount field; 0 means it has not been measured yet.
	 */
	private int mEtMoneyViewHeight = 0;

	private TVUser cur;

	private LoadPreSets mAsyncTask_ = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCurActType(TVUSER);

		setInsertViewById(R.layout.gph_insert_guangd);
		vpagerContainer.setBackgroundResource(R.drawable.bg_gph_galleary_tv);
		setHeader("缴广电费");

		mPrePaySetDatas = new ArrayList<PrePaymentSet>();
		mPayTypeSetIndex = new ArrayList<Integer>();
		mMealSetIndex = new ArrayList<Integer>();

		setColor = getResources().getColor(R.color.ggi_select_color);
		focusSetColor = getResources().getColor(R.color.ggi_selectfocus_color);

		// The slow-shrink callback drops focus from the amount field, and the rapid-shrink
		// callback scrolls to the offset cached by `reChoiceMealSet`.
		sv.setOnSizeChangedListener(new MyScrollView.OnSizeChangedListener() {

			@Override
			public void onSizeDiminishSlow() {
				mEtMoney.clearFocus();
			}

			@Override
			public void onSizeDiminishRapid() {
				sv.smoothScrollTo(0, mEtMoneyViewHeight);
			}

		});
	}

	@Override
	protected void initView(View view) {
		mPayMoney = (TextView) view.findViewById(R.id.gph_tev_pay_money);
		mPayMoneyDetail = (TextView) view
				.findViewById(R.id.gph_tev_pay_money_detail);

		mPayStandard = (TextView) view
				.findViewById(R.id.gph_tev_guangd_pay_standard);
		mExpireTime = (TextView) view.findViewById(R.id.gph_tev_guangd_expire_time);
		mExpireNotice = (TextView) view.findViewById(R.id.gph_tev_expire_notice);

		// Cards 0 to 2 show the fetched plan sets, and card 3 is the custom-amount card, which
		// stays hidden here.
		mPrePaySets = new LinearLayout[4];
		mPrePaySets[0] = (LinearLayout) view.findViewById(R.id.gph_ll_set1);
		mPrePaySets[1] = (LinearLayout) view.findViewById(R.id.gph_ll_set2);
		mPrePaySets[2] = (LinearLayout) view.findViewById(R.id.gph_ll_set3);
		mPrePaySets[3] = (LinearLayout) view.findViewById(R.id.gph_ll_set4);

		mPayTypeSets = new LinearLayout[3];
		mPayTypeSets[0] = (LinearLayout) view
				.findViewById(R.id.gph_ll_pay_type1);
		mPayTypeSets[1] = (LinearLayout) view
				.findViewById(R.id.gph_ll_pay_type2);
		mPayTypeSets[2] = (LinearLayout) view
				.findViewById(R.id.gph_ll_pay_type3);

		mEtMoney = (EditText) view.findViewById(R.id.input_money);

		// The account at the adapter's current position when the view is built; the handlers below
		// read and update it.
		cur = ((TVUser) mPaAdapter.getmPayAccounts()
				.get(mPaAdapter.getCurIndex()));

		mEtMoney.addTextChangedListener(amountWatcher);
		mPrePaySets[3].setVisibility(View.GONE);
	}

	private TextWatcher amountWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Turns the typed yuan text into a cent string and undoes the keystroke just typed when
		// the text breaks the format. For example, "12.5" is padded to "12.50" and then becomes
		// "1250", while "12" becomes "1200". A leading dot, more than two decimals, more than five
		// integer digits or a leading zero before another digit each delete the character before
		// the cursor. That deletion fires this watcher again.
		@Override
		public void afterTextChanged(Editable s) {
			int pos = mEtMoney.getSelectionStart();
			String amount = s.toString();

			int dotIndex = amount.indexOf(".");
			if (dotIndex >= 0) {
				int subLen = amount.substring(dotIndex + 1).length();
				if (dotIndex == 0 || (dotIndex <= 5 && subLen > 2)) {
					s.delete(pos - 1, pos);
					return;
				}
				// Pads the decimals up to two digits so that removing the dot yields cents.
				for (int i = 2; i > subLen; i--)
					amount += "0";
				amount = amount.substring(0, dotIndex) + amount.substring(dotIndex + 1);
			} else if (amount.length() > 5
					|| (amount.length() >= 2 && amount.charAt(0) == '0')) {
				s.delete(pos - 1, pos);
				return;
			} else
				amount += "00";
			refreshPayment(amount);
		}
	};

	/**
	 * A string that does not parse counts as 0, so the total falls back to the arrears alone. With
	 * arrears of 500 and "1250", the pay amount is 1750 and the label shows 17.50.
	 */
	protected void refreshPayment(String amount) {
		int iMoney = 0;
		try {
			iMoney = Integer.parseInt(amount);
		} catch (Exception e) {
		}
		cur.setPayAmount(cur.getArrearsAmount() + iMoney);
		mPayMoney.setText(String.format("%.2f", cur.getPayAmount() / 100.0));
	}

	@Override
	protected void refreshDataChanged(int curIndex) {
		// 更新套餐以及缴费方式
		if (curDate == null) {
			// Today at midnight, so that the expiry comparison below measures whole days.
			curDate = new Date();
			curDate.setHours(0);
			curDate.setMinutes(0);
			curDate.setSeconds(0);
		}
		// A list longer than the account count is cleared and refilled with zeros, which resets
		// every account's choice. A shorter list is only padded.
		if (mPayTypeSetIndex.size() > mPaAdapter.getCount()) {
			mPayTypeSetIndex.clear();
		}
		while (mPayTypeSetIndex.size() < mPaAdapter.getCount()) {
			mPayTypeSetIndex.add(0);
		}
		if (mMealSetIndex.size() > mPaAdapter.getCount()) {
			mMealSetIndex.clear();
		}
		while (mMealSetIndex.size() < mPaAdapter.getCount()) {
			mMealSetIndex.add(0);
		}
		// The pay type is applied first because it sets the monthly rate that the plan totals use.
		reChoicePayTypeSet(mPayTypeSetIndex.get(curIndex));
		reChoiceMealSet(mMealSetIndex.get(curIndex), false);

		String detail = "";
		int deltaAmount = cur.getArrearsAmount();
		if (deltaAmount != 0) {
			detail += "其中：欠费金额<font color=\"#ff6d1d\">"
					+ String.format("%.2f", deltaAmount / 100.0) + "</font>";
		}
		if (TextUtils.isEmpty(detail))
			mPayMoneyDetail.setVisibility(View.GONE);
		else {
			mPayMoneyDetail.setVisibility(View.VISIBLE);
			mPayMoneyDetail.setText(Html.fromHtml(detail));
		}

		// 更新标准
		mPayStandard
				.setText(String.format("%.2f", cur.getAmountPerPay() / 100.0)
						+ "元");

		// 更新金额最少输入
		leastMoney = cur.getAmountPerMonth() / 100.;
		mEtMoney.setHint("金额最少输入"
				+ String.format("%.2f", leastMoney) + "元");
		
		
		// 更新有效期
		String date = "-";
		// The expiry string is read as yyyyMMdd. If it is shorter than 8 characters, it shows "-"
		// and the colours stay unchanged.
		if( cur.getExpireDate().length() >= 8 ){
			String dateDisp = cur.getExpireDate().substring(0, 4) +
					"-" + cur.getExpireDate().substring(4, 6) +
					"-" + cur.getExpireDate().substring(6, 8);
			date = dateDisp;
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date minDate = myFmt.parse(dateDisp);
				long delta = minDate.getTime() - curDate.getTime();
				// The window is 30 days, or 2,592,000,000 ms. A date 10 days ahead turns orange, a
				// past date turns red, and anything later than 30 days is grey.
				if( delta < (30L * 24 * 3600 * 1000) && delta >= 0 ){
					mExpireTime.setTextColor(Color.parseColor("#f38922"));
					mExpireNotice.setTextColor(Color.parseColor("#f38922"));
					mExpireNotice.setText("即将到期");
				}else if( delta < 0 ){
					mExpireTime.setTextColor(Color.parseColor("#ff0000"));
					mExpireNotice.setTextColor(Color.parseColor("#ff0000"));
					mExpireNotice.setText("已到期");
				}else{
					mExpireTime.setTextColor(Color.parseColor("#726f83"));
					mExpireNotice.setTextColor(Color.parseColor("#726f83"));
					mExpireNotice.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mExpireTime.setText(date);
		
		
		boolean isOnlyOneType = false;
		// Fills the two rate cards. A negative rate stops the loop and hides the second card, and
		// the third card takes the second card's layout params in its place.
		for (int i = 0; i < 2; i++) {
			if (mPayTypeSetDatas[i] < 0) {
				isOnlyOneType = !isOnlyOneType;
				break;
			} else {
				setLateLlData("",
						String.format("%.2f", mPayTypeSetDatas[i] / 100.0)
								+ "元/月", mPayTypeSets[i]);
				mPayTypeSets[i].setOnClickListener(this);
			}
		}
		if (isOnlyOneType) {
			mPayTypeSets[2].setLayoutParams(mPayTypeSets[1].getLayoutParams());
			mPayTypeSets[1].setVisibility(View.GONE);
		}
		mPayTypeSets[2].setOnClickListener(this);
	}

	@Override
	protected void onClickInitImg() {
		// Three loaded plan sets are reused without a new request. Otherwise any running load is
		// cancelled before a fresh one starts.
		if (mPrePaySetDatas.size() == 3) {
			init_netData();
		} else {
			if (mAsyncTask_ != null)
				mAsyncTask_.cancel(true);
			mAsyncTask_ = new LoadPreSets();
			mAsyncTask_.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gph_ll_pay_type1:
			mPayTypeSetIndex.set(mPaAdapter.getCurIndex(), 0);
			reChoicePayTypeSet(0);
			break;
		case R.id.gph_ll_pay_type2:
			mPayTypeSetIndex.set(mPaAdapter.getCurIndex(), 1);
			reChoicePayTypeSet(1);
			break;
		// The third pay type only shows a notice and changes no selection.
		case R.id.gph_ll_pay_type3:
			showToastLong("抱歉，其他缴费类型请到营业厅办理");
			break;
		case R.id.gph_ll_set1:
			mMealSetIndex.set(mPaAdapter.getCurIndex(), 0);
			reChoiceMealSet(0, true);
			break;
		case R.id.gph_ll_set2:
			mMealSetIndex.set(mPaAdapter.getCurIndex(), 1);
			reChoiceMealSet(1, true);
			break;
		case R.id.gph_ll_set3:
			mMealSetIndex.set(mPaAdapter.getCurIndex(), 2);
			reChoiceMealSet(2, true);
			break;
		case R.id.gph_ll_set4:
			mMealSetIndex.set(mPaAdapter.getCurIndex(), 3);
			reChoiceMealSet(3, true);
			break;
		default:
			break;
		}
	}

	private void reChoicePayTypeSet(int index) {
		int i = 2;
		// Visits positions 1 and 0, highlighting the card that matches `index` and dimming the
		// other.
		while (i-- > 0) {
			if (i == index) {
				mPayTypeSets[i].setBackgroundResource(R.drawable.select);
				((TextView) mPayTypeSets[i].getChildAt(0))
						.setTextColor(focusSetColor);
				((TextView) mPayTypeSets[i].getChildAt(1))
						.setTextColor(focusSetColor);
			} else {
				mPayTypeSets[i].setBackgroundResource(R.drawable.select_);
				((TextView) mPayTypeSets[i].getChildAt(0))
						.setTextColor(setColor);
				((TextView) mPayTypeSets[i].getChildAt(1))
						.setTextColor(setColor);
			}
		}
		cur.setAmountPerMonth(mPayTypeSetDatas[index]);
		// The total is the rate times the selected plan's months plus arrears. For example, 2500 ×
		// 6 + 500 = 15500, shown as 155.00.
		cur.setPayAmount(cur.getAmountPerMonth()
				* mPrePaySetDatas.get(mMealSetIndex.get(mPaAdapter.getCurIndex()))
						.getMonths() + cur.getArrearsAmount());
		mPayMoney.setText(String.format("%.2f", cur.getPayAmount() / 100.0));
		
		// Reprices the three plan cards at the new rate, so a 6-month set at 2500 shows 150.00元.
		for (int j = 0; j < 3; j++) {
			setLateLlData(
					mPrePaySetDatas.get(j).getName(),
					String.format("%.2f",
							cur.getAmountPerMonth()
									* mPrePaySetDatas.get(j).getMonths()
									/ 100.0) + "元", mPrePaySets[j]);
			mPrePaySets[j].setOnClickListener(this);
		}
		mPrePaySets[3].setOnClickListener(this);

	}

	private void reChoiceMealSet(int index, boolean isOnclick) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		int i = 4;
		// Visits positions 3 down to 0, highlighting the chosen plan card and dimming the rest.
		while (i-- > 0) {
			if (i == index) {
				mPrePaySets[i].setBackgroundResource(R.drawable.select);
				((TextView) mPrePaySets[i].getChildAt(0))
						.setTextColor(focusSetColor);
				((TextView) mPrePaySets[i].getChildAt(1))
						.setTextColor(focusSetColor);
			} else {
				mPrePaySets[i].setBackgroundResource(R.drawable.select_);
				((TextView) mPrePaySets[i].getChildAt(0))
						.setTextColor(setColor);
				((TextView) mPrePaySets[i].getChildAt(1))
						.setTextColor(setColor);
			}
		}
		if (index == 3) {
			// Measures the field's offset once, from the tops of the card, its parent and its
			// grandparent plus the pager height, less 15. The size-change listener then scrolls to
			// it.
			if (mEtMoneyViewHeight == 0) {
				mEtMoneyViewHeight += mPrePaySets[3].getTop();
				mEtMoneyViewHeight += ((View) mPrePaySets[3].getParent())
						.getTop();
				mEtMoneyViewHeight += ((View) mPrePaySets[3].getParent()
						.getParent()).getTop();
				mEtMoneyViewHeight += vpagerContainer.getHeight();
				mEtMoneyViewHeight -= 15;
			}
			// The field is cleared only when it reappears, so text already typed survives a repeat
			// click.
			if (mEtMoney.getVisibility() != View.VISIBLE) {
				mEtMoney.setText("");
				mEtMoney.setVisibility(View.VISIBLE);
			}
			mEtMoney.requestFocus();
			// The keyboard opens only on a user click, not when `refreshDataChanged` restores the
			// selection.
			if (isOnclick)
				imm.showSoftInput(mEtMoney, 0);
			refreshPayment(mEtMoney.getText().toString());
		} else {
			// Leaving the custom card hides the keyboard and the field, so `payment` skips the
			// minimum check.
			imm.hideSoftInputFromWindow(mEtMoney.getWindowToken(), 0);
			mEtMoney.setVisibility(View.GONE);
			cur.setPayAmount(cur.getAmountPerMonth()
					* mPrePaySetDatas.get(mMealSetIndex.get(mPaAdapter.getCurIndex()))
							.getMonths() + cur.getArrearsAmount());
			mPayMoney.setText(String.format("%.2f", cur.getPayAmount() / 100.0));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void payment() {

		// Text that does not parse counts as 0, so it fails against any positive minimum. At a
		// rate of 2500 the minimum is 25.00, so an entry of "20" is refused.
		if (mEtMoney.getVisibility() == View.VISIBLE) {
			String money = mEtMoney.getText().toString();

			double dMoney = 0;
			try {
				dMoney = Double.parseDouble(money);
			} catch (Exception e) {
			}

			if (dMoney < leastMoney) {
				showToast("自定义套餐，金额最少输入"
						+ String.format("%.2f", leastMoney) + "元");
				return;
			}
		}

		super.payment();
	}

	@Override
	protected void back() {
		// Cancelling and clearing the load stops a late result from updating this screen after it
		// is left.
		if (mAsyncTask_ != null) {
			mAsyncTask_.cancel(true);
			mAsyncTask_ = null;
		}
		super.back();
	}

	class LoadPreSets extends MAsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			// Fills the plan-set list and the monthly-rate array, and returns a status code where
			// 200 means success.
			return NetWorking.getPrePaymentSet(mPrePaySetDatas,
					mPayTypeSetDatas, SmartyaApp.getInstance().getPersonalinfo().getUId(), SmartyaApp
							.getInstance().getPersonalinfo().getSId());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog("加载中...");
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Any non-zero code goes to the base handler first, and this method stops if that
			// handler reports it has finished. A code of 0 skips the base handler.
			if (result != 0) {
				super.onPostExecute(result);
				if (postExecuteFinished)
					return;
			}
			switch (result) {
			case 200:
				// Success counts only when exactly three plan sets arrived. Any other count, like
				// any other code, falls through to the error handling below.
				if (mPrePaySetDatas.size() == 3) {
					init_netData();
					// The sets are sorted with `PrePaymentSet` used as the comparator, after
					// `init_netData` has run.
					Collections.sort(mPrePaySetDatas, new PrePaymentSet());
				} else {
					break;
				}
				return;
			default:
				break;
			}
			// Error path: closes the dialog, shows the network notice and returns to the init view
			// for TV users.
			stopDialog();
			showToast(netErrorNoticeMsg);
			mInitTev.setText(netErrorInitTevMsg);
			showInit(TVUSER);
			return;
		}

	}

}
