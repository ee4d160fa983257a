package com.ralvaria.gc.launch;

/**
 * Receives the launch chosen in AddLaunchDialogFragment.
 */
public interface OnAddLaunchResultListener {
	public void onAddLaunchResult(Launch launch);
}
