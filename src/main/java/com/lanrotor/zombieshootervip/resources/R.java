package com.lanrotor.zombieshootervip.resources;

/**
 * Holds resource identifiers used by the Java code.
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int app_icon = 0x7f040000;
        public static final int i_hero = 0x7f040016;
        public static final int notify_icon_small = 0x7f040023;
        public static final int pushicon = 0x7f040025;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 0x7f0a0001;
    }

    public static final class xml {
        private xml() {}
        public static final int network_security_config = 0x7f0d0000;
    }
}
