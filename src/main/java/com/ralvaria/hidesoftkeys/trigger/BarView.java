package com.ralvaria.hidesoftkeys.trigger;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * An overlay bar that a TriggerView opens (QuickBarView, PieView).
 */
public interface BarView {

    boolean isSideMode();

    /**
     * triggerDelegate is true when the events come from the trigger, whose gesture opened the bar.
     */
    void handleTouch(View view, MotionEvent event, boolean triggerDelegate);

    void initButtons(Context context);

    void show(Context context);

    void hide(Context context);

    boolean isVisible();

    void setLegacyMenuVisible(boolean menuVisible);
}
