/*
 * Lets the user pick a launch for each quick bar slot, with a "button" entry and a "ring" entry
 * for each SpotEnum value. onCreate loads the preference layout, wires every entry's click to one
 * shared AddLaunchDialogFragment and draws each entry from what ItemStore holds. A click saves the
 * entry's key in currentItem before the dialog opens. The dialog then calls onAddLaunchResult,
 * which on a premium install stores the pick, redraws the bar images through NavBarService and
 * refreshes the entry with apply. The static instance field exposes the live fragment to other
 * code.
 */
package com.ralvaria.hidesoftkeys;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.bar.SpotEnum;
import com.ralvaria.hidesoftkeys.iap.IapPurchaseService;
import com.ralvaria.hidesoftkeys.trigger.NavBarService;
import com.ralvaria.hidesoftkeys.util.ToastUtil;

public class QuickBarItemsFragment extends PreferenceFragment implements OnAddLaunchResultListener {
    /**
     * Null before the first onCreate and after the registered fragment is destroyed, so callers of
     * getInstance must handle null.
     */
    private static QuickBarItemsFragment instance;
    private AddLaunchDialogFragment addLaunchDialogFragment;
    /**
     * Key of the entry whose dialog was opened last. It is not reset after a result, and a result
     * that arrives while it is still null is ignored.
     */
    private String currentItem;

    public QuickBarItemsFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.quick_bar_items_pref_layout);
        getActivity().getActionBar().setTitle(R.string.category_bar_items);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        addLaunchDialogFragment = new AddLaunchDialogFragment();
        addLaunchDialogFragment.setListener(this);
        addLaunchDialogFragment.hideLaunchType(LaunchTypeEnum.DEFAULT);

        // Each spot gives two keys: for a spot with suffix S, "buttonS" and "ringS". initPref
        // calls methods on the preference it finds, so a key missing from the layout fails here.
        for (SpotEnum spot : SpotEnum.values()) {
            initPref("button" + spot.getSuffix());
            initPref("ring" + spot.getSuffix());
        }

        // Set last, so getInstance only returns a fragment whose entries are already wired. It
        // stays set to the last created fragment until that one is destroyed.
        instance = this;
    }

    @Override public void onDestroy() {
        // Only the registered fragment clears the field, so destroying an older fragment after a
        // newer one was created leaves the newer one reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initPref(final String preferenceKey) {
        Preference pref = findPreference(preferenceKey);
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference) {
                showDialog(preferenceKey);
                return true;
            }
        });

        // The entry is drawn from the stored launch at once, so it shows the saved pick before any
        // dialog is used.
        apply(preferenceKey, ItemStore.getInstance().getItem(getActivity(), preferenceKey));
    }

    private void showDialog(String preferenceKey) {
        this.currentItem = preferenceKey;
        addLaunchDialogFragment.show(getFragmentManager(), "addLaunchDialogFragment");
    }

    private void apply(String preferenceKey, Launch launch) {
        Preference pref = findPreference(preferenceKey);

        // A missing or EMPTY launch gets a placeholder: a radio icon for "ring" keys and a
        // checkbox icon for all other keys.
        if (launch == null || launch.getType() == LaunchTypeEnum.EMPTY) {     
            pref.setIcon(preferenceKey.startsWith("ring") ? R.drawable.ic_radio_button_off_50_48dp : 
                R.drawable.ic_check_box_outline_blank_50_48dp);
            pref.setTitle("Empty");
        } else {
            // An ACTION launch with no icon data of its own falls back to its action's list icon;
            // every other launch draws its own icon.
            if ((launch.getType() == LaunchTypeEnum.ACTION) && (launch.getIconData() == null)) {
                pref.setIcon(launch.getAction().getListIcon());
            } else {
                Drawable image = launch.getIconDrawable(getActivity());
                pref.setIcon(image);
            }
            pref.setTitle(launch.getTitle(getActivity()));
        }        
    }

    public static QuickBarItemsFragment getInstance() {
        return instance;
    }

    @Override public void onAddLaunchResult(Launch launch) {
        if (currentItem != null) {
            if (VersionUtil.isQuickBarPremium(getActivity())) {
                // For ICON results only the icon data is taken from the dialog; the stored launch
                // keeps its other fields. If nothing is stored yet, the dialog's launch is saved as
                // it is. Every saved pick redraws the bar images.
                if (launch.getType() == LaunchTypeEnum.ICON) {
                    // for icon type use saved data
                    Launch storeItem = ItemStore.getInstance().getItem(getActivity(), currentItem);
                    if (storeItem != null) {
                        storeItem.setIconData(launch.getIconData());
                        launch = storeItem;
                    }
                }
    
                ItemStore.getInstance().setItem(getActivity(), currentItem, launch);
                NavBarService.redrawImages(getActivity());
                apply(currentItem, launch);
            } else {
                // Without premium nothing is stored; the user sees a toast and the purchase flow
                // starts.
                ToastUtil.showToast(getActivity(), "Requires PRO version");
                IapPurchaseService.purchase(getActivity());
            }
        }
    }
}
