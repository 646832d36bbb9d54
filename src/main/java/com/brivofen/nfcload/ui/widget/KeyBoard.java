/*
 * Builds a PIN pad inside the given container: a masked display line above four rows of three
 * buttons, each tagged with its label so one click handler can tell them apart. Digits append to
 * an in-memory PIN capped at six, delete removes the last digit, and confirm reports only the
 * current length to the listener, which may then call getPin for the encrypted block. show clears
 * the PIN and makes the pad visible; release clears it and removes all views.
 */
package com.brivofen.nfcload.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivofen.nfcload.util.HexCodec;
import com.valnovio.wepayplatform.ValnovioCrypto;

/**
 * 密码键盘，画在 container 中：密码显示行和 1-9、删除、0、确定 四行按键。密码最多6位，按"确定"回调位数。
 */
public class KeyBoard implements View.OnClickListener {
	/**
	 * Order sets the layout: every three entries form one row, so the last row is delete, 0,
	 * confirm.
	 */
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0", "确定" };

	protected final LinearLayout container;
	protected final TextView display;
	private final PinLengthListener listener;
	private final StringBuilder pin = new StringBuilder();

	public KeyBoard(Activity activity, LinearLayout container, PinLengthListener listener) {
		this.container = container;
		this.listener = listener;
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));

		display = new TextView(activity);
		display.setGravity(Gravity.CENTER);
		display.setTextSize(22);
		display.setTextColor(Color.BLACK);
		display.setBackgroundColor(Color.WHITE);
		display.setHint("请输入6位银行卡密码");
		display.setPadding(0, 20, 0, 20);
		container.addView(display, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout row = null;
		for (int i = 0; i < KEYS.length; i++) {
			// True at indices 0, 3, 6 and 9, opening the four rows.
			if (i % 3 == 0) {
				row = new LinearLayout(activity);
				container.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			Button key = new Button(activity);
			key.setText(KEYS[i]);
			key.setTag(KEYS[i]);
			key.setTextSize(20);
			key.setOnClickListener(this);
			// Width 0 with weight 1 makes the three keys split the row evenly.
			row.addView(key, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		container.setVisibility(View.GONE);
	}

	/** 清空已输入的密码并显示键盘 */
	public void show() {
		pin.setLength(0);
		refresh();
		container.setVisibility(View.VISIBLE);
	}

	public void hide() {
		container.setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return container.getVisibility() == View.VISIBLE;
	}

	public void release() {
		pin.setLength(0);
		container.removeAllViews();
	}

	/**
	 * 加密的密码块：0 + 密码位数 + 密码，F 补足8字节(不与卡号异或)，用 hexKey 作3DES加密，16进制
	 */
	public String getPin(String hexKey) {
		// For PIN 1234 the block is 041234FFFFFFFFFF: 0, the length 4, the digits, then F up to 16
		// hex characters, which is 8 bytes; a six-digit PIN needs six F.
		StringBuilder block = new StringBuilder("0").append(pin.length()).append(pin);
		while (block.length() < 16) {
			block.append('F');
		}
		// hexKey must be hex text; both the block and the key are decoded to bytes before
		// encryption.
		return ValnovioCrypto.TripleDes_Encrypt(HexCodec.hexToBytes(block.toString()), HexCodec.hexToBytes(hexKey));
	}

	@Override
	public void onClick(View v) {
		String key = (String) v.getTag();
		if ("删除".equals(key)) {
			onDelete();
		} else if ("确定".equals(key)) {
			onConfirm();
		} else {
			onDigit(key);
		}
	}

	protected void onDigit(String digit) {
		// Digits beyond the sixth are dropped without feedback.
		if (pin.length() < 6) {
			pin.append(digit);
			refresh();
		}
	}

	protected void onDelete() {
		if (pin.length() > 0) {
			pin.deleteCharAt(pin.length() - 1);
			refresh();
		}
	}

	protected void onConfirm() {
		// The digits leave this class only through getPin.
		listener.onPinLengthChanged(pin.length());
	}

	private void refresh() {
		StringBuilder dots = new StringBuilder();
		// One dot per digit; the digits themselves are never displayed.
		for (int i = 0; i < pin.length(); i++) {
			dots.append('●');
		}
		display.setText(dots);
	}
}
