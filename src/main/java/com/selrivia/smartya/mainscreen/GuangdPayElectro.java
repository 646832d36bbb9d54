/*
 * Electricity tab of the payment screen built on NewBasePaymentActivity. onCreate sets the account
 * type, inserted layout, background and header, and initView binds the inserted layout's views.
 * refreshDataChanged(curIndex) then redraws those views for the account at that index in
 * mPaAdapter. Pay accounts get the amount, a breakdown of arrears and penalty, and a collapsible
 * list of bills built by resetUseElecDetail; other accounts get a notice and a button that opens
 * MapActivity. isShowWaterDetailed holds the expand state across refreshes and is toggled by
 * clicks on the detail head or body.
 */
package com.selrivia.smartya.mainscreen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.ElecUser;
import com.selrivia.smartya.content.Electro;

import java.util.ArrayList;

/***
 * 缴电费选项卡
 */
public class GuangdPayElectro extends NewBasePaymentActivity implements
		View.OnClickListener {

	protected LinearLayout mLlShowWater, mContainer;

	protected TextView mDetailLabel;
	protected TextView mPayMoney, mPayMoneyDetail;
	protected TextView mUseTotalWaterTitle, mUseTotalWater;
	protected TextView mPrePayUserNotice;
	protected LinearLayout mWaterDetailHead, mWaterDetailBody;
	protected ImageView mWaterHeadSign;
	/**
	 * Expand state of the bill list; it starts true, so the first account with bills shows the
	 * list expanded, and it keeps its value when the account changes.
	 */
	private boolean isShowWaterDetailed = true;

	protected View divider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCurActType(ELECTRO);
		this.setInsertViewById(R.layout.gph_insert_electricity);
		this.vpagerContainer
				.setBackgroundResource(R.drawable.bg_gph_galleary_elec);
		this.setHeader("缴电费");

	}

	@Override
	protected void initView(View view) {
		mPayMoney = (TextView) view.findViewById(R.id.gph_tev_pay_money);
		mPayMoneyDetail = (TextView) view
				.findViewById(R.id.gph_tev_pay_money_detail);
		mLlShowWater = (LinearLayout) view.findViewById(R.id.gph_ll_show_water);
		divider = view.findViewById(R.id.devider);
		mContainer = (LinearLayout) view.findViewById(R.id.charge_container);
		mWaterDetailHead = (LinearLayout) view
				.findViewById(R.id.gph_ll_water_detail_head);
		mWaterDetailBody = (LinearLayout) view
				.findViewById(R.id.gph_ll_water_detail_body);
		mWaterHeadSign = (ImageView) view
				.findViewById(R.id.gph_img_water_head_sign);
		mUseTotalWater = (TextView) view
				.findViewById(R.id.gph_tev_use_total_water);
		mUseTotalWaterTitle = (TextView) view.findViewById(R.id.show_total_water);
		mDetailLabel = (TextView) view.findViewById(R.id.gph_tev_detail_title);
		mPrePayUserNotice = (TextView) view.findViewById(R.id.gph_ll_tev_notice);

		// Kept collapsed until refreshDataChanged decides, through switchShowWaterDetail, whether
		// to show it.
		mWaterDetailBody.setVisibility(View.GONE);
	}

	@Override
	protected void refreshDataChanged(int curIndex) {
		// The cast is unchecked, so every account in the adapter list on this tab must be an
		// ElecUser.
		ElecUser user = (ElecUser) mPaAdapter.getmPayAccounts().get(curIndex);

		if (user.isPayUser()) {	//缴费用户
			showContainer(true);
			mDetailLabel.setText("本次缴费");
			mBynPayment.setText("立即缴费");
			mBynPayment.setOnClickListener(pubOncLisn);
			String detail = null;
			// Amounts are in cents and divided by 100 for display, so arrears 12345 and penalty
			// 500 show as 123.45 and 5.00. Only nonzero parts are listed; when both are zero
			// detail stays null and the line is hidden.
			if (user.getArrearsAmount() != 0 && user.getPenaltyAmount() != 0) {
				detail = "其中：欠费金额" + "<font color=\"#ff6d1d\">"
				+ String.format("%.2f", user.getArrearsAmount() / 100.)
				+ "</font>"
				+ "&nbsp;&nbsp;&nbsp;违约金"
						+ "<font color=\"#ff6d1d\">"
				+ String.format("%.2f", user.getPenaltyAmount() / 100.)
				+ "</font>";
			} else if (user.getArrearsAmount() != 0) {
				detail = "其中：欠费金额" + "<font color=\"#ff6d1d\">"
				+ String.format("%.2f", user.getArrearsAmount() / 100.)
				+ "</font>";
			} else if (user.getPenaltyAmount() != 0) {
				detail = "其中：违约金" + "<font color=\"#ff6d1d\">"
				+ String.format("%.2f", user.getPenaltyAmount() / 100.)
				+ "</font>";
			}

			if (detail != null) {
				mPayMoneyDetail.setVisibility(View.VISIBLE);
				mPayMoneyDetail.setText(Html.fromHtml(detail));
			} else {
				mPayMoneyDetail.setVisibility(View.GONE);
			}

			mUseTotalWaterTitle.setText(user.getPayNum() + "笔");
			// With no bills the head and body take no clicks and the sign is hidden, so the list
			// cannot be expanded.
			if (user.getPayNum() == 0) {
				mWaterDetailHead.setOnClickListener(null);
				mWaterDetailBody.setOnClickListener(null);
				mWaterHeadSign.setVisibility(View.GONE);
			} else {
				mWaterDetailHead.setOnClickListener(this);
				mWaterDetailBody.setOnClickListener(this);
				mWaterHeadSign.setVisibility(View.VISIBLE);
			}

			ArrayList<Electro> toPayElecs=user.getToPayElecs();
			resetUseElecDetail(toPayElecs);
			// Passing true forces the list collapsed when there are no bills, whatever
			// isShowWaterDetailed holds.
			switchShowWaterDetail(user.getPayNum() == 0);
			
			// When the pay amount is 0 the pay button is hidden and the amount view fills its
			// parent, centered in smaller text. Otherwise it wraps its content, right-aligned in
			// large text; for example, 8800 shows as 88.00.
			if (user.getPayAmount() == 0) {
				mBynPayment.setVisibility(View.GONE);
				mPayMoney.setTextSize(20f);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPayMoney.getLayoutParams();
				lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
				mPayMoney.setLayoutParams(lp);
				mPayMoney.setGravity(Gravity.CENTER);
				mPayMoney.setText("您的电未欠费");
			}else{
				mBynPayment.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPayMoney.getLayoutParams();
				lp.height =LinearLayout.LayoutParams.WRAP_CONTENT;
				mPayMoney.setLayoutParams(lp);
				mPayMoney.setGravity(Gravity.RIGHT);
				mPayMoney.setTextSize(63f);
				mPayMoney.setText(String.format("%.2f", user.getPayAmount() / 100.0));
			}

		} else {	//非缴费用户
			// The button gets a new listener on each refresh, replacing the pubOncLisn set for pay
			// accounts.
			showContainer(false);
			mBynPayment.setText("查看缴费网点");
			mBynPayment.setVisibility(View.VISIBLE);
			mBynPayment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(arg0.getContext(),MapActivity.class);
					intent.putExtra("position_type", 2);
					startActivity(intent);

				}
			});

		}

	}

	/**
	 * Shows either the charge container, divider and detail head, or the notice's parent view. The
	 * container's parent is sized to fit its content in the first case and to the base class's
	 * contentStdHeight in the second.
	 */
	private void showContainer(boolean b) {
		if (b) {
			mContainer.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			mWaterDetailHead.setVisibility(View.VISIBLE);
			((View)mPrePayUserNotice.getParent()).setVisibility(View.GONE);
			setContentHeight(((View)mContainer.getParent()),ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			mContainer.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			mWaterDetailHead.setVisibility(View.GONE);
			((View)mPrePayUserNotice.getParent()).setVisibility(View.VISIBLE);
			setContentHeight(((View)mContainer.getParent()),contentStdHeight);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gph_ll_water_detail_head:
		case R.id.gph_ll_water_detail_body:
			// Flips the stored state, then passes false so the list opens or closes by that state
			// alone; clicks reach here only when the account has bills.
			isShowWaterDetailed = !isShowWaterDetailed;
			switchShowWaterDetail(false);
			break;
		default:
			break;
		}
	}

	private void switchShowWaterDetail(boolean isEmptyData) {
		if (isShowWaterDetailed && !isEmptyData) {
			mWaterDetailBody.setVisibility(View.VISIBLE);
			mWaterHeadSign.setImageResource(R.drawable.shrink);
		} else {
			mWaterDetailBody.setVisibility(View.GONE);
			mWaterHeadSign.setImageResource(R.drawable.expand);
		}
	}

	/** 查询出来之后更新单个月份信息 */
	protected void resetUseElecDetail(ArrayList<Electro> elecs) {
		// Rows are cleared first so a refresh for another account does not append to the previous
		// list; null is treated as an empty list.
		mLlShowWater.removeAllViews();
		if (elecs==null){
			elecs=new ArrayList<Electro>();
		}
		// 单个月份信息
		for (int i = 0; i < elecs.size(); i++) {
			LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.waterdetail_item, null);
			String latePayTime = new String(elecs.get(i).getDate());
			// Dates are expected as yyyyMM text, so "201403" becomes "2014-03", while shorter text
			// is shown unchanged.
			if (latePayTime.length() >= 6) {
				latePayTime = latePayTime.substring(0, 4) + "-"
						+ latePayTime.substring(4, 6);
			}
			setLateLlData(latePayTime, "" + String.format("%.2f", elecs.get(i).getAmount()/100.),ll);
			mLlShowWater.addView(ll);
		}
	}

}
