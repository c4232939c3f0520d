/*
 * Reads one achievement from a map, turning its id and name into strings and its points into an
 * int.
 */
package com.obvefen.api;

import java.util.Map;

/**
 * An achievement the user has earned and not claimed.
 */
public class AchievementData {
    private final String id;
    private final String name;
    private final int points;

    AchievementData(final Map<String, Object> achievement) {
        // String.valueOf turns a missing key into the text "null", not a null reference.
        id = String.valueOf(achievement.get("id"));
        name = String.valueOf(achievement.get("name"));
        // Missing or non-number points become 0, and a fraction is cut: a Double of 12.7 becomes
        // 12.
        points = achievement.get("points") instanceof Number ? ((Number) achievement.get("points")).intValue() : 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }
}
