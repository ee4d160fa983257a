/*
 * Callback pair: receives a resulting Launch and supplies the current one on request.
 */
package com.ralvaria.hidesoftkeys.launchpad;

public interface OnAddLaunchResultListener {
	void onResult(Launch launch);
	Launch getCurrentLaunch();
}
