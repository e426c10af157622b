// Stand-in for the Rave Social SDK's gift type (see RaveGiftsManager): a key gifts are sent with, and a name.
package co.ravesocial.sdk.core;

public class RaveGiftType {
    final String key;
    private final String name;

    RaveGiftType(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getName() { return name; }
}
