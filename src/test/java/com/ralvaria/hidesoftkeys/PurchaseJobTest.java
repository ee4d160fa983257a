/*
 * Exercises PurchaseFragment's pro_upgrade entry while TSettingsBilling either owns nothing or
 * owns the PRO SKU. Billing work happens only when runStarted replays the IapQueryService or
 * IapPurchaseService intent that MainActivity or the click started. After that the entry's enabled
 * state, its title and VersionUtil.isQuickBarPremium are checked. tearDown returns billing to
 * owning nothing so later tests start unpaid.
 */
package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.*;

import android.preference.Preference;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.iap.IapPurchaseService;
import com.ralvaria.hidesoftkeys.iap.IapQueryService;
import com.ralvaria.hidesoftkeys.iap.util.TSettingsBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the upgrade entry, with the billing stand-in answering unpaid or owning the PRO SKU. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {

    private MainActivity activity;
    private Preference entry;

    @Before
    public void setUp() {
        activity = TSettings.open(PurchaseFragment.class);
        entry = TSettings.fragment(activity, PurchaseFragment.class).findPreference("pro_upgrade");
    }

    @After
    public void tearDown() {
        // TSettingsBilling's state outlives a test, so it is reset after each one whatever the
        // test set.
        TSettingsBilling.ownNothing();
    }

    /**
     * Clicks the entry, then runs the purchase intent that the click started. The assertion fails
     * the test if the click started no purchase.
     */
    private void buy() {
        TSettings.click(TSettings.fragment(activity, PurchaseFragment.class), "pro_upgrade");
        assertTrue(TSettings.runStarted(activity.getApplication(), IapPurchaseService.class));
    }

    @Test
    public void unpaidTheEntryStaysEnabled() {
        // the billing query MainActivity started finds no purchase, nor does buying
        assertTrue(TSettings.runStarted(activity.getApplication(), IapQueryService.class));
        buy();
        assertFalse(VersionUtil.isQuickBarPremium(activity));
        assertTrue(entry.isEnabled());
        assertEquals(activity.getString(R.string.pro_upgrade), entry.getTitle());
    }

    @Test
    public void ownedTheQueryFinishesTheUpgrade() {
        TSettingsBilling.ownPro();
        // ownPro comes after MainActivity already started its query, so only replaying that
        // recorded query lets the app see the purchase and update the entry.
        assertTrue(TSettings.runStarted(activity.getApplication(), IapQueryService.class));
        assertFalse(entry.isEnabled());
        assertEquals(activity.getString(R.string.pro_upgrade_finished), entry.getTitle());
    }

    @Test
    public void buyingAnOwnedSkuFinishesTheUpgrade() {
        // the purchase flow answers "already owned" (7), which counts as bought
        TSettingsBilling.ownPro();
        buy();
        assertTrue(VersionUtil.isQuickBarPremium(activity));
        assertFalse(entry.isEnabled());
    }
}
