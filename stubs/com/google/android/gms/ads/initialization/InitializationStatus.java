// Stand-in for the Google Mobile Ads SDK (not served here): GuruActivity uses InitializationStatus only as a parameter type.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
