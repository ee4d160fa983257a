/*
 * Checks that Launch reads back what it writes: a JSON round trip through toJson and fromURI,
 * per-field fallback when the JSON has bad or missing parts, and the pipe-separated form whose
 * leading number is the slot that fromURI returns. Every case goes through read, which starts from
 * an EMPTY Launch, so any field the input does not set shows its default.
 */
package com.ralvaria.gc.launch;

import static org.junit.Assert.*;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launch's JSON and pipe formats, its properties and their defaults. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Starts from EMPTY and asserts fromURI's return value against the expected slot; JSON input
     * is expected to give slot 0.
     */
    private static Launch read(String uri, int slot) {
        Launch launch = new Launch(LaunchTypeEnum.EMPTY);
        assertEquals(slot, launch.fromURI(uri));
        return launch;
    }

    @Test
    public void jsonRoundTripKeepsFieldsAndProperties() throws Exception {
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setApplication("Pad", "pkg#cls");
        launch.setIconData("pkg#$7");
        launch.setLaunchpadPosition(LaunchpadTypeEnum.TOP_RIGHT);
        // 1797551191748 is beyond int range, so this set checks that ids come back equal as Long
        // values, not narrowed.
        Set<Long> folders = new HashSet<>(Arrays.asList(1797551191748L, 2L));
        launch.setProperty(LaunchPropertyKey.FOLDERS_KEY, folders);
        launch.setProperty(LaunchPropertyKey.LP_SHOW_LABELS, false);

        // The round trip reads the JSON string back rather than the object, so only what the text
        // form holds survives.
        Launch read = read(launch.toJson().toString(), 0);
        // org.json's put with a null value removes the key, so the compared string holds just
        // type, title, icon and data.
        assertEquals("{\"type\":\"LAUNCHPAD\",\"title\":\"Pad\",\"icon\":\"pkg#$7\",\"data\":\"pkg#cls\"}",
                read.toJson().put("properties", null).toString());
        assertEquals(LaunchpadTypeEnum.TOP_RIGHT, read.getProperty(LaunchPropertyKey.POSITION));
        assertEquals(folders, read.getProperty(LaunchPropertyKey.FOLDERS_KEY));
        assertFalse(read.getProperty(LaunchPropertyKey.LP_SHOW_LABELS));
        // ICON_SIZE was never set, so 48 is the default read back.
        assertEquals(48, (int) read.getProperty(LaunchPropertyKey.ICON_SIZE));
    }

    @Test
    public void jsonReadingFallsBackPerField() throws Exception {
        // no type: EMPTY; an unknown key is skipped and a bad value dropped alone
        Launch read = read("{\"properties\":{\"nope\":1,\"lp_width\":\"wide\",\"lp_height\":7}}", 0);
        assertEquals(LaunchTypeEnum.EMPTY, read.getType());
        // "wide" is not a number, so only LP_WIDTH falls back to its default 5, while lp_height 7
        // from the same object still applies and "nope" is ignored.
        assertEquals(5, (int) read.getProperty(LaunchPropertyKey.LP_WIDTH));
        assertEquals(7, (int) read.getProperty(LaunchPropertyKey.LP_HEIGHT));
        // without "properties" the ones set stay
        read.fromURI("{\"type\":\"ACTION\",\"data\":\"BACK\"}");
        assertEquals(ActionEnum.BACK, read.getAction());
        assertEquals(7, (int) read.getProperty(LaunchPropertyKey.LP_HEIGHT));
        // the folder default is a new set each time: changing one leaves the default empty
        read.getProperty(LaunchPropertyKey.FOLDERS_KEY).add(9L);
        assertTrue(read.getProperty(LaunchPropertyKey.FOLDERS_KEY).isEmpty());
    }

    @Test
    public void pipeFormatGivesSlotFieldsAndLaunchpadPosition() throws Exception {
        // Pipe fields are slot, type, title, icon and data in that order; the empty title is left
        // out of the JSON.
        assertEquals("{\"type\":\"APPLICATION\",\"icon\":\"pkg#res\",\"data\":\"pkg\"}",
                read("2|APPLICATION||pkg#res|pkg", 2).toJson().toString());
        assertEquals("{\"type\":\"ACTION\",\"title\":\"Back\"}", read("4|ACTION|Back", 4).toJson().toString());
        // For a LAUNCHPAD the fifth field, here LEFT, is read as the position.
        assertEquals(LaunchpadTypeEnum.LEFT, read("1|LAUNCHPAD|||LEFT", 1).getProperty(LaunchPropertyKey.POSITION));
        // malformed JSON and an unknown type leave the defaults
        assertEquals(LaunchTypeEnum.EMPTY, read("{broken", 0).getType());
        assertEquals(LaunchTypeEnum.EMPTY, read("3|TELEPORT|x", 3).getType());
    }
}
