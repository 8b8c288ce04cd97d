package com.velnenor.home.data;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * An item that represents an activity in an application.
 */
public class ActivityItem extends Item {

    private final String mPackageName;
    private final String mName;

    /**
     * Constructs an item for the activity specified in a {@link ResolveInfo}.
     *
     * @param resolveInfo the resolve info for the application.
     */
    public ActivityItem(ResolveInfo resolveInfo) {
        // A ResolveInfo without activityInfo, such as one resolved for a service or receiver,
        // fails here with a NullPointerException before the null check in the other constructor
        // runs.
        this(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
    }

    /**
     * Constructs an item for the activity in the argument packageName with the class name specified.
     *
     * @param packageName The packagename for the activity.
     * @param name The activity name for the activity.
     */
    public ActivityItem(String packageName, String name) {
        // Both names are required because getIntent builds a ComponentName from them, so a missing
        // one is rejected when the item is made rather than when it is launched.
        if (packageName == null || name == null) {
            throw new IllegalArgumentException();
        }
        mPackageName = packageName;
        mName = name;
    }

    /**
     * Copy ctor making a full copy of the argument item except the unique id.
     * @param other The item to copy from.
     */
    public ActivityItem(ActivityItem other) {
        // The base copy takes a fresh unique id, so the copy equals the original by package and
        // activity name but is still a separate item.
        super(other);
        mPackageName = other.mPackageName;
        mName = other.mName;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * @return The activity name.
     */
    public String getName() {
        return mName;
    }

    @Override
    public Intent getIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(mPackageName, mName));
        // NEW_TASK lets the intent start from a non-activity context, and RESET_TASK_IF_NEEDED
        // brings an existing task back to its launch state.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * Equality uses only package and activity name, never the unique id or location, so two items
     * for the same activity on different pages are equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mPackageName != null) ? mPackageName.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ActivityItem other = (ActivityItem) obj;
        if (mName == null) {
            if (other.mName != null) {
                return false;
            }
        } else if (!mName.equals(other.mName)) {
            return false;
        }
        if (mPackageName == null) {
            if (other.mPackageName != null) {
                return false;
            }
        } else if (!mPackageName.equals(other.mPackageName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(mPackageName).append(" ").append(mName)
                .append("@").append(getLocation() != null ?
                    getLocation().toString() : " no position")
                    .toString();
    }

}
