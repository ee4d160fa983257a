package com.ralvaria.showcase.target;

import android.graphics.Point;

/**
 * A point on the screen that a help page points at. Negative coordinates count from the far edge.
 */
public interface Target {

    Point getPoint();
}
