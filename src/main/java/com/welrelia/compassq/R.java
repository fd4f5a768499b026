package com.welrelia.compassq;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int ic_back=0x7f020001;
        public static final int ic_compass=0x7f020002;
        public static final int ic_help=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int ic_location=0x7f020005;
        public static final int ic_point=0x7f020006;
        public static final int layer=0x7f020007;
    }
    public static final class id {
        public static final int imageView1=0x7f070004;
        public static final int imageView2=0x7f070009;
        public static final int imageView3=0x7f07000a;
        public static final int imageViewCompass=0x7f070007;
        public static final int progressBar1=0x7f070006;
        public static final int scrollView1=0x7f070000;
        public static final int textView1=0x7f070002;
        public static final int textView2=0x7f070001;
        public static final int textView3=0x7f070003;
        public static final int textView4=0x7f070005;
        public static final int txv_q=0x7f070008;
    }
    public static final class layout {
        public static final int activity_help=0x7f030000;
        public static final int activity_location=0x7f030001;
        public static final int activity_main=0x7f030002;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
