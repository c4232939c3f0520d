/*
 * Checks the portal fragment's WebView and the portal pages the server serves. The fragment loads
 * a URL built from the server URL, the app id and the auth token. Its WebViewClient callbacks,
 * called here by hand, set the extension's loader and back-button flags and the fragment's state,
 * and each change is reported as a "portal" event. The pages are also fetched directly over HTTP
 * to see what the server renders for the signed-up user.
 */
package com.obvefen.api.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvefen.api.ObveFen;

import testsupport.SessionTestBase;

@RunWith(RobolectricTestRunner.class)
public class PortalTest extends SessionTestBase {

    /**
     * Reads the whole response body as UTF-8; try-with-resources closes the stream even if reading
     * fails.
     */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void loadsTheUsersPageAndTellsOfItsLoaderAndBackButton() throws Exception {
        startOnline();
        signUp("ida@example.com");
        ObveFenFragment portal = ObveFenFragment.newInstance(ObveFen.ActivityType.ACHIEVEMENTS);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow adds the fragment at once, so its view already exists when getView is called
        // below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, portal).commitNow();
        WebView webView = (WebView) portal.getView();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(server.url() + "/api/v1/apps/" + session.getAppId() + "/portal/achievements?token=" + session.getAuthToken(), url);
        // A freshly signed-up user's page lists the welcome achievement, worth 10 points, with a
        // link.
        assertTrue(page(url).contains("Welcome aboard: 10 points <a"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // While a page is loading, the loader is shown and the back button is hidden.
        client.onPageStarted(webView, url, null);
        assertTrue(session.getExtension().shouldPresentPortalLoader());
        assertFalse(session.getExtension().getBackButtonVisibility());
        assertEquals(ObveFenFragment.STATE_LOADING, portal.getState());
        await("portal", 1);

        // canGoBack is set before onPageFinished because the back-button visibility is taken from
        // it when loading finishes.
        shadowOf(webView).setCanGoBack(true);
        client.onPageFinished(webView, url);
        assertFalse(session.getExtension().shouldPresentPortalLoader());
        assertTrue(session.getExtension().getBackButtonVisibility());
        assertEquals(ObveFenFragment.STATE_LOADED, portal.getState());
        await("portal", 2);
        portal.goBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        assertTrue(client.shouldOverrideUrlLoading(webView, "obvefen://adunit/pub_pints"));
        assertEquals("pub_pints", session.getExtension().getAdUnitId());
        await("portal", 3);
    }

    @Test
    public void claimingAnAchievementOnThePortalCreditsItsPoints() throws Exception {
        startOnline();
        signUp("jo@example.com");
        String achievements = server.url() + "/api/v1/apps/" + session.getAppId() + "/portal/achievements?token=" + session.getAuthToken();
        // Inserting "welcome/claim" into the path turns the achievements URL into the claim URL
        // for the welcome achievement.
        assertTrue(page(achievements.replace("achievements?", "achievements/welcome/claim?")).contains("(claimed)"));
        // The refresh is the second user update; the first came from signUp.
        session.updateAchievementsList();
        await("user", 2);
        assertEquals(0, session.getUser().getUnclaimedAchievementCount());
        // The claimed achievement's 10 points now show as the user's balance.
        assertTrue(page(achievements.replace("achievements?", "rewards?")).contains("You have 10 points."));
    }
}
