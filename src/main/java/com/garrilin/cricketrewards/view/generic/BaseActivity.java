package com.garrilin.cricketrewards.view.generic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrilin.cricketrewards.util.AppPreferences;
import com.obvefen.api.AchievementData;
import com.obvefen.api.ObveFen;
import com.obvefen.api.SessionListener;
import com.obvefen.api.User;
import com.obvefen.api.ext.ObveFenFragment;

/**
 * The app's activities. The SDK tells every live activity that is a SessionListener of the
 * session's events; the callbacks here do nothing unless overridden.
 */
public class BaseActivity extends AppCompatActivity implements SessionListener {
	/** The SDK session, set in onCreate. */
	public ObveFen session;
	/** The SDK portal fragment on show, handed on by PortalRegistry. */
	public ObveFenFragment portal;
	int portalState;
	boolean loggedIn;
	/** True when the process was started afresh: the preferences or the session are not set up. */
	boolean needsSetup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = ObveFen.getInstance();
		needsSetup = !AppPreferences.isInitialized() || session.getSessionState() == ObveFen.State.NOT_STARTED;
		loggedIn = AppPreferences.isInitialized() && AppPreferences.getBooleanPref("is_local_logged_in");
	}
	
	/**
	 * Sets the preferences and the session up, as the application does when it is created.
	 */
	void setup() {
		AppPreferences.init(getApplicationContext());
		session.setApplicationContext(getApplicationContext());
		session.startSession(getApplicationContext());
		loggedIn = AppPreferences.getBooleanPref("is_local_logged_in");
		needsSetup = false;
	}
	
	/**
	 * Asks the SDK to fetch the user again. onUserUpdated follows only when the user changed, so
	 * calling this from there does not loop.
	 */
	void refreshUserData() {
		session.getUser().refresh();
	}
	
	@Override
	public void onSessionStateChanged(ObveFen sessionInstance, ObveFen.State state) { }
	
	@Override
	public void onSessionFailed(ObveFen sessionInstance, int errorCode) { }
	
	@Override
	public void onUserUpdated(ObveFen sessionInstance, User user) { }
	
	@Override
	public void onUnclaimedAchievement(ObveFen sessionInstance, AchievementData achievement) { }
	
	@Override
	public void onMPlacesUpdated(ObveFen sessionInstance) { }
	
	@Override
	public void onPortalUpdated(ObveFen sessionInstance) { }
}
