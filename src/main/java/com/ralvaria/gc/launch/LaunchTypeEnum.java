/*
 * Enumerates seven launch kinds, each holding a fixed display title that getTitle returns; some
 * titles read as menu commands rather than kinds.
 */
package com.ralvaria.gc.launch;

public enum LaunchTypeEnum {
    LAUNCHPAD("LaunchPad"),
	ACTION("Action"),
	SHORTCUT("Shortcut"),
	APPLICATION("Application"),
	EMPTY("Remove"),
	ICON("Change Icon..."),
	DEFAULT("Default")
;

	private LaunchTypeEnum(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
    }

	private String title;
}
