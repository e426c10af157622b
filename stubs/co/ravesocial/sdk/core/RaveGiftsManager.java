// Stand-in for the Rave Social SDK's gifts manager (see RaveSocial): gift types, gifts and gift requests in memory,
// only those a test's own call (addGiftType, addGift, addGiftRequest) or a send/request/grant put there. Each gift or
// request is addressed to one Rave id; the current user sees those addressed to them. Answers come on the main looper;
// offline every call answers an error.
package co.ravesocial.sdk.core;

import co.ravesocial.sdk.RaveCompletionListener;
import co.ravesocial.sdk.RaveException;
import co.ravesocial.sdk.RaveSocial;

import java.util.ArrayList;
import java.util.List;

public class RaveGiftsManager {
    public interface RaveGiftResultListener {
        void onComplete(List<String> sentToUsers, List<String> receivedIDs, List<String> notRegisteredOnRave, RaveException e);
    }

    private final List<RaveGiftType> types = new ArrayList<>();
    private final List<RaveGift> gifts = new ArrayList<>();
    private final List<RaveGiftRequest> requests = new ArrayList<>();
    private int lastId;

    /** Test hook: a gift type the service knows. */
    public RaveGiftType addGiftType(String key, String name) {
        RaveGiftType type = new RaveGiftType(key, name);
        types.add(type);
        return type;
    }

    /** Test hook: a gift from senderRaveId to the current user (its type is looked up by key and may be unknown). */
    public RaveGift addGift(String senderRaveId, String typeKey) {
        return give(senderRaveId, me(), typeKey);
    }

    /** Test hook: requesterRaveId asks the current user for a gift. */
    public RaveGiftRequest addGiftRequest(String requesterRaveId, String typeKey) {
        return ask(requesterRaveId, me(), typeKey);
    }

    public RaveGiftType getGiftTypeByName(String name) {
        for (RaveGiftType t : types) if (name.equals(t.getName())) return t;
        return null;
    }

    public List<RaveGift> getGifts() {
        List<RaveGift> mine = new ArrayList<>();
        for (RaveGift g : gifts) if (g.to.equals(me())) mine.add(g);
        return mine;
    }

    public List<RaveGiftRequest> getGiftRequests() {
        List<RaveGiftRequest> mine = new ArrayList<>();
        for (RaveGiftRequest r : requests) if (r.to.equals(me())) mine.add(r);
        return mine;
    }

    public void updateGifts(RaveCompletionListener listener) {
        RaveSocial.answer(listener, RaveSocial.offlineError());
    }

    public void updateGiftRequests(RaveCompletionListener listener) {
        RaveSocial.answer(listener, RaveSocial.offlineError());
    }

    public void sendGiftWithKeyToUsers(String key, List<String> users, RaveGiftResultListener listener) {
        send(true, key, users, listener);
    }

    public void requestGiftFromUsersById(String key, List<String> users, RaveGiftResultListener listener) {
        send(false, key, users, listener);
    }

    /** Gives (or asks) every user the service knows; the others come back as not registered. */
    private void send(boolean gift, String key, List<String> users, final RaveGiftResultListener listener) {
        RaveException e = RaveSocial.offlineError();
        if (e == null && type(key) == null) e = new RaveException("Unknown gift type " + key);
        final List<String> sent = new ArrayList<>(), ids = new ArrayList<>(), unknown = new ArrayList<>();
        if (e == null) {
            for (String user : users) {
                if (RaveSocial.usersManager.getUserById(user) == null) {
                    unknown.add(user);
                    continue;
                }
                sent.add(user);
                ids.add(gift ? give(me(), user, key).getGiftId() : ask(me(), user, key).getRequestId());
            }
        }
        final RaveException error = e;
        RaveSocial.post(() -> listener.onComplete(sent, ids, unknown, error));
    }

    /** Removes the request and gives its requester the gift asked for. */
    public void grantGiftRequestById(String requestId, RaveCompletionListener listener) {
        RaveException e = RaveSocial.offlineError();
        RaveGiftRequest found = null;
        for (RaveGiftRequest r : getGiftRequests()) if (r.getRequestId().equals(requestId)) found = r;
        if (e == null && found == null) e = new RaveException("No gift request " + requestId);
        if (e == null) {
            requests.remove(found);
            give(me(), found.getRequesterRaveId(), found.getGiftTypeKey());
        }
        RaveSocial.answer(listener, e);
    }

    /** Removes the accepted gift from the current user's gifts. */
    public void acceptGiftById(String giftId, RaveCompletionListener listener) {
        RaveException e = RaveSocial.offlineError();
        RaveGift found = null;
        for (RaveGift g : getGifts()) if (g.getGiftId().equals(giftId)) found = g;
        if (e == null && found == null) e = new RaveException("No gift " + giftId);
        if (e == null) gifts.remove(found);
        RaveSocial.answer(listener, e);
    }

    private RaveGift give(String from, String to, String key) {
        RaveGift gift = new RaveGift("g" + ++lastId, type(key), key, from, to);
        gifts.add(gift);
        return gift;
    }

    private RaveGiftRequest ask(String from, String to, String key) {
        RaveGiftRequest request = new RaveGiftRequest("r" + ++lastId, type(key), key, from, to);
        requests.add(request);
        return request;
    }

    private RaveGiftType type(String key) {
        for (RaveGiftType t : types) if (t.key.equals(key)) return t;
        return null;
    }

    private static String me() {
        RaveUser user = RaveSocial.getCurrentUser();
        return user == null ? "" : user.getRaveId();
    }
}
