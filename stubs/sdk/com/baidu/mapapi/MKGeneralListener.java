// Stand-in for Baidu Map SDK's MKGeneralListener: the engine's callback for network and key (permission) state.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
