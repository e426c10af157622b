/*
 * Runnable bound to one TapjoyConnectCore whose run calls a static core helper, then fetches the
 * app set ID with a callback given this runnable.
 */
package com.tapjoy;

final class TapjoyConnectCore$1 implements Runnable {
    final TapjoyConnectCore connectCore;
    
    TapjoyConnectCore$1(final TapjoyConnectCore connectCore) {
        this.connectCore = connectCore;
    }
    
    @Override
    public final void run() {
        TapjoyConnectCore.access$25000();
        new TJAppSetId().fetch(TapjoyConnectCore.h, new TapjoyConnectCore$1$1(this));
    }
}
