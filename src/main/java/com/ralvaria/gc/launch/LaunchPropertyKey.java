/*
 * Typed keys for launch properties: each constant pairs a JSON key string with a parser and a
 * default value, and registers itself in a shared map under that string. valueOf turns a stored
 * key name back into its typed key. Callers then read a property value through getParser and fall
 * back to getDefaultValue.
 */
package com.ralvaria.gc.launch;

import android.graphics.Color;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.BooleanJsonParser;
import com.ralvaria.gc.util.EnumJsonParser;
import com.ralvaria.gc.util.IntegerJsonParser;
import com.ralvaria.gc.util.JsonParser;
import com.ralvaria.gc.util.SetJsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LaunchPropertyKey<T> {

    /**
     * This must stay declared above the constants, because static fields initialize in text order
     * and the constructors below would otherwise put into a null map.
     */
    private static final Map<String, LaunchPropertyKey<?>> KEY_MAP = new HashMap<>();

    /**
     * Built with no default value; getDefaultValue instead returns a new empty set on each call,
     * so callers never share one mutable default.
     */
    public static final LaunchPropertyKey<Set<Long>> FOLDERS_KEY = new LaunchPropertyKey<Set<Long>>("folders", new SetJsonParser(Long.class)) {
        @Override
        public Set<Long> getDefaultValue() {
            return new HashSet<>();
        }
    };

    public static final LaunchPropertyKey<Boolean> LP_SHOW_LABELS = new LaunchPropertyKey<>("lp_showLabels", new BooleanJsonParser(), true);
    public static final LaunchPropertyKey<Integer> LP_RECENT_COUNT = new LaunchPropertyKey<>("lp_recentCount", new IntegerJsonParser(), 5);
    public static final LaunchPropertyKey<Integer> LP_WIDTH = new LaunchPropertyKey<>("lp_width", new IntegerJsonParser(), 5);
    public static final LaunchPropertyKey<Integer> LP_HEIGHT = new LaunchPropertyKey<>("lp_height", new IntegerJsonParser(), 5);
    public static final LaunchPropertyKey<Integer> ICON_SIZE = new LaunchPropertyKey<>("iconSize", new IntegerJsonParser(), 48);
    public static final LaunchPropertyKey<Integer> LP_LABEL_COLOR = new LaunchPropertyKey<>("lp_label_color", new IntegerJsonParser(), Color.BLACK);
    /**
     * White with alpha 0xdc, so the background is partly see-through.
     */
    public static final LaunchPropertyKey<Integer> LP_BACKGROUND = new LaunchPropertyKey<>("lp_background", new IntegerJsonParser(), Color.argb(0xdc, 0xff, 0xff, 0xff));

    public static final LaunchPropertyKey<LaunchpadTypeEnum> POSITION = new LaunchPropertyKey<>("position", new EnumJsonParser<>(LaunchpadTypeEnum.class), LaunchpadTypeEnum.CENTER);

    private String key;
    private JsonParser<T> parser;
    private T defaultValue;

    private LaunchPropertyKey(String key, JsonParser<T> parser) {
        this(key, parser, null);
    }

    private LaunchPropertyKey(String key, JsonParser<T> parser, T defaultValue) {
        this.key = key;
        this.parser = parser;
        // A second key with the same string replaces the first one in the map.
        KEY_MAP.put(key, this);
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public JsonParser<T> getParser() {
        return parser;
    }

    /**
     * Returns null for a key string that no constant registered.
     */
    public static LaunchPropertyKey<?> valueOf(String key) {
        return KEY_MAP.get(key);
    }


    public T getDefaultValue() {
        return defaultValue;
    }
}
