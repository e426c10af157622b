// Stand-in for the Rave Social SDK's completion callback (see RaveSocial): e is null on success.
package co.ravesocial.sdk;

public interface RaveCompletionListener {
    void onComplete(RaveException e);
}
