package com.obvefen.core.listener;

import android.util.Log;

import com.obvefen.api.SessionListener;

/**
 * This task handles the dispatch of a SessionEvent to it's
 * listener.  This task is created and intended to be run by {@link SessionListenerRegistry}
 */
class SessionDispatchTask implements Runnable {

    final SessionListenerRegistry registry;
    final SessionEventNotifier notifier;
    final SessionListener listener;

    /**
     * Create an instance of this class.  It can then be run by
     * calling it's 'run' method
     * @param registry The manager controlling this event
     * @param eventNotifier The notifier to send
     * @param sessionListener The listening SessionListener
     */
    SessionDispatchTask( final SessionListenerRegistry registry,
                          final SessionEventNotifier eventNotifier,
                          final SessionListener sessionListener ) {
        this.registry = registry;
        this.notifier = eventNotifier;
        this.listener = sessionListener;
    }

    /**
     * Runs on the handler's thread. describe is called only when debug logging is enabled for the
     * tag.
     */
    @Override
    public void run() {

        if ( Log.isLoggable( "ObveFen.Session", Log.DEBUG ) ) {
            Log.d( "ObveFen.Session",
                    notifier.getName() + ": " + notifier.describe() );
        }

        // The task holds the listener strongly from post time, so the listener stays reachable
        // until this runs even if its weak registry entry could otherwise be cleared.
        notifier.notifySession( listener );
    }

}
