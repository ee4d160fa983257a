/*
 * Catalogues the actions a launch can perform, each with a title, a drawable icon and the lowest
 * SDK level it needs. Four constructors cover the combinations: the two- and four-argument forms
 * fix the level at HONEYCOMB_MR1, the three-int form takes it explicitly, and only the
 * four-argument form sets a list icon and a bar icon name. Getters return the stored values,
 * except getListIcon, which falls back to the main icon.
 */
package com.ralvaria.gc.launch;

import android.os.Build;

import com.ralvaria.hidesoftkeys.R;

public enum ActionEnum {

    /**
     * The third and fourth arguments give the list icon and the bar icon name, while minSdk comes
     * from the two-argument constructor.
     */
    BACK("\u8fd4\u56de", R.drawable.abc_item_background_holo_dark, R.drawable.ic_list_back, "ic_action_back"),
    HOME("\u4e3b\u9875", R.drawable.abc_list_longpressed_holo, R.drawable.ic_list_home, "ic_action_home"),
    RECENT_APPS("\u6700\u8fd1", R.drawable.abc_list_selector_background_transition_holo_dark, R.drawable.ic_list_recent, "ic_action_recent"),
    MENU("\u83dc\u5355", R.drawable.abc_list_pressed_holo_dark, R.drawable.ic_list_menu, "ic_action_menu"),
    GOOGLE("Google", R.drawable.abc_list_focused_holo),
    PREVIOUS_APP("\u4e0a\u4e2a\u5e94\u7528", R.drawable.abc_list_pressed_holo_light),
    CLOSE_ALL("\u5173\u95ed\u6240\u6709", R.drawable.abc_item_background_holo_light),
    SCREEN_OFF("\u5173\u95ed\u5c4f\u5e55", R.drawable.abc_list_selector_background_transition_holo_light),
    VOLUME_UP("\u97f3\u91cf +", R.drawable.abc_list_selector_disabled_holo_light),
    VOLUME_DOWN("\u97f3\u91cf -", R.drawable.abc_list_selector_disabled_holo_dark),
    /**
     * The last argument is minSdk, so AddActionArrayAdapter disables these rows on devices below
     * KitKat and Marshmallow respectively.
     */
    FULL_SCREEN("Full screen", R.drawable.ic_qb_full_screen, Build.VERSION_CODES.KITKAT),
    GOOGLE_NOW_TAP("Now on Tap", R.drawable.ic_qb_google_now_tap, Build.VERSION_CODES.M),
    VOLUME("Volume", R.drawable.ic_qb_volume),
    SEARCH("Search", R.drawable.ic_qb_search),
    LONG_SEARCH("Search (long press)", R.drawable.ic_qb_long_search),
    SEARCH_VOICE("Voice search", R.drawable.ic_qb_search_voice),
    ;

    private String title;
    private String toggleMessage;
    private int icon;
    /** Icon for lists and rings; the same as icon unless given. */
    private int listIcon;
    /** Name of the themed bar icon, null if there is none. */
    private String iconName;
    private int minSdk;

    ActionEnum(String title, String toggleMessage, int icon) {
        this.title = title;
        this.toggleMessage = toggleMessage;
        this.icon = icon;
        this.minSdk = Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    ActionEnum(String title, int icon) {
        this.title = title;
        this.icon = icon;
        this.minSdk = Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    ActionEnum(String title, int icon, int minSdk) {
        this.title = title;
        this.icon = icon;
        this.minSdk = minSdk;
    }

    ActionEnum(String title, int icon, int listIcon, String iconName) {
        // Delegating keeps the default minSdk of HONEYCOMB_MR1, so constants built this way cannot
        // set a higher level.
        this(title, icon);
        this.listIcon = listIcon;
        this.iconName = iconName;
    }

    public String getTitle () { return title;}
    public String getToggleMessage () { return toggleMessage;}
    public int getIcon () { return icon;}
    /**
     * An int field left unset is 0, which is never a valid resource id, so 0 marks a constant
     * without a separate list icon.
     */
    public int getListIcon () { return (listIcon != 0) ? listIcon : icon;}
    public String getIconName () { return iconName;}
    public int getMinSdk () { return minSdk;}

}
