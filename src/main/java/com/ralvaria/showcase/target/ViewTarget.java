package com.ralvaria.showcase.target;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/**
 * The centre of a view of an activity, in screen coordinates. The view is looked up on every call,
 * so the point follows layout changes.
 */
public class ViewTarget implements Target {

    private int viewId;
    private Activity activity;

    public ViewTarget(int viewId, Activity activity) {

        this.viewId = viewId;
        this.activity = activity;
    }

    @Override
    public Point getPoint() {

        View view = activity.findViewById(viewId);
        if (view == null) {
            return new Point(0, 0);
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}
