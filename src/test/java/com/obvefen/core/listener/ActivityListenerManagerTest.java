/*
 * Checks how ActivityListenerManager picks whom to tell: the listener passed in and the parent
 * activity when that activity is itself an ActivityListener, with no one told twice. dispatch
 * records each listener the notifier is called with, then idles the main looper, where the handler
 * runs the calls.
 */
package com.obvefen.core.listener;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obvefen.api.ActivityListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityListenerManagerTest {

    /**
     * An empty body is enough because ActivityListener needs no method implemented, as the
     * anonymous listeners below also show.
     */
    public static class ListeningActivity extends Activity implements ActivityListener {
    }

    private final List<ActivityListener> told = new ArrayList<>();
    private final ActivityListenerManager manager = new ActivityListenerManager();

    private void dispatch(ActivityListener listener, Activity parent) {
        manager.dispatchActivityEvent(new Handler(Looper.getMainLooper()), listener, parent, new ActivityEventNotifier("event") {
            public String describe() {
                return "event";
            }

            public void notifyListener(ActivityListener activityListener) {
                told.add(activityListener);
            }
        });
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theListenerAndTheParentAreToldOnceEach() {
        ActivityListener listener = new ActivityListener() { };
        Activity parent = Robolectric.buildActivity(ListeningActivity.class).get();
        dispatch(listener, parent);
        // The listener is told first, then the parent.
        assertEquals(Arrays.asList(listener, parent), told);
    }

    @Test
    public void aParentThatIsTheListenerOrNoListenerIsToldOnce() {
        ListeningActivity parent = Robolectric.buildActivity(ListeningActivity.class).get();
        dispatch(parent, parent);
        dispatch(null, parent);
        // A plain Activity is not a listener, so only the listener passed in is told; with the two
        // calls above that makes three.
        dispatch(new ActivityListener() { }, Robolectric.buildActivity(Activity.class).get());
        assertEquals(3, told.size());
        assertEquals(Arrays.asList(parent, parent), told.subList(0, 2));
    }
}
