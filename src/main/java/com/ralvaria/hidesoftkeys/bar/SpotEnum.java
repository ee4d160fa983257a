/*
 * Names seven button spots, each carrying a short suffix string returned by getSuffix.
 */
package com.ralvaria.hidesoftkeys.bar;

public enum SpotEnum {

	BUTTON1("1"), BUTTON1A("1a"), BUTTON2("2"), BUTTON3("3"), BUTTON4("4"), BUTTON5A("5a"), BUTTON5("5");

	private String suffix;

	SpotEnum(String suffix) {
		this.suffix = suffix;
	}

	public String getSuffix() {
		return suffix;
	}
}
