package com.alsario.zy.resources;

public final class R {


    public static final class string {
        public static final int facebook_app_id=0x7f0b0035;
        public static final int fb_login_protocol_scheme=0x7f0b0036;
    }

    public static final class xml {

        public static final int network_security_config=0x7f0e0000;
    }
}
