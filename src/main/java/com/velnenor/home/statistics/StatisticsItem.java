package com.velnenor.home.statistics;

/**
 * The number of times one activity has been started.
 */
public class StatisticsItem {

    private final String mPackageName;
    private final String mName;
    /**
     * The start count is the only mutable field; package and class name identify the activity.
     */
    private int mStartCount;

    /**
     * Creates an item that has not been started yet.
     *
     * @param packageName The package name of the activity.
     * @param name The class name of the activity.
     */
    public StatisticsItem(String packageName, String name) {
        // A new item starts with a count of 0.
        this(packageName, name, 0);
    }

    /**
     * @param packageName The package name of the activity.
     * @param name The class name of the activity.
     * @param startCount The number of starts.
     */
    public StatisticsItem(String packageName, String name, int startCount) {
        mPackageName = packageName;
        mName = name;
        mStartCount = startCount;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getName() {
        return mName;
    }

    public int getStartCount() {
        return mStartCount;
    }

    /**
     * No range check is made; any int, including a negative one, is stored as given.
     */
    public void setStartCount(int startCount) {
        mStartCount = startCount;
    }
}
