/*
 * Shows the water bill for the account currently selected in the inherited payment pager. onCreate
 * marks the screen as the water type and supplies the insert layout, initView binds that layout's
 * widgets, and refreshDataChanged fills them from the WaterUser at the given index. It shows the
 * amount due, an arrears and penalty breakdown, a usage chart or an empty-state message, and a
 * collapsible list of billed usage. The expanded or collapsed state is kept in isShowWaterDetailed
 * across account switches. onClick toggles that state, or opens LifeRecordActivity with the
 * account's usage history.
 */
package com.selrivia.smartya.mainscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.PaymentHistory;
import com.selrivia.smartya.content.UsedWater;
import com.selrivia.smartya.content.Water;
import com.selrivia.smartya.content.WaterUser;
import com.selrivia.smartya.view.MyGraphicsView;

import java.util.ArrayList;

public class GuangdPayWater extends NewBasePaymentActivity implements View.OnClickListener {
	// 应缴金额
	protected TextView mPayMoney;
	// 应缴费用详情
	protected TextView mPayMoneyDetail;
	// 历史用水图形自定义绘制视图
	protected LinearLayout mLlGhContainer;
	// 要缴纳的用水量详情头部点击区域
	protected LinearLayout mWaterDetailHead;
	// 要缴纳的用水量详情展开区域
	protected LinearLayout mWaterDetailBody;
	// 要缴纳的用水量详情展开区域收缩标志
	protected ImageView mWaterHeadSign;
	// 本次用水量
	protected TextView mUseTotalWater;

