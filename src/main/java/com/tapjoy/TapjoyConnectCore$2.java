/*
 * Runnable bound to one TapjoyConnectCore whose run calls the same static helper, then fetches the
 * app set ID with a TapjoyConnectCore$2$1 callback.
 */
package com.tapjoy;

final class TapjoyConnectCore$2 implements Runnable {
    final TapjoyConnectCore connectCore;
    
    TapjoyConnectCore$2(final TapjoyConnectCore connectCore) {
        this.connectCore = connectCore;
    }
    
    @Override
    public final void run() {
        TapjoyConnectCore.access$25000();
        new TJAppSetId().fetch(TapjoyConnectCore.h, new TapjoyConnectCore$2$1(this));
    }
}
