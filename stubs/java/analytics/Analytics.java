package analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside analytics service the app reports to (MPApplication.analytics): it
 * sends nothing and keeps the events it is given, oldest first, each as {name, value}.
 */
public class Analytics {
	public final List<String[]> events = new ArrayList<String[]>();

	public void trackEvent(String name, String value) {
		events.add(new String[] { name, value });
	}
}
