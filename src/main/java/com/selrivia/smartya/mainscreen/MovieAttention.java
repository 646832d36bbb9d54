/*
 * Shows a fixed list of notes about movie exchange vouchers, one TextView per note, added in order
 * to a vertical container. The fee comes from the launching intent's "fee" extra, in hundredths,
 * and is written into the fourth note as a two-decimal amount. Tapping the header or pressing the
 * back key closes the screen with a slide-out animation.
 */
package com.selrivia.smartya.mainscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.R;

public class MovieAttention extends BaseActivity {
	/**
	 * Only the fourth entry has a format specifier (%.2f). The other entries contain no '%', so
	 * String.format returns them unchanged.
	 */
	private static String[] contents = { "1.兑换券的价格包含了票价与服务费，仅支持在示例电影城观影。", 
		"2.支付完成后，兑换券（码）将通过短信方式发送至您的手机，请注意查收。同时，您可以在爱雅安客户端“我的”----“电影兑换券”中查看兑换券详情。",
		"3.请用兑换券（码），提前到电影院售票处换取电影票，具体场次请在电影院售票处选择。", 
		"4.一张兑换券仅供一人观看一场2D电影，3D影片需前往电影院售票处补加%.2f元。特殊场次(限价影片等)需在售票处补齐差价，具体规则以影院公告为准。",
		"5.兑换券不能退换，请务必在有效期内使用。", 
		"6.如有疑问，请拨打客服电话：0000-1234567 ，1000-123-456。", };

	private TextView mHeader;
	private LinearLayout contentContainer;
	
	private int mFee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theatre_attention);
		// If the intent has no "fee" extra, mFee is 0 and the fourth note shows 0.00.
		mFee = getIntent().getIntExtra("fee", 0);
		mHeader = (TextView) findViewById(R.id.movie_attention_header);
		mHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		contentContainer = (LinearLayout) findViewById(R.id.txt_container);
		
		for (int i = 0; i < contents.length; i++) {
			String content = contents[i];
			TextView textView = new TextView(this);
			textView.setTextSize(16);
			int color = Color.parseColor("#555555");
			textView.setTextColor(color);
			// The fee is divided by 100.0 before formatting. For example, fee 1500 gives 15.0,
			// printed as "15.00".
			textView.setText(String.format(content, mFee / 100.0));
			//设置行间距
			textView.setLineSpacing(2.4f, 1.0f);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 25-pixel top margin separates each note from the one before it.
			layoutParams.setMargins(0, 25, 0, 0);
			contentContainer.addView(textView,layoutParams);
		}
	}

	// 全角字符转半角
	private static String ToDBC(String input) { char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键关闭当前页面
			back();
			return true;
		}
		// Returning false for other keys leaves them unhandled by this method.
		return false;
	}
}
