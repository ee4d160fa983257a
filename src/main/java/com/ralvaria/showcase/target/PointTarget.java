/*
 * Wraps a fixed android.graphics.Point as a Target, built either from a given Point or from x and
 * y coordinates.
 */
package com.ralvaria.showcase.target;

import android.graphics.Point;

public class PointTarget implements Target {

    private Point point;

    public PointTarget(Point point) {

        this.point = point;
    }

    public PointTarget(int x, int y) {

        this.point = new Point(x, y);
    }

    @Override
    public Point getPoint() {

        return this.point;
    }
}
