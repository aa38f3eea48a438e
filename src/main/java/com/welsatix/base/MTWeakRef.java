package com.welsatix.base;

import java.lang.ref.WeakReference;

/** A weak reference to an object: getRef() gives it back while it lives, then null. */
public class MTWeakRef<T> {

    private final WeakReference<T> ref;

    public MTWeakRef(T object) {
        ref = new WeakReference<>(object);
    }

    public T getRef() {
        return ref.get();
    }
}
