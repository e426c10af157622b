// Stand-in for the Rave Social SDK's gift request (see RaveGiftsManager): one Rave user asks another (to) for a gift.
package co.ravesocial.sdk.core;

import java.util.Date;

public class RaveGiftRequest {
    private final String id, typeKey, requester;
    final String to;
    private final RaveGiftType type;
    private final Date time = new Date();

    RaveGiftRequest(String id, RaveGiftType type, String typeKey, String requester, String to) {
        this.id = id;
        this.type = type;
        this.typeKey = typeKey;
        this.requester = requester;
        this.to = to;
    }

    public String getRequestId() { return id; }
    public Date getTimeSent() { return time; }
    public RaveGiftType getGiftType() { return type; }
    public String getGiftTypeKey() { return typeKey; }
    public String getRequesterRaveId() { return requester; }
}
