/*
 * Checks JsonUtil.parse for strings and enums against a given default, and SetJsonParser writing
 * sets and reading them back with the element class it was built with.
 */
package com.ralvaria.gc.util;

import static org.junit.Assert.*;

import com.ralvaria.gc.launch.LaunchTypeEnum;

import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JsonUtil's readers with defaults, and SetJsonParser (the launchpad's folder ids). */
@RunWith(RobolectricTestRunner.class)
public class JsonParsingTest {

    @Test
    public void readersFallBackToDefaultsAndSetsKeepTheirElementType() throws Exception {
        JSONObject json = new JSONObject("{\"s\":\"x\",\"e\":\"ACTION\",\"odd\":\"TELEPORT\",\"i\":[5,5]}");
        assertEquals("x", JsonUtil.parse(json, "s", "d"));
        assertEquals("d", JsonUtil.parse(json, "none", "d"));
        assertEquals(LaunchTypeEnum.ACTION, JsonUtil.parse(json, "e", LaunchTypeEnum.EMPTY));
        assertEquals(LaunchTypeEnum.EMPTY, JsonUtil.parse(json, "none", LaunchTypeEnum.EMPTY));
        // an unknown name is no default case: it throws (Launch.fromURI then keeps its defaults)
        assertThrows(IllegalArgumentException.class, () -> JsonUtil.parse(json, "odd", LaunchTypeEnum.EMPTY));

        Set<Long> ids = new HashSet<>(Arrays.asList(1797551191748L, 5L));
        // The sets are written into json, then reparsed from its string, so the check covers the
        // text form.
        new SetJsonParser<>(Long.class).write(json, "l", ids);
        new SetJsonParser<>(String.class).write(json, "s", Collections.singleton("x"));
        JSONObject read = new JSONObject(json.toString());
        assertEquals(ids, new SetJsonParser<>(Long.class).parse(read, "l"));
        // "i" holds [5,5] read as Integer, so the duplicate collapses to one element.
        assertEquals(Collections.singleton(5), new SetJsonParser<>(Integer.class).parse(read, "i"));
        assertEquals(Collections.singleton("x"), new SetJsonParser<>(String.class).parse(read, "s"));
        // A missing key gives null, not an empty set, so callers must handle null.
        assertNull(new SetJsonParser<>(Long.class).parse(read, "none"));
    }
}
