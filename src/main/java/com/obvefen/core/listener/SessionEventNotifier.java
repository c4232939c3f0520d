/*
 * Base for a named session event. Subclasses describe the event for logging and deliver it to a
 * SessionListener; the name is fixed when the object is built.
 */
package com.obvefen.core.listener;

import com.obvefen.api.SessionListener;

public abstract class SessionEventNotifier {
    private String name;

    public SessionEventNotifier(final String eventName) {
        name = eventName;
    }

    public String getName() {
        return name;
    }

    public abstract String describe();
    public abstract void notifySession(final SessionListener sessionListener);
}
