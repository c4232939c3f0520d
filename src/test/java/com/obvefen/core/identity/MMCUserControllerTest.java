/*
 * Drives MMCUserController against a local rewards server with a signed-in account, through a
 * listener that keeps only the last callback. await waits for a callback, checks its name and
 * clears it, so each request must be awaited before the next one starts. Server answers,
 * hand-built responses passed straight to onComplete, and MMCUserErrors built directly test the
 * success paths, failure messages and error-map precedence.
 */
package com.obvefen.core.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvefen.api.ObveFen;
import com.obvefen.api.ObveFenError;
import com.obvefen.api.identity.data.MMCUser;
import com.obvefen.api.identity.data.MMCUserUpdate;
import com.obvefen.core.identity.MMCUserController.MMCUserErrors;
import com.obvefen.core.identity.MMCUserController.MMC_User_KINDS;
import com.obvefen.net.http.HttpResponse;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rewardsserver.RewardsServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class MMCUserControllerTest {

    /** Keeps the last callback: its name and value. */
    static class Recorder implements MMCUserController.FromMMCUserController {
        String name;
        Object value;

        private void got(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public void onMMCUserFetched(MMCUser user) { got("userFetched", user); }
        public void onMMCUserUpdated(MMCUser user) { got("userUpdated", user); }
        public void onMMCUserTagsFetched(Map<String, Object> tags) { got("tagsFetched", tags); }
        public void onMMCUserTagsUpdated(Map<String, Object> tags) { got("tagsUpdated", tags); }
        public void onMMCUserMetadataFetched(Map<String, Object> meta) { got("metaFetched", meta); }
        public void onMMCUserMetadataUpdated(Map<String, Object> meta) { got("metaUpdated", meta); }
        public void onFailure(ObveFenError error) { got("failure", error); }
    }

    private RewardsServer server;
    private RewardsServer.Account account;
    private final Recorder recorder = new Recorder();
    /**
     * Built before setUp runs, so the host and token it uses come from the ObveFen singleton when
     * each request is made.
     */
    private final MMCUserController controller = new MMCUserController(recorder);

    @Before
    public void setUp() throws Exception {
        server = RewardsServer.start(0);
        ObveFen.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        ObveFen.getInstance().setHost(server.url());
        account = server.newAccount();
        account.user.put("email", "ann@example.com");
        // Puts the account token where ObveFen keeps it, so requests go out signed in without a
        // sign-in round trip.
        signIn(account.token);
    }

    @After
    public void tearDown() throws Exception {
        // ObveFen is a singleton shared by all tests, so the token is cleared before the next test
        // starts.
        signIn(null);
        server.stop();
    }

    /** The token a sign-in would leave in the session. */
    private static void signIn(String token) throws Exception {
        Field field = ObveFen.class.getDeclaredField("authToken");
        field.setAccessible(true);
        // A null token leaves the session signed out, which the failure test uses to get an
        // unauthorized answer.
        field.set(ObveFen.getInstance(), token);
    }

    private Object await(String name) {
        Wait.until(() -> recorder.name != null);
        assertEquals(name, recorder.name);
        Object value = recorder.value;
        // Clearing the name makes the next await wait for a new callback instead of seeing this
        // one again.
        recorder.name = null;
        return value;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> awaitMap(String name) {
        return (Map<String, Object>) await(name);
    }

    private ObveFenError awaitFailure() {
        return (ObveFenError) await("failure");
    }

    @Test
    public void eachRequestKindRoundTripsThroughTheServer() {
        controller.fetchMMCUser();
        assertEquals("ann@example.com", ((MMCUser) await("userFetched")).getEmail());

        controller.updateMMCUser(new MMCUserUpdate().set("username", "ann"));
        assertEquals("ann", ((MMCUser) await("userUpdated")).getUsername());
        assertEquals("ann", account.user.get("username"));

        // With a lifetime of 0 the tag's value comes back as 0.0; numbers parsed from JSON arrive
        // as Double.
        controller.updateMMCUserTags(Arrays.asList("fan", "batter"), 0);
        assertEquals(0.0, awaitMap("tagsUpdated").get("fan"));
        controller.updateMMCUserTags(Collections.singletonList("weekend"), 60);
        // A lifetime of 60 comes back as a value greater than the current time in milliseconds.
        assertTrue((Double) awaitMap("tagsUpdated").get("weekend") > System.currentTimeMillis());
        controller.fetchMMCUserTags();
        // Three tags in all: fan, batter and weekend.
        assertEquals(3, awaitMap("tagsFetched").size());

        controller.updateMMCUserMetadata(Collections.singletonMap("team", (Object) "blue"));
        assertEquals("blue", awaitMap("metaUpdated").get("team"));
        controller.fetchMMCUserMetadata();
        assertEquals(Collections.singletonMap("team", "blue"), awaitMap("metaFetched"));
    }

    @Test
    public void serverErrorsReachOnFailureWithCodeMessageAndRaw() throws Exception {
        signIn(null);
        controller.fetchMMCUser();
        ObveFenError error = awaitFailure();
        assertEquals(ObveFenError.Type.ServerError, error.getType());
        assertEquals("unauthorized", error.getCode());
        assertEquals("Sign in first", error.getMessage());
        assertEquals("unauthorized", error.getRaw().get("code"));

        signIn(account.token);
        // A second account takes bob's address, so changing the first account's email to it is
        // refused.
        server.newAccount().user.put("email", "bob@example.com");
        controller.updateMMCUser(new MMCUserUpdate().set("email", "bob@example.com"));
        error = awaitFailure();
        assertEquals("invalid_user", error.getCode());
        assertEquals("Email has already been taken", error.getMessage());
    }

    @Test
    public void errorMessageFollowsItsPrecedence() {
        Map<String, Object> errors = new HashMap<>();
        // With no top-level message, user.base wins over verification.code.
        errors.put("user", Collections.singletonMap("base", "base wins"));
        errors.put("verification", Collections.singletonMap("code", "code loses"));
        assertEquals("base wins", new MMCUserErrors(null, errors).getMessage());
        errors.put("message", "message wins");
        assertEquals("message wins", new MMCUserErrors(null, errors).getMessage());

        errors.clear();
        errors.put("verification", Collections.singletonMap("code", Arrays.asList("X", "Y")));
        // A list of messages is joined with ", ".
        assertEquals("X, Y", new MMCUserErrors(null, errors).getMessage());
        errors.put("user", Collections.emptyMap());
        // A user section that is present but empty gives the unknown message, even though
        // verification has messages.
        assertEquals("UNKNOWN issue", new MMCUserErrors(null, errors).getMessage());
        assertEquals("Unknown code", new MMCUserErrors(null, errors).getCode());
    }

    @Test
    public void rawFallsBackToErrorWhenErrorsIsAbsent() {
        Map<String, Object> error = Collections.singletonMap("code", (Object) "old");
        MMCUserErrors errors = new MMCUserErrors(error, null);
        // With errors null, the raw map is the error map itself, yet its code is not used: getCode
        // still gives the unknown code.
        assertSame(error, errors.getRaw());
        assertEquals("Unknown code", errors.getCode());
        assertEquals("UNKNOWN issue", errors.getMessage());
    }

    @Test
    public void malformedJsonIsAFailure() {
        controller.onComplete(MMC_User_KINDS.FETCH_USER, new HttpResponse(200, "null"), null, 200, null);
        // The JSON text null parses without error but is not an object, so its failure message
        // quotes the body; unparsable text gets the general message.
        assertEquals("Malformed Json returned: [null]", awaitFailure().getMessage());
        controller.onComplete(MMC_User_KINDS.FETCH_USER, new HttpResponse(200, "{oops"), null, 200, null);
        assertEquals("MMC User Response Failed", awaitFailure().getMessage());
    }

    @Test
    public void emptyTagsOrMetaAreAFailure() {
        controller.fetchMMCUserTags();
        // A new account has no tags or metadata, and an empty result is a failure that quotes the
        // body it got.
        assertEquals("Didn't get a Result: {\"tags\":{}}", awaitFailure().getMessage());
        controller.fetchMMCUserMetadata();
        assertEquals("Didn't get a Result: {\"user\":{\"meta\":{}}}", awaitFailure().getMessage());
        controller.onComplete(MMC_User_KINDS.FETCH_METADATA, new HttpResponse(200, "{}"), null, 200, null);
        assertEquals("Didn't get a Result: {}", awaitFailure().getMessage());
        // For an update, a user object without meta is also an empty result.
        controller.onComplete(MMC_User_KINDS.UPDATE_METADATA, new HttpResponse(200, "{\"user\":{}}"), null, 200, null);
        assertEquals("Didn't get a Result: {\"user\":{}}", awaitFailure().getMessage());
        controller.updateMMCUserTags(Collections.<String>emptyList(), 0);
        assertEquals("Tags can't be blank", awaitFailure().getMessage());
        // No callback arrived after the last one awaited.
        assertNull(recorder.name);
    }
}
