package com.lantalio.qav;

public final class R {
    public static final class attr {
    }

    public static final class string {
        public static final int pub_qav_test = 1208090624;

    }
}
