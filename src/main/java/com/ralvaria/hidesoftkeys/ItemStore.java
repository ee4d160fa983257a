package com.ralvaria.hidesoftkeys;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.slf.SLF;

import org.json.JSONException;

/**
 * The launch items of the quick bar (keys button1..button5a) and of its rings (ring1..ring5a).
 * Each is kept in the default SharedPreferences under its own key as Launch JSON.
 */
public class ItemStore {

    private static final ItemStore instance = new ItemStore();

    private ItemStore() {
    }

    public static ItemStore getInstance() {
        return instance;
    }

    /**
     * Without a stored item, button2..button5 are BACK, HOME, RECENT_APPS and MENU and every other
     * key is empty. An empty item is returned as null.
     */
    public Launch getItem(Context context, String key) {
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (stored == null) {
            return getDefaultItem(key);
        }
        Launch launch = new Launch(LaunchTypeEnum.EMPTY);
        launch.fromURI(stored);
        if (launch.getType() == LaunchTypeEnum.EMPTY) {
            return null;
        }
        return launch;
    }

    /**
     * A null launch is stored as an empty item.
     */
    public void setItem(Context context, String key, Launch launch) {
        try {
            String json = (launch != null ? launch : new Launch(LaunchTypeEnum.EMPTY)).toJson().toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, json).commit();
        } catch (JSONException e) {
            SLF.e("ItemStore.setItem " + key, e);
        }
    }

    private Launch getDefaultItem(String key) {
        ActionEnum action = null;
        if ("button2".equals(key)) {
            action = ActionEnum.BACK;
        } else if ("button3".equals(key)) {
            action = ActionEnum.HOME;
        } else if ("button4".equals(key)) {
            action = ActionEnum.RECENT_APPS;
        } else if ("button5".equals(key)) {
            action = ActionEnum.MENU;
        }
        if (action == null) {
            return null;
        }
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(action);
        return launch;
    }
}
