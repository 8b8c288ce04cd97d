/*
 * Converts an older statistics upgrade file into StatisticsItem records. parse reads
 * statistics.xml.gz in one pass and checks the version attributes. It sums the start counts from
 * each stats tag and attaches that total to the activity-info tag that follows it. The resulting
 * items are kept in a list that storeData inserts into storage as a batch. clearData wipes the
 * stored statistics, and the customization is marked optional.
 */
package com.velnenor.home.statistics;

import android.content.Context;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.home.customization.StringUtil;
import com.velnenor.home.customization.UpgradeCustomizationBase;
import com.velnenor.home.storage.Storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatisticsUpgradeCustomization extends UpgradeCustomizationBase {

    private static final String TAG = "StatisticsUpgradeCustomization";
    /**
     * Items collected by parse and inserted together by storeData.
     */
    private List<StatisticsItem> mStatisticsItems = new ArrayList<StatisticsItem>();
    private Storage mStorage;

    /**
     * Used to upgrade older versions of statistics.
     *
     * @param context The context for resources.
     * @param storage Reference to store class.
     */
    public StatisticsUpgradeCustomization(final Context context, final Storage storage) {
        super(context);
        mStorage = storage;
    }

    @Override
    public int getCustomizationIdentifier() {
        return mContext.getResources().getInteger(R.integer.stat_customization_id);
    }

    @Override
    public String getName() {
        return "Statistics";
    }

    @Override
    public void preCustomization() {
        // Not needed
    }

    @Override
    public void clearData() {
        mStorage.clearStatisticsData();
    }

    @Override
    public void storeData() {
        mStorage.insertStatisticsItems(mStatisticsItems);
    }

    @Override
    public void postCustomization() {
        // Not needed
    }

    @Override
    public void finalizeCustomization() {
        // Not needed
    }

    @Override
    public String getUpgradeFile(final Context context) {
        return "statistics.xml.gz";
    }

    /**
     * Returning true marks statistics as optional to the upgrade base, unlike the stage upgrade.
     */
    @Override
    protected boolean isOptional() {
        // Statistics are optional.
        return true;
    }

    @Override
    protected boolean parse(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // The first event must be a start tag; otherwise parsing stops with an
        // IllegalStateException carrying the parser's text.
        int event = parser.next();
        if (event == XmlPullParser.START_TAG) {
            boolean status = true;
            // Start count from the most recent stats tag, held until the activity-info tag that
            // follows it.
            int startCount = 0;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("statistics".equals(tag)) {
                            String version = parser.getAttributeValue(null, "version");
                            // Version mismatches, including a missing or non-numeric value read as
                            // -1, only log a warning.
                            if (StringUtil.parseInt(version, -1) != 1) {
                                Log.w(TAG, "Unknown statistics version!");
                            }
                        } else if ("java.util.LinkedList".equals(tag)) {
                            String version = parser.getAttributeValue(null, "version");
                            if (StringUtil.parseInt(version, -1) != 1) {
                                Log.w(TAG, "Unknown Linked list version!");
                            }
                        } else if ("com.sonyericsson.home.statistics.ActivityStats".equals(tag)) {
                            // Reset so a count from an earlier stats tag never carries over.
                            startCount = 0;

                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                // start_count assigns and the four per-location counts add to it:
                                // start_count=3, start_count_apptray=2 and start_count_folder=1
                                // give 6. Unparseable values count as 0.
                                if ("start_count".equals(name)) {
                                    startCount = StringUtil.parseInt(value, 0);
                                }
                                if ("start_count_apptray".equals(name)) {
                                    startCount += StringUtil.parseInt(value, 0);
                                }
                                else if ("start_count_desktop".equals(name)) {
                                    startCount += StringUtil.parseInt(value, 0);
                                }
                                else if ("start_count_fixed_item".equals(name)) {
                                    startCount += StringUtil.parseInt(value, 0);
                                }
                                else if ("start_count_folder".equals(name)) {
                                    startCount += StringUtil.parseInt(value, 0);
                                }
                            }
                        } else if ("com.sonyericsson.home.data.ActivityInfo".equals(tag)) {
                            String packagename = null;
                            String activityname = null;
                            // Stays -1 if the attribute is absent, which triggers the version
                            // warning below.
                            int version = -1;

                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                if ("packagename".equals(name)) {
                                    packagename = value;
                                } else if ("name".equals(name)) {
                                    activityname = value;
                                } else if ("version".equals(name)) {
                                    version = StringUtil.parseInt(value, -1);
                                }
                            }

                            if (version != 1) {
                                Log.w(getName(), "Unknown activity info version " + version);
                            }

                            // An activity missing its package or name is skipped; otherwise it
                            // takes the pending start count, or 0 if no stats tag came before it.
                            if (packagename != null && activityname != null) {
                                StatisticsItem statisticsItem =
                                        new StatisticsItem(packagename, activityname, startCount);
                                mStatisticsItems.add(statisticsItem);
                            }
                            // Cleared so the next activity does not inherit this count.
                            startCount = 0;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
            return status;
        } else {
            throw new IllegalStateException(parser.getText());
        }
    }
}
