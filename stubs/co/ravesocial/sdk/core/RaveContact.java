// Stand-in for the Rave Social SDK's contact (see RaveSocial): a Facebook friend who is a Rave user.
package co.ravesocial.sdk.core;

public class RaveContact {
    private final RaveUser user;

    public RaveContact(RaveUser user) {
        this.user = user;
    }

    public RaveUser getUser() { return user; }
}
