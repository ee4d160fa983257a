package com.ralvaria.preference;

public final class R
{
    public static final class layout
    {
        public static final int seek_bar_preference = 0x7F03002C;
    }

    public static final class id
    {
        public static final int seekBarPrefValue = 0x7F0A007F;
        public static final int seekBarPrefUnitsLeft = 0x7F0A0080;
        public static final int seekBarPrefUnitsRight = 0x7F0A007E;
        public static final int seekBarPrefBarContainer = 0x7F0A0081;
    }
}