	/**
	 * Remembers whether the user expanded the usage detail. refreshDataChanged never resets it, so
	 * an expanded panel stays expanded after switching to another account whose billed total is
	 * nonzero.
	 */
	private boolean isShowWaterDetailed = false;
	// 要缴纳的用水量详情项
	protected LinearLayout mLlShowWater;
	// 本次用水量头部显示
	protected TextView mUseTotalWaterTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCurActType(WATER);
		setInsertViewById(R.layout.gph_insert_water);
		vpagerContainer.setBackgroundResource(R.drawable.bg_gph_galleary_water);
		setHeader("缴水费");
	}

	@Override
	protected void initView(View view) {
		mPayMoney = (TextView) view.findViewById(R.id.gph_tev_pay_money);
		mPayMoneyDetail = (TextView) view.findViewById(R.id.gph_tev_pay_money_detail);
		mLlShowWater = (LinearLayout) view.findViewById(R.id.gph_ll_show_water);
		mWaterDetailHead = (LinearLayout) view.findViewById(R.id.gph_ll_water_detail_head);
		mWaterDetailBody = (LinearLayout) view.findViewById(R.id.gph_ll_water_detail_body);
		mWaterHeadSign = (ImageView) view.findViewById(R.id.gph_img_water_head_sign);
		mUseTotalWater = (TextView) view.findViewById(R.id.gph_tev_use_total_water);
		mUseTotalWaterTitle = (TextView) view.findViewById(R.id.show_total_water);
		// The detail body starts hidden; switchShowWaterDetail decides its visibility on each
		// refresh.
		mWaterDetailBody.setVisibility(View.GONE);
		// 用水量走势线图显示
		mLlGhContainer = (LinearLayout) view.findViewById(R.id.gh_container);
	}

	@Override
	protected void refreshDataChanged(int curIndex) {
		// The chart container is made clickable first and is cleared below only when the account
		// has no usage records, so it ends up clickable only when a chart is drawn.
		mLlGhContainer.setOnClickListener(this);
		WaterUser cur = (WaterUser) mPaAdapter.getmPayAccounts().get(curIndex);
		// Amounts are held in hundredths of the shown unit, so a pay amount of 12345 is shown as
		// "123.45".
		mPayMoney.setText(String.format("%.2f", (double) cur.getPayAmount() / 100));
		String owe = "";
		// Builds an HTML breakdown that lists both arrears and penalty when both are nonzero,
		// otherwise whichever one is nonzero; when both are zero the string stays empty and the
		// detail line is blank.
		if (cur.getArrearsAmount() != 0 && cur.getPenaltyAmount() != 0) {
			owe = "其中：欠费金额<font color=\"#ff6d1d\">" + String.format("%.2f", (double) cur.getArrearsAmount() / 100) + "</font>"
					+ "&nbsp;&nbsp;&nbsp;违约金<font color=\"#ff6d1d\">" + String.format("%.2f", (double) cur.getPenaltyAmount() / 100)
					+ "</font>";
		} else if (cur.getArrearsAmount() != 0) {
			owe = "其中：欠费金额<font color=\"#ff6d1d\">" + String.format("%.2f", (double) cur.getArrearsAmount() / 100) + "</font>";
		} else if (cur.getPenaltyAmount() != 0) {
			owe = "其中：违约金<font color=\"#ff6d1d\">" + String.format("%.2f", (double) cur.getPenaltyAmount() / 100) + "</font>";
		}
		mPayMoneyDetail.setText(Html.fromHtml(owe));

		ArrayList<Water> waterList = cur.getWaterList();
		if (waterList == null) {
			waterList = new ArrayList<Water>();
		}

		ArrayList<PaymentHistory> payList = cur.getPayList();
		if (payList == null) {
			payList = new ArrayList<PaymentHistory>();
		}

		// 更新数据时绘图区域更新
		View view;
		// Tests the account's own list rather than the null-guarded copy, so a null list and an
		// empty list both get the placeholder text.
		if (cur.getWaterList() == null || cur.getWaterList().size() == 0) {
			view = new TextView(this);
			((TextView) view).setTextSize(20);
			((TextView) view).setTextColor(Color.parseColor("#9f9fa9"));
			((TextView) view).setGravity(Gravity.CENTER);
			((TextView) view).setText("暂无用水记录！");
			((TextView) view).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			((TextView) view).setPadding(20, 0, 20, 20);
			mLlGhContainer.setOnClickListener(null);
		} else {
			view = new MyGraphicsView(this, null);
			((MyGraphicsView) view).init(cur.getWaterList());
			((MyGraphicsView) view).setBgColor(Color.parseColor("#f8f9f9"));
		}
		// The previous chart or placeholder is removed before adding the new one, so each refresh
		// leaves exactly one child in the container.
		mLlGhContainer.removeAllViews();
		mLlGhContainer.addView(view);

		resetUseWaterDetail(cur.getToPayList());
		// 本次用水量
		int total = 0;
		// Sums usage over the to-pay list; a null list gives a total of 0, and entries of 3 and 5
		// give 8.
		for (int i = 0; cur.getToPayList() != null && i < cur.getToPayList().size(); i++) {
			total += cur.getToPayList().get(i).getUseNum();
		}
		mUseTotalWater.setText(total + "");

		String sTotal = "本次用水量：<font color=\"#18aafa\" size=\"14dp\">" + total + "</font>（吨）";
		mUseTotalWaterTitle.setText(Html.fromHtml(sTotal));
		// 当用水量为0时收缩或隐藏用水量详情的点击区域
		if (total == 0) {
			// With nothing billed, the header and body stop responding to taps and the arrow is
			// hidden, so the panel cannot be opened.
			mWaterDetailHead.setOnClickListener(null);
			mWaterDetailBody.setOnClickListener(null);
			mWaterHeadSign.setVisibility(View.INVISIBLE);
		} else {
			mWaterDetailHead.setOnClickListener(this);
			mWaterDetailBody.setOnClickListener(this);
			mWaterHeadSign.setVisibility(View.VISIBLE);
		}
		// 本次用水量详情是否显示
		switchShowWaterDetail(total == 0);
		// 当缴费为零时不显示缴费按钮
		if (cur.getPayAmount() == 0) {
			mBynPayment.setVisibility(View.GONE);
		} else {
			mBynPayment.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 展开或收起用水量详情
	 * 
	 * @param isEmptyData
	 */
	private void switchShowWaterDetail(boolean isEmptyData) {
		// The body is shown only when the user has expanded it and there is usage to show;
		// refreshDataChanged passes total == 0, so a zero total forces the panel closed without
		// clearing the flag.
		if (isShowWaterDetailed && !isEmptyData) {
			mWaterDetailBody.setVisibility(View.VISIBLE);
			mWaterHeadSign.setImageResource(R.drawable.shrink);
		} else {
			mWaterDetailBody.setVisibility(View.GONE);
			mWaterHeadSign.setImageResource(R.drawable.expand);
		}
	}

	/**
	 * 显示用户每月的具体用水量
	 * 
	 * @param tWaterList
	 */
	protected void resetUseWaterDetail(ArrayList<UsedWater> tWaterList) {
		// Clears the rows of the previous account before adding the rows of the new one.
		mLlShowWater.removeAllViews();
		if (tWaterList == null) {
			tWaterList = new ArrayList<UsedWater>();
		}
		for (int i = 0; i < tWaterList.size(); i++) {
			LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.waterdetail_item, null);
			String latePayTime = new String(tWaterList.get(i).getTime());
			// Inserts a hyphen after the fourth character and drops anything past the sixth, so
			// "abcdefg" becomes "abcd-ef"; strings shorter than six characters are shown
			// unchanged.
			if (latePayTime.length() >= 6) {
				latePayTime = latePayTime.substring(0, 4) + "-" + latePayTime.substring(4, 6);
			}
			setLateLlData(latePayTime, tWaterList.get(i).getUseNum() + "", ll);
			mLlShowWater.addView(ll);
		}
	}

	@Override
	public void onClick(View v) {
		WaterUser cur = null;
		try {
			// The lookup is wrapped so that a failure leaves cur null; only the chart tap needs
			// cur, and in that case it shows a toast instead.
			cur = (WaterUser) mPaAdapter.getmPayAccounts().get(mPaAdapter.getCurIndex());
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (v.getId()) {
		case R.id.gph_ll_water_detail_head:
		case R.id.gph_ll_water_detail_body:
			isShowWaterDetailed = !isShowWaterDetailed;
			// Passes false because the header and body only have listeners while the billed total
			// is nonzero.
			switchShowWaterDetail(false);
			break;
		case R.id.gh_container:
			if (cur == null) {
				showToast("数据获取异常");
				return;
			}
			Bundle bundle = new Bundle();
			// These keys match LifeRecordActivity's KEY_ACCOUNT, KEY_NAME, KEY_UNIT and KEY_LIST,
			// which it reads back in onCreate.
			bundle.putString("account", cur.getUserNum());
			bundle.putString("name", cur.getUserName());
			bundle.putString("unit", "吨");
			bundle.putParcelableArrayList("list", cur.getWaterList());
			nextActivity(bundle, LifeRecordActivity.class, -1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
