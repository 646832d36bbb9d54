// Stand-in for Umeng's UmengUpdateListener: the result of an update check
// (0 update found, 1 no update, 2 no wifi, 3 time out).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
