package com.evrovan.pushlibrary;

public final class R {
    public static final class drawable {
        public static final int sg_push_default_big_icon = 2130838202;
        public static final int sg_push_default_small_icon = 2130838203;
        public static final int sg_push_default_small_icon_6 = 2130838204;
    }

    public static final class id {
        public static final int sg_push_big_icon = 2131624773;
        public static final int sg_push_big_pic = 2131624772;
        public static final int sg_push_content = 2131624776;
        public static final int sg_push_info = 2131624777;
        public static final int sg_push_small_icon = 2131624778;
        public static final int sg_push_time = 2131624775;
        public static final int sg_push_title = 2131624774;
    }

    public static final class layout {
        public static final int sg_push_bigpic_notification = 2130968785;
        public static final int sg_push_custom_notifition = 2130968786;
    }

    public static final class style {
        public static final int sg_push_notification_text = 2131427462;
        public static final int sg_push_notification_title = 2131427463;
    }
}
