package com.weldario.huuiw;

import android.content.Context;

/**
 * Stand-in for an obfuscated hardening SDK that cannot be had: SplashActivity calls it from
 * attachBaseContext. It does nothing.
 */
public class hkrao {
    public static void a(Context context, Object object, int flag) {
    }
}
