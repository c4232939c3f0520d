package com.garrilin.cricketrewards.managers;

import java.util.Map;

/**
 * The application's portal paths by name, as the session's start gave them.
 */
public class AppPathsManager {
	private Map<String, String> paths;
	
	public void setPaths(Map<String, String> paths) {
		this.paths = paths;
	}
}
