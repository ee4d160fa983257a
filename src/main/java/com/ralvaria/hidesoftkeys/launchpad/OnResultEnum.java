/*
 * Declares seven result-kind constants with NONE first; reordering them changes each constant's
 * ordinal() value.
 */
package com.ralvaria.hidesoftkeys.launchpad;

public enum OnResultEnum
{
    NONE,

    DEVICE_ADMINISTRATOR,

    CREATE_SHORTCUT,

    SELECT_DETACH_SOUND,
    SELECT_DETACH_RINGTONE,
    SELECT_ATTACH_RINGTONE,
    SELECT_ATTACH_SOUND;
}
