// Stand-in for Baidu Map SDK's BMapManager (the map engine). There is no map engine here: init
// keeps the listener and answers key state 0 (accepted), as no key is checked; destroy releases it.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private Context mContext;
	private MKGeneralListener mListener;

	public BMapManager(Context context) {
		mContext = context;
	}

	public boolean init(MKGeneralListener listener) {
		if (mContext == null || listener == null) {
			return false;
		}
		mListener = listener;
		mListener.onGetPermissionState(0);
		return true;
	}

	public void destroy() {
		mListener = null;
		mContext = null;
	}
}
