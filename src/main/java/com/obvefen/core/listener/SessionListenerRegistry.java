/*
 * Keeps session listeners under string keys through weak references, so registering a listener
 * does not keep it alive. It posts a session event to each stored listener and to every tracked
 * activity that implements SessionListener. Dispatch first copies the live listeners, then skips
 * any object already posted to, so an activity also registered under a key is notified only once.
 * Each post wraps the notifier in a SessionDispatchTask that the given Handler runs. A failed post
 * is logged and the remaining targets are still posted.
 */
package com.obvefen.core.listener;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.obvefen.api.SessionListener;
import com.obvefen.core.ActivityTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SessionListenerRegistry {
    private final Map<String,WeakReference<SessionListener>> listeners;

    public SessionListenerRegistry() {
        listeners = new ConcurrentHashMap<String, WeakReference<SessionListener>>();
    }

    public void dispatchSessionEvent( final Handler handler, final SessionEventNotifier notifier ) {
        // notified compares with equals and hashCode, so two keys holding the same listener lead
        // to a single post.
        final Set<SessionListener> notified = new HashSet<SessionListener>();
        final List<SessionListener> sessionListeners = snapshotListeners();
        for ( final SessionListener sessionListener : sessionListeners ) {
            // Listeners whose weak reference has been cleared appear as null in the snapshot and
            // are skipped.
            if ( sessionListener != null && !notified.contains( sessionListener )) {
                    notified.add( sessionListener );
                    postSessionEvent( handler, notifier, sessionListener );
                }
            }

        // Tracked activities come second. An activity already posted to under a key is in notified
        // and is not posted again.
        for ( final Activity currentActivity : ActivityTracker.getActivities() ) {
            if ( currentActivity instanceof SessionListener && !notified.contains( currentActivity )) {
                    notified.add((SessionListener) currentActivity);
                    postSessionEvent( handler, notifier, (SessionListener) currentActivity );
                }
            }
    }

    private void postSessionEvent( final Handler handler, final SessionEventNotifier notifier, final SessionListener sessionListener ) {
        try {
            // Deliver the notification through the handler
            handler.post(new SessionDispatchTask(this, notifier, sessionListener));
            } catch (final Throwable throwable) {
            // something went very wrong
            if (Log.isLoggable( "ObveFen.SesLis", Log.ERROR )) {
                Log.e( "ObveFen.SesLis",
                        "Exception calling: " + notifier.getName(),
                        throwable );
                }
            }
    }

    /**
     * Returns null both for an unknown key and for a listener that has already been garbage
     * collected.
     */
    public SessionListener getListener(final String key) {
        final WeakReference<SessionListener> reference = listeners.get(key);
        return reference != null ? reference.get() : null;
    }

    public void register( final String key, final SessionListener listener ) { store( key, listener ); }

    /**
     * A null listener removes the key instead of storing it, and storing under an existing key
     * replaces the earlier listener.
     */
    public synchronized void store(final String key, final SessionListener sessionListener) {
        if ( sessionListener != null ) {
            listeners.put(key, new WeakReference<SessionListener>(sessionListener));
        } else {
            remove( key );
        }
    }

    public synchronized void remove( final String sessionListenerName ) {
        listeners.remove(sessionListenerName);
    }

    /**
     * Finds the first key, in map iteration order, whose live referent is this exact object
     * (identity, not equals) and removes only that key. If the listener is stored under several
     * keys, the others remain.
     */
    public synchronized void unregister( final SessionListener listener ) {
        if ( listener != null ) {
            String listenerKey = null;

            for ( final Map.Entry<String,WeakReference<SessionListener>> namedListener : listeners.entrySet() ) {
                final SessionListener foundListener = namedListener.getValue().get();
                if ( foundListener != null && foundListener == listener ) {
                    listenerKey = namedListener.getKey();
                    break;
                }
            }

            if ( listenerKey != null ) {
                remove( listenerKey );
            }
        }
    }

    /**
     * Copies the referents into a list so that dispatch does not walk the live map. A cleared
     * reference adds a null entry and stays in the map.
     */
    private List<SessionListener> snapshotListeners() {
        final List<SessionListener> listenersToSnapshot = new ArrayList<SessionListener>();
        final Iterator<WeakReference<SessionListener>> listenerItr = listeners.values().iterator();
        while ( listenerItr.hasNext() ) {
            final WeakReference<SessionListener> reference = listenerItr.next();
            if ( reference != null ) {
                listenersToSnapshot.add(reference.get());
            }
        }
        return listenersToSnapshot;
    }
}
