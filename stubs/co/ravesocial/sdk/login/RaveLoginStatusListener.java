// Stand-in for the Rave Social SDK's login-status callback (see RaveSocial): told when the SDK signs a user in or out.
package co.ravesocial.sdk.login;

import co.ravesocial.sdk.RaveException;

public interface RaveLoginStatusListener {
    enum RaveLoginStatus { LOGGED_IN, LOGGED_OUT }

    void onLoginStatusChanged(RaveLoginStatus status, RaveException e);
}
