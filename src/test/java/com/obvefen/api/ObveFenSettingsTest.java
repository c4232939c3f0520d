/*
 * Checks that the session takes its host and app id from the application's manifest on the first
 * setApplicationContext only, so a host set later survives a second call with the same
 * application. It also checks that an activity created afterwards is tracked exactly once.
 */
package com.obvefen.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.obvefen.core.ActivityTracker;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObveFenSettingsTest {

    @Test
    public void settingsComeFromTheManifestOncePerApplication() {
        Application app = RuntimeEnvironment.getApplication();
        ObveFen session = ObveFen.getInstance();
        session.setApplicationContext(app);
        assertEquals("http://127.0.0.1:8080", session.getHost());
        assertEquals("cricketrewards", session.getAppId());

        session.setHost("http://127.0.0.1:9999");
        session.setApplicationContext(app);
        assertEquals("http://127.0.0.1:9999", session.getHost());

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // frequency rather than contains, so a duplicate entry in the tracked activities also
        // fails.
        assertEquals(1, Collections.frequency(ActivityTracker.getActivities(), activity));
    }
}
