/*
 * Immutable value passed to observers; the package-private constructor leaves creation to this
 * package, and the center makes a fresh one for each post.
 */
package com.telvator.bfglib;

/**
 * A posted notification: its name and the object it carries (may be null).
 */
public class NSNotification {

    private final String name;
    private final Object object;

    NSNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }
}
