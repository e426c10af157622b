// Stand-in for the Google Mobile Ads SDK (not served here): only what GuruActivity calls. It loads no ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Reports initialisation complete to the listener at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back synchronously; the real SDK calls back later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
