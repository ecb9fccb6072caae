package com.ralvoria.mobileportal.lib;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200a3;
        public static final int progress_dialog_component_background=0x7f020103;
        public static final int rounded_green_frame=0x7f02011e;
        public static final int rounded_red_frame=0x7f02011f;
    }
    public static final class id {
        public static final int closeButton=0x7f060009;
        public static final int dialogFrame=0x7f060078;
        public static final int menu_settings=0x7f060139;
        public static final int message=0x7f06003b;
        public static final int progressBar1=0x7f060120;
        public static final int progress_text=0x7f060121;
    }
    public static final class layout {
        public static final int activity_base=0x7f030001;
        public static final int dialog_green_v1=0x7f030025;
        public static final int dialog_red_v1=0x7f030029;
        public static final int progress_dialog=0x7f030069;
    }
    public static final class menu {
        public static final int activity_base=0x7f0d0000;
    }
    public static final class string {
        public static final int Common_Close=0x7f07001c;
        public static final int app_name=0x7f070019;
        public static final int hello_world=0x7f07001a;
        public static final int menu_settings=0x7f07001b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0002;
        /** Application theme.
         */
        public static final int AppTheme=0x7f0a0003;
    }
}
