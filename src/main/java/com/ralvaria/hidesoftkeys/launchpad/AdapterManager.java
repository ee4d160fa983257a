package com.ralvaria.hidesoftkeys.launchpad;

public interface AdapterManager {

    public void setLaunchType(LaunchTypeEnum type);

}
