package testsupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.obvefen.api.AchievementData;
import com.obvefen.api.ObveFen;
import com.obvefen.api.SessionListener;
import com.obvefen.api.User;
import com.obvefen.core.session.SessionEvents;

import rewardsserver.RewardsServer;

/**
 * A rewards server, the session pointed at it, and a listener that records each event it is told
 * of ("state STARTED_ONLINE", "failed 401", "user", "achievement welcome", "places MP_CHECK_IN",
 * "portal"). The SDK runs under a plain Application here, without the app's own session start.
 */
@Config(application = android.app.Application.class)
public abstract class SessionTestBase implements SessionListener {

    protected RewardsServer server;
    protected final ObveFen session = ObveFen.getInstance();
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        server = RewardsServer.start(0);
        session.setApplicationContext(RuntimeEnvironment.getApplication());
        session.setHost(server.url());
        SessionEvents.getRegistry().register("test", this);
    }

    @After
    public void stopServer() {
        SessionEvents.getRegistry().remove("test");
        server.stop();
    }

    protected int count(String event) {
        return Collections.frequency(events, event);
    }

    /** Waits until the event has been told n times in all. */
    protected void await(String event, int n) {
        Wait.until(() -> count(event) >= n);
    }

    protected void startOnline() {
        session.startSession(RuntimeEnvironment.getApplication());
        await("state STARTED_ONLINE", 1);
    }

    protected void signUp(String email) {
        int users = count("user");
        session.getUser().signUp(email, "secret1", 30);
        await("user", users + 1);
    }

    @Override
    public void onSessionStateChanged(ObveFen sessionInstance, ObveFen.State state) {
        events.add("state " + state);
    }

    @Override
    public void onSessionFailed(ObveFen sessionInstance, int errorCode) {
        events.add("failed " + errorCode);
    }

    @Override
    public void onUserUpdated(ObveFen sessionInstance, User user) {
        events.add("user");
    }

    @Override
    public void onUnclaimedAchievement(ObveFen sessionInstance, AchievementData achievement) {
        events.add("achievement " + achievement.getId());
    }

    @Override
    public void onMPlacesUpdated(ObveFen sessionInstance) {
        events.add("places " + sessionInstance.getExtension().getRequestType());
    }

    @Override
    public void onPortalUpdated(ObveFen sessionInstance) {
        events.add("portal");
    }
}
