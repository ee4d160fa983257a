package com.ralvaria.gc.launch;

/**
 * Gives access to the launch whose properties are being edited and is told when they change.
 */
public interface LaunchPropertiesListener {
	public Launch getLaunch();

	public void onChange(Launch launch);
}
