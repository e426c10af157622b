// Stand-in for the Rave Social SDK's error type (see RaveSocial).
package co.ravesocial.sdk;

public class RaveException extends Exception {
    public RaveException(String message) {
        super(message);
    }
}
