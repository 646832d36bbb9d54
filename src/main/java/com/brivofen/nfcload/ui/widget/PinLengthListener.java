/*
 * KeyBoard.onConfirm calls this with the digit count, from 0 to 6.
 */
package com.brivofen.nfcload.ui.widget;

/**
 * 密码键盘按"确定"时回调已输入的密码位数
 */
public interface PinLengthListener {

	void onPinLengthChanged(int length);
}
