package com.sonyericsson.advancedwidget.framework;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * The receiving end of the advanced widget framework. The host and a widget loaded from another
 * package share no classes of their own, only java.util.Map: each side hands the other a Stub,
 * and a {@link Proxy} on the other side puts calls into it, putting the function name and its
 * parameter, which {@link #put(String, Object)} passes to {@link #call(String, Object)}; the
 * value returned by put is the result of the call.
 */
public abstract class Stub extends AbstractMap<String, Object> {

    @Override
    public Object put(String function, Object param) {
        // Returns the result of the call rather than an old value; Proxy relies on this.
        return call(function, param);
    }

    /**
     * The stub holds no entries.
     */
    @Override
    public Set<Entry<String, Object>> entrySet() {
        // With no entries, get, size and containsKey all see an empty map, so only put reaches
        // call.
        return Collections.emptySet();
    }

    /**
     * Stubs hold no entries, so each is equal only to itself.
     */
    @Override
    public boolean equals(Object o) {
        return o == this;
    }

    @Override
    public int hashCode() {
        // Must agree with identity equals; AbstractMap's hash of no entries would be the same for
        // every stub.
        return System.identityHashCode(this);
    }

    /**
     * Runs a function called through a {@link Proxy}.
     *
     * @param function The function name, one of the names in {@link Constants}.
     * @param param The parameter, or null.
     * @return The result, or null.
     */
    protected abstract Object call(String function, Object param);
}
