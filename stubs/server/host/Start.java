package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import rewardsserver.RewardsServer;

/**
 * Starts the app as its host would: the rewards server replacement on port 8080 (the manifest's
 * com.obvefen.host), then the manifest's launcher activity under Robolectric (LauncherScreen). Run
 * with the README's start command.
 */
public final class Start {
    private Start() {
    }

    public static void main(final String[] args) throws Exception {
        final RewardsServer server = RewardsServer.start(8080);
        final Result result;
        try {
            result = JUnitCore.runClasses(LauncherScreen.class);
        } finally {
            server.stop();
        }
        for (final Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
