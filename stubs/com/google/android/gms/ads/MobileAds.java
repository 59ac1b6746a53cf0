// Stand-in for Google Mobile Ads (not served here): there is no ad service to configure.
package com.google.android.gms.ads;

public class MobileAds {

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        // no ad service here: nothing to configure
    }
}
