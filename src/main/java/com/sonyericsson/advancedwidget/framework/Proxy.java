package com.sonyericsson.advancedwidget.framework;

import java.util.Map;

/**
 * The calling end of the advanced widget framework: calls a function of the {@link Stub} on the
 * other side through the Map it was handed.
 */
public class Proxy {

    private final Map<String, Object> mComm;

    /**
     * @param comm The stub of the other side.
     * @param host True for a proxy that the widget uses to call its host, false for one the host
     *            uses to call a widget.
     */
    protected Proxy(Map<String, Object> comm, boolean host) {
        mComm = comm;
    }

    /**
     * Calls a function on the other side.
     *
     * @param function The function name.
     * @param param The parameter, or null.
     * @return The result of the function.
     */
    protected Object call(String function, Object param) {
        // The other side is a Stub, whose put runs the function and returns its result instead of
        // a previous value.
        return mComm.put(function, param);
    }
}
