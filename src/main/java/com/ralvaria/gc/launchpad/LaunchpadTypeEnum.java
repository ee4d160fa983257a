/*
 * The nine screen positions a launchpad can take, each tied to a string resource for its display
 * name. Each position reports itself as not sortable.
 */
package com.ralvaria.gc.launchpad;

import com.ralvaria.gc.launch.LaunchListType;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.launchpad.R;

public enum LaunchpadTypeEnum implements LaunchListType, MessageContainer.MessageKey {

    /**
     * CENTER is the default value for LaunchPropertyKey.POSITION.
     */
    CENTER(R.string.launchpad_center),
    LEFT(R.string.launchpad_left),
    RIGHT(R.string.launchpad_right),

    TOP_LEFT(R.string.launchpad_top_left),
    TOP(R.string.launchpad_top),
    TOP_RIGHT(R.string.launchpad_top_right),

    BOTTOM_LEFT(R.string.launchpad_bottom_left),
    BOTTOM(R.string.launchpad_bottom),
    BOTTOM_RIGHT(R.string.launchpad_bottom_right),

    ;

    private int messageKey;

    LaunchpadTypeEnum(int messageKey) {
        this.messageKey = messageKey;
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }

    @Override
    public boolean isSortable() {
        return false;
    }
}
