/*
 * Stand-in for the ad SDK's entry point (see AdView).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
