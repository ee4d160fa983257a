package com.github.dalmerel.roundedletterview;

public final class R {
    public static final class styleable {
        public static final int[] RoundedLetterView = new int[]{attr.rlv_titleText, attr.rlv_titleSize, attr.rlv_titleColor, attr.rlv_backgroundColorValue};
        public static final int RoundedLetterView_rlv_backgroundColorValue = 3;
        public static final int RoundedLetterView_rlv_titleColor = 2;
        public static final int RoundedLetterView_rlv_titleSize = 1;
        public static final int RoundedLetterView_rlv_titleText = 0;
    }

    public static final class attr {
        public static final int rlv_backgroundColorValue = 2130772062;
        public static final int rlv_titleColor = 2130772061;
        public static final int rlv_titleSize = 2130772060;
        public static final int rlv_titleText = 2130772059;
    }
}
