// Stand-in for the Rave Social SDK's access-token callback (see RaveSocial): a token, or null and an error.
package co.ravesocial.sdk.core;

import co.ravesocial.sdk.RaveException;

public interface AccessTokenListener {
    void onComplete(String data, RaveException e);
}
