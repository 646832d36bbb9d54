/*
 * Gas tab of the payment screen built on NewBasePaymentActivity. onCreate sets the account type,
 * layout, background and header, and initView binds the inserted views.
 * refreshDataChanged(curIndex) then redraws them for the GasUser at that index in mPaAdapter.
 * Accounts that pay and owe more than zero get the amount, a breakdown, the billing period,
 * volume, unit price and balance; all others get a centered notice and a button that opens
 * MapActivity.
 */
package com.selrivia.smartya.mainscreen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.GasUser;

/***
 * 缴气费选项卡
 */
public class GuangdPayGas extends NewBasePaymentActivity {

	private LinearLayout content_container;

	protected TextView mTevPayDate, mTevTotal, mTevPrice, mTevBalance;
	protected TextView mPayMoney, mPayMoneyDetail;
	protected TextView mPrePayUserNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCurActType(GAS);
		this.setInsertViewById(R.layout.gph_insert_gas);
		this.vpagerContainer.setBackgroundResource(R.drawable.bg_gph_galleary_gas);
		this.setHeader("缴气费");

	}

	@Override
	protected void initView(View view) {
		mPayMoney = (TextView) view.findViewById(R.id.gph_tev_pay_money);
		mPayMoneyDetail = (TextView) view.findViewById(R.id.gph_tev_pay_money_detail);
		mTevPayDate = (TextView) view.findViewById(R.id.gph_tev_pay_date);
		mTevTotal = (TextView) view.findViewById(R.id.gph_tev_total_amount);
		mTevPrice = (TextView) view.findViewById(R.id.gph_tev_price);
		mTevBalance = (TextView) view.findViewById(R.id.gph_tev_balance);
		content_container=(LinearLayout)view.findViewById(R.id.content_container);
		mPrePayUserNotice = (TextView) view.findViewById(R.id.gph_ll_tev_notice);
	}

	@Override
	protected void refreshDataChanged(int curIndex) {
		// The cast is unchecked, so the adapter on this tab must hold GasUser accounts.
		GasUser user = (GasUser) mPaAdapter.getmPayAccounts().get(curIndex);

		// Both conditions must hold; a pay account owing 0 falls through to the notice branch,
		// just like a non-pay account.
		if (user.isPayUser()&&user.getPayAmount()>0) {
			// 当本次缴费总金额>0,有费用可缴才会显示具体费用信息
			mBynPayment.setText("立即缴费");
			mBynPayment.setOnClickListener(pubOncLisn);
			
			content_container.setVisibility(View.VISIBLE);
			((View)mPrePayUserNotice.getParent()).setVisibility(View.GONE);
			setContentHeight(((View)content_container.getParent()),ViewGroup.LayoutParams.WRAP_CONTENT);
			

			mBynPayment.setVisibility(View.VISIBLE);
			mPayMoney.setText(String.format("%.2f", user.getPayAmount() / 100.0));

			// Starts empty rather than null, so when penalty and maintenance are both 0 the detail
			// view stays visible with no text. Amounts are in cents, so a penalty of 250 shows as
			// 2.50.
			String detail = "";
			if (user.getMaintenanceAmount() != 0 && user.getPenaltyAmount() != 0) {
				detail = "其中：滞纳金" + "<font color=\"#ff6d1d\">"
				+ String.format("%.2f", user.getPenaltyAmount() / 100.)
				+ "</font>"
				+ "&nbsp;&nbsp;&nbsp;管网维护费"
						+ "<font color=\"#ff6d1d\">"
				+ String.format("%.2f", user.getMaintenanceAmount() / 100.)
				+ "</font>";
			} else if (user.getMaintenanceAmount() != 0) {
				detail = "其中：管网维护费" + "<font color=\"#ff6d1d\">"
				+ String.format("%.2f", user.getMaintenanceAmount() / 100.)
				+ "</font>";
			} else if (user.getPenaltyAmount() != 0) {
				detail = "其中：滞纳金" + "<font color=\"#ff6d1d\">"
				+ String.format("%.2f", user.getPenaltyAmount() / 100.)
				+ "</font>";
			}

			mPayMoneyDetail.setText(Html.fromHtml(detail));

			String mPayStartDate = user.getPayStartDate();
			String mPayEndDate = user.getPayEndDate();
			StringBuffer payDate = new StringBuffer();
			// A range is built when the end date is short or differs from the start, so "201401"
			// to "201403" gives "2014.01-2014.03"; a date shorter than 6 characters shows as "--".
			if (mPayEndDate.length() < 6 || !mPayEndDate.equals(mPayStartDate)) {
				if (mPayStartDate.length() >= 6) {
					payDate.append(mPayStartDate.substring(0, 4));
					payDate.append(".");
					payDate.append(mPayStartDate.substring(4, 6));
					payDate.append("-");
				} else
					payDate.append("--");
				if (mPayEndDate.length() >= 6) {
					payDate.append(mPayEndDate.substring(0, 4));
					payDate.append(".");
					payDate.append(mPayEndDate.substring(4, 6));
				} else
					payDate.append("--");
			} else { // 结束日期和开始日期相同
				// Reached only when the end date has at least 6 characters and equals the start,
				// so both substrings fit and "201403" gives "2014.03".
				payDate.append(mPayStartDate.substring(0, 4));
				payDate.append(".");
				payDate.append(mPayStartDate.substring(4, 6));
			}
			mTevPayDate.setText(payDate.toString());
			mTevTotal.setText(user.getPayCubicNum());
			// Unit price and balance are in cents divided by 100, so 345 shows as 3.45.
			mTevPrice.setText("" + String.format("%.2f", user.getAmountPerCubic() / 100.0));
			mTevBalance.setText("" + String.format("%.2f", user.getBalanceAmount() / 100.0));
		} else {//当本次缴费总金额<=0或非缴费用户
			mBynPayment.setText("查看缴费网点");
			mBynPayment.setVisibility(View.VISIBLE);
			
			content_container.setVisibility(View.GONE);
			((View)mPrePayUserNotice.getParent()).setVisibility(View.VISIBLE);
			// The container's parent shrinks to the base class's contentStdHeight while the notice
			// is shown.
			setContentHeight(((View)content_container.getParent()),contentStdHeight);
			
            mPrePayUserNotice.setGravity(Gravity.CENTER);
            mPrePayUserNotice.setText("您的天然气未欠费\n"+"如果您是卡表用户，请到缴费网点缴费！");
            // Replaces the pubOncLisn set in the pay branch on each refresh; position_type here is
            // 1, while the electricity tab passes 2.
            mBynPayment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(arg0.getContext(),MapActivity.class);
					intent.putExtra("position_type", 1);
					startActivity(intent);
				}
			});
		}

	}

}
