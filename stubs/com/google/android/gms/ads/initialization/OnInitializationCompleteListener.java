// Stand-in for the Google Mobile Ads SDK (not served here): the callback GuruActivity implements.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
