// Stand-in for the Rave Social SDK's user (see RaveSocial). A guest has no account; a guest with a display name is
// personalized. There are no pictures here, so the picture URL is null.
package co.ravesocial.sdk.core;

public class RaveUser {
    private final String raveId, displayName, facebookId;
    private final boolean guest;

    public RaveUser(String raveId, String displayName, String facebookId, boolean guest) {
        this.raveId = raveId;
        this.displayName = displayName;
        this.facebookId = facebookId;
        this.guest = guest;
    }

    public String getRaveId() { return raveId; }
    public String getDisplayName() { return displayName; }
    public String getFacebookId() { return facebookId; }
    public String getPictureURL() { return null; }
    public boolean isGuest() { return guest; }

    @Override
    public String toString() {
        return "RaveUser{" + raveId + (guest ? ", guest" : "") + (displayName != null ? ", " + displayName : "") + "}";
    }
}
