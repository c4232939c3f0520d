package com.obvefen.core.listener;

import android.util.Log;

import com.obvefen.api.ActivityListener;

/**
 * This task handles the dispatch of an ActivityEvent to it's
 * listener.  This task is created and intended to be run by {@link ActivityListenerManager}
 */
class ActivityDispatchTask implements Runnable {

    final ActivityListenerManager manager;
    final ActivityEventNotifier notifier;
    final ActivityListener listener;

    /**
     * Create an instance of this class.  It can then be run by
     * calling it's 'run' method
     * @param manager The manager controlling this event
     * @param eventNotifier The notifier to send
     * @param activityListener The listening ActivityListener
     */
    ActivityDispatchTask( final ActivityListenerManager manager,
                          final ActivityEventNotifier eventNotifier,
                          final ActivityListener activityListener ) {
        this.manager = manager;
        this.notifier = eventNotifier;
        this.listener = activityListener;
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

        // An exception thrown by the listener is not caught here and propagates out of run to the
        // handler's looper.
        notifier.notifyListener( listener );
    }
}
