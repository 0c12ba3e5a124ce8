package com.quarotor.spinballs;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int arrow=0x7f020001;
        public static final int close=0x7f020002;
        public static final int facebook_icon=0x7f020003;
        public static final int splashscreen=0x7f020004;
    }
    public static final class id {
        public static final int emails=0x7f050000;
        public static final int menue_button=0x7f050001;
        public static final int send_button=0x7f050002;
        public static final int subscription_text=0x7f050003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int login_button_cancel=0x7f040007;
        public static final int login_button_login=0x7f040006;
        public static final int login_dialog_emailAddress=0x7f040003;
        public static final int login_dialog_intro=0x7f040002;
        public static final int login_dialog_password=0x7f040004;
        public static final int login_dialog_remember=0x7f040005;
        public static final int login_dialog_title=0x7f040008;
    }
}
