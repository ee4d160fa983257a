/*
 * Callback that is notified each time a showcase overlay is shown.
 */
package com.ralvaria.showcase;

public interface ShowcaseListener {
    void onShow();
}
