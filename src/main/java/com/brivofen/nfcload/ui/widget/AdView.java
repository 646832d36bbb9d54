/*
 * Wraps a bare View created on the activity; getView always returns that same empty instance.
 */
package com.brivofen.nfcload.ui.widget;

import android.app.Activity;
import android.view.View;

/**
 * 结果页底部的广告位。没有配置广告来源，广告位为空白。
 */
public class AdView {
	private final View view;

	public AdView(Activity activity) {
		view = new View(activity);
	}

	public View getView() {
		return view;
	}
}
