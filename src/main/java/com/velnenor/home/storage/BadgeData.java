package com.velnenor.home.storage;

/**
 * The badge text of one activity, as stored in the badge table.
 */
public class BadgeData {

    private final String mBadgeString;
    private final String mPackageName;
    private final String mActivityName;

    /**
     * @param badgeString The badge text.
     * @param packageName The package name of the activity.
     * @param activityName The class name of the activity.
     */
    public BadgeData(String badgeString, String packageName, String activityName) {
        // Values are stored as given, with no null check, and cannot change after construction.
        mBadgeString = badgeString;
        mPackageName = packageName;
        mActivityName = activityName;
    }

    public String getBadgeString() {
        return mBadgeString;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getActivityName() {
        return mActivityName;
    }
}
