/*
 * Reads a saved-badge XML upgrade file into BadgeData records, then writes them to storage in one
 * batch. parse walks every event to the end of the document: an activity-info start tag sets the
 * current item, and each later string tag pairs its "string" attribute with that item. Version
 * attributes on the wrapper tags are only checked, with a warning logged when they are not 1.
 * storeData must run after parse for anything to be stored; the other lifecycle hooks do nothing.
 */
package com.velnenor.home.badge;

import android.content.Context;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.home.customization.StringUtil;
import com.velnenor.home.customization.UpgradeCustomizationBase;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.storage.BadgeData;
import com.velnenor.home.storage.Storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BadgeUpgradeCustomization extends UpgradeCustomizationBase {
    private Storage mStorage;

    /**
     * Badges gathered by parse, in document order; storeData passes the whole list to storage.
     */
    private List<BadgeData> mBadges;

    public BadgeUpgradeCustomization(Context context, Storage storage) {
        super(context);
        mBadges = new ArrayList<BadgeData>();
        mStorage = storage;
    }

    @Override
    public int getCustomizationIdentifier() {
        return mContext.getResources().getInteger(R.integer.badge_customization_id);
    }

    @Override
    public String getName() {
        return "Badge upgrade customization";
    }

    @Override
    protected boolean parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The first event after the parser's current position must be a start tag; anything else
        // throws IllegalStateException carrying the parser's text.
        int event = parser.next();
        if (event != XmlPullParser.START_TAG) {
            throw new IllegalStateException(parser.getText());
        } else {
            final String customization = getName();
            // Item from the most recent activity-info element; it stays null until one is read, so
            // a string tag before it is logged as a parse failure and skipped.
            Item item = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    final String value = parser.getName();
                    if ("badges".equals(value)) {
                        String version = parser.getAttributeValue(null, "version");
                        // With -1 as the default, a missing or non-numeric version also counts as
                        // unknown; parsing goes on either way.
                        if (StringUtil.parseInt(version, -1) != 1) {
                            Log.w(customization, "Unknown badges version!");
                        }
                    } else if ("java.util.HashMap".equals(value)) {
                        String version = parser.getAttributeValue(null, "version");
                        if (StringUtil.parseInt(version, -1) != 1) {
                            Log.w(customization, "Unknown hashmap version!");
                        }
                    } else if ("com.sonyericsson.storage.externalfactories.EntryObject".equals(value)) {
                        String version = parser.getAttributeValue(null, "version");
                        if (StringUtil.parseInt(version, -1) != 1) {
                            Log.w(customization, "Unknown entry object version!");
                        }
                    } else if ("com.sonyericsson.storage.externalfactories.KeyObject".equals(value)) {
                        String version = parser.getAttributeValue(null, "version");
                        if (StringUtil.parseInt(version, -1) != 1) {
                            Log.w(customization, "Unknown key object version!");
                        }
                    } else if ("com.sonyericsson.storage.externalfactories.ValueObject".equals(value)) {
                        String version = parser.getAttributeValue(null, "version");
                        if (StringUtil.parseInt(version, -1) != 1) {
                            Log.w(customization, "Unknown value object version!");
                        }
                    } else if ("java.lang.String".equals(value)) {
                        final String message = parser.getAttributeValue(null, "string");
                        if (item != null && message != null) {
                            // The item is cast to ActivityItem for its activity name. It is not
                            // reset after use, so several string tags after one activity-info each
                            // add a badge for that same activity.
                            BadgeData badge = new BadgeData(message, item.getPackageName(),
                                    ((ActivityItem)item).getName());
                            mBadges.add(badge);
                        } else {
                            Log.w(customization, "Parse failed");
                        }
                    } else if ("com.sonyericsson.home.data.ActivityInfo".equals(value)) {
                        ParseResult result = parseInfo(parser);
                        item = result.item;
                    } else {
                        Log.w(customization, "Unknown start tag " + value + " for " + getName());
                    }
                }
                // Advancing after every event, not only start tags, keeps the loop moving until
                // END_DOCUMENT.
                event = parser.next();
            }
        }
        // Returns true whenever the first-tag check passes; problems inside the loop are only
        // logged.
        return true;
    }

    @Override
    public void preCustomization() {
    }

    @Override
    public void clearData() {
    }

    @Override
    public void storeData() {
        // Inserts every collected badge in one call, even when the list is empty.
        mStorage.insertBadges(mBadges);
    }

    @Override
    public void postCustomization() {
    }

    @Override
    public void finalizeCustomization() {
    }

    @Override
    public String getUpgradeFile(Context context) {
        return "badges.xml.gz";
    }

    @Override
    protected boolean isOptional() {
        return true;
    }
}
