/*
 * Defines two fixed launch-context constants, LAUNCH_PAD and GESTURE, with no fields or methods.
 */
package com.ralvaria.hidesoftkeys.launchpad;

public enum LaunchContextEnum
{
    LAUNCH_PAD,
    GESTURE;
}
