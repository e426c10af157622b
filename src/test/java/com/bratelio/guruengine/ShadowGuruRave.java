/*
 * Replaces GuruRave's native Rave callbacks, forwarding each name and its arguments to
 * GuruTestBase.call. RaveTest's drain() reads the results back and shows them as strings like
 * "RaveSetInitDone(true)".
 */
package com.bratelio.guruengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the Rave callbacks GuruRave's native methods would deliver. */
@Implements(GuruRave.class)
public class ShadowGuruRave {
    /**
     * A failed initialization arrives here with ok false, which RaveTest expects as
     * "RaveSetInitDone(false)".
     */
    @Implementation protected static void RaveSetInitDone(boolean ok) { GuruTestBase.call("RaveSetInitDone", ok); }
    @Implementation protected static void ServiceConnected(boolean ok, String error) { GuruTestBase.call("ServiceConnected", ok, error); }
    /**
     * For a guest the token is absent, and RaveTest expects "RaveSetAccessToken()" with nothing
     * between the parentheses.
     */
    @Implementation protected static void RaveSetAccessToken(String token) { GuruTestBase.call("RaveSetAccessToken", token); }
    @Implementation protected static void RaveUpdateAccessTokenAsync() { GuruTestBase.call("RaveUpdateAccessTokenAsync"); }
    @Implementation protected static void UpdateGiftsSuccess(String json) { GuruTestBase.call("UpdateGiftsSuccess", json); }
    @Implementation protected static void EmitAuthStatusChangeNotification() { GuruTestBase.call("EmitAuthStatusChangeNotification"); }
    /**
     * Arguments keep their declared order: request id, then action, then target.
     */
    @Implementation protected static void SendGiftSuccess(String requestId, String action, String target) { GuruTestBase.call("SendGiftSuccess", requestId, action, target); }
    @Implementation protected static void RequestGiftSuccess(String target, String action) { GuruTestBase.call("RequestGiftSuccess", target, action); }
    @Implementation protected static void AcceptGiftSuccess(String giftId) { GuruTestBase.call("AcceptGiftSuccess", giftId); }
    @Implementation protected static void UpdateGiftRequestSuccess(String json) { GuruTestBase.call("UpdateGiftRequestSuccess", json); }
    @Implementation protected static void UpdateFacebookCallback(String json) { GuruTestBase.call("UpdateFacebookCallback", json); }
}
