package com.ralvaria.gc.view;

/**
 * Light or dark look of the application's own screens and overlays.
 */
public enum ApplicationThemeEnum {
	LIGHT,
	DARK
}
