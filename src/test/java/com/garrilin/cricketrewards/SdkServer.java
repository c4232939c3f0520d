package com.garrilin.cricketrewards;

import com.obvefen.api.ObveFen;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import rewardsserver.RewardsServer;
import testsupport.Wait;

/** The rewards server replacement on a free port, with the SDK's session started against it. */
public final class SdkServer {
	private SdkServer() { }

	public static RewardsServer start() throws IOException {
		RewardsServer server = RewardsServer.start(0);
		ObveFen session = ObveFen.getInstance();
		// The application's own start (against the manifest's host) ends first: a start asked
		// for while one runs is dropped.
		Wait.until(() -> session.getSessionState() != ObveFen.State.STARTING);
		session.setHost(server.url());
		session.getUser().clear();
		session.startSession(RuntimeEnvironment.getApplication());
		Wait.until(() -> session.getSessionState() == ObveFen.State.STARTED_ONLINE);
		return server;
	}

	/** Registers an account through the SDK and leaves its user signed in. */
	public static void signUp(String email, String password) {
		ObveFen.getInstance().getUser().signUp(email, password, 30);
		Wait.until(() -> ObveFen.getInstance().getUser().isRegistered());
	}
}
