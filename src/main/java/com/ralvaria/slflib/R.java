package com.ralvaria.slflib;

/**
 * Copy of the library's resource identifiers, kept in sync by hand.
 */
public final class R {

    public static final class string {
        public static final int app_name = 0x7f0c001c;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f02009f;
    }
}
