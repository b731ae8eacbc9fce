package com.torrira.n4getdashclockextension;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int DEBUG_LOG=0x7f040000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_stat_notify=0x7f020001;
    }
    public static final class id {
        public static final int action_settings=0x7f0a0000;
    }
    public static final class layout {
        public static final int activity_n4get_dash_clock_main=0x7f030000;
    }
    public static final class menu {
        public static final int n4get_dash_clock_main=0x7f090000;
    }
    public static final class plurals {
        public static final int open_reminder=0x7f070000;
        public static final int snoozing_reminder=0x7f070001;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int expandedBody_get_update=0x7f060009;
        public static final int expandedBody_missing=0x7f060006;
        public static final int expandedTitle_get_update=0x7f060008;
        public static final int expandedTitle_missing=0x7f060005;
        public static final int extension_description=0x7f060003;
        public static final int extension_name=0x7f060002;
        public static final int status_get_update=0x7f060007;
        public static final int status_missing=0x7f060004;
        public static final int status_snoozing_value=0x7f06000a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
