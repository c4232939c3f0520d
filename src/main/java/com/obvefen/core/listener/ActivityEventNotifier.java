package com.obvefen.core.listener;

import com.obvefen.api.ActivityListener;

/**
 * This class defines the contract for notifying {@link ActivityListener} classes
 * that are registered with any {@link android.app.Activity}
 */
public abstract class ActivityEventNotifier {
    private String name;

    public ActivityEventNotifier( final String eventName ) {
        name = eventName;
    }

    public String getName() {
        return name;
    }

    /**
     * Used in debug logging just before notifyListener delivers the event.
     */
    public abstract String describe();
    public abstract void notifyListener(final ActivityListener listener);
}
