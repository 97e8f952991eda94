package com.vk.push.core;

public final class R {
    private R() {
    }

    public static final class raw {
        public static int vkcm_cacerts_pins = 2131755014;

        private raw() {
        }
    }
}
