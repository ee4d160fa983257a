package com.ralvaria.hidesoftkeys.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ButtonThemeEnum: stored names map back, anything else is NEXUS; every theme has its bar icons. */
@RunWith(RobolectricTestRunner.class)
public class ButtonThemeEnumTest {

    @Test
    public void unknownOrNullNameFallsBackToNexus() {
        assertEquals(ButtonThemeEnum.ANDROIDLBIG, ButtonThemeEnum.getByName("ANDROIDLBIG"));
        assertEquals(ButtonThemeEnum.NEXUS, ButtonThemeEnum.getByName("Galaxy"));
        assertEquals(ButtonThemeEnum.NEXUS, ButtonThemeEnum.getByName(null));
    }

    /** Also on a phone set to Turkish, whose lower case of I is a dotless i. */
    @Test
    public void everyThemePrefixNamesItsFourIcons() {
        Context context = RuntimeEnvironment.getApplication();
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            for (ButtonThemeEnum theme : ButtonThemeEnum.values()) {
                for (String icon : new String[] { "back", "home", "recent", "menu" }) {
                    String name = theme.getButtonPrefix() + "ic_sysbar_" + icon;
                    assertTrue(name, context.getResources().getIdentifier(name, "drawable", context.getPackageName()) != 0);
                }
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
