package com.ralvaria.hidesoftkeys.launchpad;

/**
 * Implementations report through isSortable whether their list is sortable.
 */
public interface LaunchListType {
	boolean isSortable();
}
