package com.obvefen.api;

/**
 * SKELETON (contract only). An achievement the user has earned and not claimed.
 */
public class AchievementData {
    public String getId() { return null; }
    public String getName() { return null; }
    public int getPoints() { return 0; }
}
