/*
 * Shows a styled dialog by inflating a custom layout into a plain AlertDialog's window. It exposes
 * setters for the title, message and two buttons, plus pass-throughs for cancel and dismiss
 * behaviour. The constructor looks up every view once, and the setters then change those views
 * directly. The layout appears only when show runs, because show places it into the window after
 * the dialog opens. setEnableMessageView hides the message section by shrinking the content
 * container by the message block's height, waiting for a layout pass to measure that height when
 * needed.
 */
package com.selrivia.smartya.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;

public class MyAlertDialog {
	private Context context;
	private TextView titleView;
	private TextView messageView;
	private Button leftBtn;
	private Button rightBtn;
	private View containsView;
	private AlertDialog ad;
	private LinearLayout llMsg;
	private LinearLayout llContain;

	/**
	 * These are measured heights in pixels, 0 until a layout pass records them. Once set, later
	 * hide calls can shrink the container at once without waiting for layout.
	 */
	private int llMsgHeight;
	private int llContainHeight;
	private View rightView;

	public MyAlertDialog(Context context_) {
		context = context_;
		
		ad = new AlertDialog.Builder(context).create();
		containsView = LayoutInflater.from(context).inflate(
				R.layout.tips_dialog, null);
		titleView = (TextView) containsView
				.findViewById(R.id.tips_dialog_title);
		messageView = (TextView) containsView
				.findViewById(R.id.tips_dialog_message);
		leftBtn = (Button) containsView.findViewById(R.id.tips_dialog_leftbtn);
		rightBtn = (Button) containsView
				.findViewById(R.id.tips_dialog_rightbtn);
		llMsg = (LinearLayout) containsView
				.findViewById(R.id.tips_dialog_ll_message);
		llContain = (LinearLayout) containsView
				.findViewById(R.id.tips_dialog_ll_contain);
		rightView = containsView.findViewById(R.id.tips_dialog_right);

	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	//将内容区的背景变成红色
	public void setTitleRed(boolean isRed){
		if (isRed) {
			llContain.setBackgroundResource(R.drawable.tips_bg_red);
		}
	}

	public void setTitle(String title) {
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setText("");
		}
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}

	public void setMessage(String message) {
		if (message != null) {
			messageView.setText(message);
		} else {
			messageView.setText("");
		}
	}

	/**
	 * Sets up the left button: the new listener replaces any earlier one, and a null text keeps
	 * the label from the layout. Making the button's parent visible reveals its container.
	 */
	public void setPositiveButton(String text,
			android.view.View.OnClickListener listener) {
		leftBtn.setOnClickListener(listener);
		if (text != null) {
			leftBtn.setText(text);
		}
		((View) leftBtn.getParent()).setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(String text,
			android.view.View.OnClickListener listener) {
		rightBtn.setOnClickListener(listener);
		if (text != null) {
			rightBtn.setText(text);
		}
		((View) rightBtn.getParent()).setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		ad.dismiss();
	}

	public void show() {
		ad.show();
		Window window = ad.getWindow();
		// This call must come after show(), because AlertDialog installs its own content when
		// first shown and would replace a layout set earlier.
		window.setContentView(containsView);

	}

	public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
		ad.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
	}
	/**
	 * 设置是否可以通过返回键取消
	 * @param isCancelable
	 */
	public void setCancelable(boolean isCancelable) {
		ad.setCancelable(isCancelable);
	}
	/**
	 * dialog消失时的监听
	 * @param l
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener l){
		ad.setOnDismissListener(l);
	}

	/***
	 * 设置是否显示下面部分的提示框
	 * @param isEnableMessage true 显示，false不显示
	 */
	public void setEnableMessageView(boolean isEnableMessage) {
		if (isEnableMessage) {
			setHiddenMsgView(false);
		} else {
			// If the heights are already known and the container is taller than the message block,
			// it shrinks now. Otherwise it waits for the next layout pass to measure them.
			if (llMsgHeight > 0 && llContainHeight > llMsgHeight) {
				setHiddenMsgView(true);
			} else {
				ViewTreeObserver viewTreeObserver = llMsg.getViewTreeObserver();
				viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						llMsgHeight = llMsg.getHeight();
						llContainHeight = llContain.getHeight();
						// Removing the listener makes the callback run once per call. Otherwise
						// each later layout would measure the already-shrunk container and shrink
						// it again.
						llMsg.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						setHiddenMsgView(true);
					}

				});
			}
		}
	}

	private void setHiddenMsgView(boolean isHidden) {
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) llContain
				.getLayoutParams();
		if (isHidden) {
			// For example, a 300px container with a 120px message block is set to 180px, cutting
			// off the message block's height.
			ll.height = llContainHeight - llMsgHeight;
		} else {
			ll.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		llContain.setLayoutParams(ll);
	}

	public void setHiddenRight() {

		// GONE also frees the view's space in the layout, unlike INVISIBLE.
		rightView.setVisibility(View.GONE);
	}

}
