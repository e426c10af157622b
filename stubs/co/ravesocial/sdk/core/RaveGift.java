// Stand-in for the Rave Social SDK's gift (see RaveGiftsManager): sent by one Rave user to another (to).
package co.ravesocial.sdk.core;

import java.util.Date;

public class RaveGift {
    private final String id, typeKey, sender;
    final String to;
    private final RaveGiftType type;
    private final Date time = new Date();

    RaveGift(String id, RaveGiftType type, String typeKey, String sender, String to) {
        this.id = id;
        this.type = type;
        this.typeKey = typeKey;
        this.sender = sender;
        this.to = to;
    }

    public String getGiftId() { return id; }
    public Date getTimeSent() { return time; }
    public RaveGiftType getGiftType() { return type; }
    public String getGiftTypeKey() { return typeKey; }
    public String getSenderRaveId() { return sender; }
}
