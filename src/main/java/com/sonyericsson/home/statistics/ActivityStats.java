package com.sonyericsson.home.statistics;

import com.velnenor.home.data.ActivityItem;
import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

/**
 * Stores statistics for an activity.
 */
public class ActivityStats {

    private ActivityItem info;
    private long installTime;
    private int startCount;

    /**
     * Creates a holder for activity statistics.
     *
     * @param info The activity that this statistics are for.
     */
    public ActivityStats(final ActivityItem info) {
        this.info = info;
    }

    /**
     * Increments the start count.
     */
    public void incrementStartCount() {
        startCount++;
    }

    /**
     * Returns how many times the activity has been started.
     *
     * @return How many times the activity has been started.
     */
    public int getStartCount() {
        return startCount;
    }

    /**
     * @return the app installation time.
     */
    public long getInstallTime() {
        return installTime;
    }

    /**
     * NodeFactory for the ActivityStats class.
     */
    public static class ActivityStatsNodeFactory extends NodeFactory {

        @Override
        public Object createObject(final Node node) {
            ActivityStats stats = new ActivityStats((ActivityItem) NodeManager.toObject(
                    ActivityItem.class,
                    node.getChild(ActivityItem.class)));
            stats.installTime = node.getLong("install_time", 0L);

            //Retrieve the start count.
            int startCount = node.getInt("start_count", -1);
            // -1 marks a node saved without the combined key. In that case the per-location counts
            // are summed, each defaulting to 0 when absent.
            if (startCount == -1) {
                //If no start count value is found, sum and use up the old values.
                startCount = node.getInt("start_count_apptray", 0);
                startCount += node.getInt("start_count_desktop", 0);
                startCount += node.getInt("start_count_fixed_item", 0);
                startCount += node.getInt("start_count_folder", 0);
            }
            stats.startCount = startCount;
            return stats;
        }

        @Override
        public Node createNode(final Object object) {
            ActivityStats stats = (ActivityStats) object;

            Node node = new Node();
            node.putLong("install_time", stats.installTime);
            // Only the combined count is written, so a save and reload migrates the older
            // per-location keys.
            node.putInt("start_count", stats.startCount);

            node.addChild(ActivityItem.class, NodeManager.toNode(stats.info));

            return node;
        }
    }

    /**
     * Retrieves the Activity Info for this Activity Stats item.
     *
     * @return The Activity Info for this Activity Stats item.
     */
    public ActivityItem getInfo() {
        return info;
    }

    /**
     * @param installTime the installation time.
     */
    public void setInstallTime(final long installTime) {
        this.installTime = installTime;
    }
}
