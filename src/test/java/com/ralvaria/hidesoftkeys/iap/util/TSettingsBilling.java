package com.ralvaria.hidesoftkeys.iap.util;

/** Test code of the settings tests: marks the PRO SKU owned in the billing stand-in, or nothing owned. */
public final class TSettingsBilling {

    private TSettingsBilling() {
    }

    public static void ownPro() {
        IabHelper.OWNED_SKUS.add("hide_soft_keys_quick_bar_pro");
    }

    public static void ownNothing() {
        IabHelper.OWNED_SKUS.clear();
    }
}
