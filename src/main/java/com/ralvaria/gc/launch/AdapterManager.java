/*
 * Switches the add-launch list to the screen for one launch type.
 */
package com.ralvaria.gc.launch;

public interface AdapterManager {

    public void setLaunchType(LaunchTypeEnum type);

}
