/*
 * Declares a single query for list types: whether their entries may be sorted.
 */
package com.ralvaria.gc.launch;

public interface LaunchListType {
	boolean isSortable();
}
