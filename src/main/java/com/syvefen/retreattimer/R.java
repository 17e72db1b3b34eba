package com.syvefen.retreattimer;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 0x7f020004;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_bell = 0x7f040000;
        public static int ic_launcher_foreground = 0x7f040007;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class raw {
        private raw() {}

        public static int bell_eflat = 0x7f090000;
        public static int bell_eflat_one = 0x7f090001;
        public static int bell_enpleineconscience = 0x7f090002;
        public static int bell_enpleineconscience_one = 0x7f090003;
        public static int bell_gong = 0x7f090004;
        public static int bell_gong_one = 0x7f090005;
        public static int bell_satipanya = 0x7f090006;
        public static int bell_satipanya_one = 0x7f090007;
        public static int bell_singing = 0x7f090008;
        public static int bell_singing_one = 0x7f090009;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0a0001;
        public static int back10 = 0x7f0a0002;
        public static int channel_download = 0x7f0a000a;
        public static int channel_download_desc = 0x7f0a000b;
        public static int channel_ringing = 0x7f0a000c;
        public static int channel_ringing_desc = 0x7f0a000d;
        public static int credits = 0x7f0a0010;
        public static int download_downloading = 0x7f0a0013;
        public static int fwd10 = 0x7f0a0015;
        public static int ic_launcher_background = 0x7f0a0016;
        public static int keepalive_channel = 0x7f0a0019;
        public static int keepalive_channel_desc = 0x7f0a001a;
        public static int keepalive_text = 0x7f0a001b;
        public static int keepalive_title = 0x7f0a001c;
        public static int pause = 0x7f0a0058;
        public static int play = 0x7f0a0059;
        public static int playing_text = 0x7f0a005a;
        public static int ringing_text = 0x7f0a005d;
        public static int ringing_text_one = 0x7f0a005e;
        public static int ringing_title = 0x7f0a005f;
        public static int stop = 0x7f0a0065;
    }

    public static final class style {
        private style() {}

        public static int Theme_RetreatTimer = 0x7f0b000a;
    }
}
