/*
 * All registrations live in the one default center; posting is static and always reads that
 * center. The method is looked up by reflection at every post, so a misspelt or non-public method
 * shows up only as a logged error at that point, never at registration.
 */
package com.telvator.bfglib;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers notifications by name. Each observer names a public method taking one NSNotification;
 * a post calls that method on every observer of the name, synchronously on the posting thread.
 */
public class NSNotificationCenter {

    private static final String TAG = "NSNotificationCenter";
    private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();
    private final Map<String, List<Object[]>> observers = new ConcurrentHashMap<>();

    public static NSNotificationCenter defaultCenter() {
        return defaultCenter;
    }

    public void addObserver(Object observer, String methodName, String name) {
        addObserver(observer, methodName, name, null);
    }

    /**
     * The object is the sender to listen to; every caller passes null, any sender.
     */
    public void addObserver(Object observer, String methodName, String name, Object object) {
        // computeIfAbsent keeps two first registrations of one name from racing into separate
        // lists. The object argument is not stored, so every observer hears every sender, and
        // adding the same pair twice makes it run twice.
        observers.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(new Object[]{observer, methodName});
    }

    public static void postNotification(String name) {
        postNotificationWithParameter(name, null);
    }

    public static void postNotificationWithParameter(String name, Object object) {
        List<Object[]> list = defaultCenter.observers.get(name);
        if (list == null) {
            return;
        }
        NSNotification notification = new NSNotification(name, object);
        // The copy-on-write list is iterated as a snapshot, so an observer added during a post is
        // first called on the next post.
        for (Object[] o : list) {
            try {
                o[0].getClass().getMethod((String) o[1], NSNotification.class).invoke(o[0], notification);
            } catch (InvocationTargetException e) {
                bfgLog.e(TAG, name + ": " + o[1] + " threw " + e.getCause());
            } catch (ReflectiveOperationException e) {
                bfgLog.e(TAG, name + ": no public method " + o[1] + "(NSNotification) on " + o[0].getClass().getName());
            }
        }
    }
}
