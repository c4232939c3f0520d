/*
 * Checks how SessionListenerRegistry collects listeners for a session event: those registered
 * under keys, plus listener activities that were created, each told once even when reached more
 * than once. Keys map one to one: store replaces or clears a key, unregister drops one key for a
 * listener, and remove drops a key. dispatch sends a portal update through a main-looper handler
 * and idles it, so counts can be read straight after.
 */
package com.obvefen.core.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obvefen.api.AchievementData;
import com.obvefen.api.ObveFen;
import com.obvefen.api.SessionListener;
import com.obvefen.api.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SessionListenerRegistryTest {

    /** Counts the portal updates it is told; tracked once created. */
    public static class ListeningActivity extends Activity implements SessionListener {
        int count;

        public void onSessionStateChanged(ObveFen session, ObveFen.State state) { }
        public void onSessionFailed(ObveFen session, int errorCode) { }
        public void onUserUpdated(ObveFen session, User user) { }
        public void onUnclaimedAchievement(ObveFen session, AchievementData achievement) { }
        public void onMPlacesUpdated(ObveFen session) { }
        public void onPortalUpdated(ObveFen session) { count++; }
    }

    private final SessionListenerRegistry registry = new SessionListenerRegistry();

    @Before
    public void setUp() {
        ObveFen.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
    }

    /** A listener that is not tracked, since it was never created. */
    private static ListeningActivity listener() {
        // Built but not created, so only keys can make the registry tell it.
        return Robolectric.buildActivity(ListeningActivity.class).get();
    }

    private void dispatch() {
        registry.dispatchSessionEvent(new Handler(Looper.getMainLooper()), new SessionEventNotifier("portal") {
            public String describe() {
                return "portal updated";
            }

            public void notifySession(SessionListener listener) {
                listener.onPortalUpdated(null);
            }
        });
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachListenerIsToldOnceTrackedActivitiesIncluded() {
        ListeningActivity twice = listener();
        registry.register("a", twice);
        // One listener under two keys is still told only once.
        registry.register("b", twice);
        ListeningActivity registered = Robolectric.buildActivity(ListeningActivity.class).create().get();
        ListeningActivity tracked = Robolectric.buildActivity(ListeningActivity.class).create().get();
        // Registered and also tracked, since it was created, yet told only once.
        registry.register("c", registered);

        dispatch();

        assertEquals(1, twice.count);
        assertEquals(1, registered.count);
        assertEquals(1, tracked.count);
    }

    @Test
    public void storeReplacesRemovesAndUnregisterDropsOneKey() {
        ListeningActivity first = listener();
        ListeningActivity second = listener();
        registry.store("k", first);
        registry.store("k", second);
        assertSame(second, registry.getListener("k"));
        // Storing null clears the key.
        registry.store("k", null);
        assertNull(registry.getListener("k"));

        registry.register("a", first);
        registry.register("b", first);
        registry.unregister(first);
        // unregister drops exactly one of the two keys that hold the listener.
        assertEquals(1, (registry.getListener("a") == null ? 0 : 1) + (registry.getListener("b") == null ? 0 : 1));
        registry.remove("a");
        registry.remove("b");
        dispatch();
        assertEquals(0, first.count);
    }
}
