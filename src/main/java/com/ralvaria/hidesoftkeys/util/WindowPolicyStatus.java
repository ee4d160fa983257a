package com.ralvaria.hidesoftkeys.util;

/**
 * What the window policy dump told: whether the top window is full screen and whether the
 * focused window needs a menu key. Both start false.
 */
public class WindowPolicyStatus {
    private boolean fullScreen;
    private boolean menuVisible;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isMenuVisible() {
        return menuVisible;
    }

    public void setMenuVisible(boolean menuVisible) {
        this.menuVisible = menuVisible;
    }
}
