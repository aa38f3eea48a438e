package com.CybeNix;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f0d0075;
        public static int purple_200 = 0x7f0d05f9;
        public static int purple_500 = 0x7f0d05fa;
        public static int purple_700 = 0x7f0d05fb;
        public static int teal_200 = 0x7f0d064e;
        public static int teal_700 = 0x7f0d064f;
        public static int white = 0x7f0d06cb;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f07075a;
        public static int ic_launcher_foreground = 0x7f07075b;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f10000e;
        public static int ic_launcher_round = 0x7f10000f;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090f40;

        private string() {}
    }

    public static final class style {
        public static int Theme_Ui = 0x7f13028a;

        private style() {}
    }
}
