package com.garrilin.cricketrewards.view.generic;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garrilin.cricketrewards.util.AppPreferences;
import com.obvefen.api.ObveFen;

import analytics.Analytics;

/**
 * The manifest's application. It sets the preferences and the SDK session up on create, and counts
 * its started activities: it is active while one of them is started.
 */
public class MPApplication extends Application implements Application.ActivityLifecycleCallbacks {
	public static Analytics analytics = new Analytics();
	private static MPApplication instance;
	
	private int startedActivities;
	
	public static MPApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(this);
		AppPreferences.init(this);
		// The SDK reads its host and app id from the manifest's meta-data.
		ObveFen.getInstance().setApplicationContext(this);
		ObveFen.getInstance().startSession(this);
	}
	
	public boolean isActive() {
		return startedActivities > 0;
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
		startedActivities++;
	}
	
	@Override
	public void onActivityStopped(Activity activity) {
		startedActivities--;
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
	
	@Override
	public void onActivityResumed(Activity activity) { }
	
	@Override
	public void onActivityPaused(Activity activity) { }
	
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
	
	@Override
	public void onActivityDestroyed(Activity activity) { }
}
