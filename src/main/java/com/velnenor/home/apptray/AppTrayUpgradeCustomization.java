/*
 * Reads an XML upgrade file describing the app tray's items and turns each activity or group entry
 * into an item placed by page and position. It also converts a stored integer sort preference into
 * a sort mode. parse walks the XML events in order. Each item takes the next position on the
 * current page, and each closing list tag starts a new page. applyPreferences chooses mSortMode,
 * and storePreferences writes whichever mode was last chosen, or the default if applyPreferences
 * never ran.
 */
package com.velnenor.home.apptray;

import android.content.Context;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.home.customization.StringUtil;
import com.velnenor.home.customization.UpgradeCustomizationBase;
import com.velnenor.home.customization.UpgradeCustomizationView;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.storage.Storage;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The appTray put in an xml file with information about the items in the appTray
 * as well has information about the sorting order
 */

public class AppTrayUpgradeCustomization extends UpgradeCustomizationView {

    /**
     * Starts at the default sort order, so storePreferences always has a mode to write.
     */
    AppTrayPreferenceManager.SortMode mSortMode = AppTrayPreferenceManager.getDefaultSortOrder();

    public AppTrayUpgradeCustomization(Context context, Storage storage) {
        super(context, storage);
    }

    @Override
    public String getUpgradeFile(Context context) {
        return "apptray.xml.gz";
    }

    @Override
    public void preCustomization() {
    }

    @Override
    public void postCustomization() {
    }

    @Override
    public int getCustomizationIdentifier() {
        return mContext.getResources().getInteger(R.integer.apptray_customization_id);
    }

    @Override
    public String getName() {
        return "Apptray upgrade customization";
    }

    @Override
    public void finalizeCustomization() {
    }

    @Override
    protected boolean isOptional() {
        return false;
    }

    @Override
    protected String getPageViewname() {
        return "apptray";
    }

    @Override
    protected boolean applyPreferences(Context context) {
        // A missing key reads as 0, which maps to OWN_ORDER below.
        int sortMode = context.getSharedPreferences("home_apptray",
                Context.MODE_PRIVATE).getInt(
                "preference_apptray_sort_order",
                0);

        // Codes 1, 2 and 3 select a named mode, and 0 selects OWN_ORDER. Any other value also
        // falls back to OWN_ORDER, so a stored 7 behaves like 0.
        switch (sortMode) {
            case 1:
                mSortMode = AppTrayPreferenceManager.SortMode.ALPHABETICAL;
                break;

            case 2:
                mSortMode = AppTrayPreferenceManager.SortMode.MOST_USED;
                break;

            case 3:
                mSortMode = AppTrayPreferenceManager.SortMode.RECENTLY_INSTALLED;
                break;

            case 0:
                mSortMode = AppTrayPreferenceManager.SortMode.OWN_ORDER;
                break;

            default:
                mSortMode = AppTrayPreferenceManager.SortMode.OWN_ORDER;
                break;
        }
        return true;
    }

    @Override
    protected boolean parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser is advanced once before the loop, so the event it was positioned on when
        // passed in is not examined.
        int eventType = parser.next();
        boolean isOk = true;
        String customization = getName();
        Item item;
        // These counters give each parsed item its location: the page is the number of lists
        // already closed, and the position is the index within the current list.
        int currentPage = 0;
        int currentPos = 0;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                item = null;
                String name = parser.getName();
                // Unexpected versions and a missing page size are only logged and do not stop or
                // fail the parse.
                if ("apptray".equals(name)) {
                    int version = StringUtil.parseInt(
                            parser.getAttributeValue(null, "version"),
                            -1);
                    if (version != 1) {
                        Log.w(customization, "Unknown desktop version!");
                    }
                } else if ("com.sonyericsson.util.PagedList".equals(name)) {
                    int version = StringUtil.parseInt(
                            parser.getAttributeValue(null, "version"),
                            -1);
                    int pageSize = StringUtil.parseInt(
                            parser.getAttributeValue(null, "pagesize"),
                            -1);

                    if (version != 2) {
                        Log.w(customization, "Unknown array list version!");
                    }

                    if (pageSize == -1) {
                        Log.w(customization, "Couldn't get page size!");
                    }
                } else if ("java.util.LinkedList".equals(name)) {
                    int version = StringUtil.parseInt(
                            parser.getAttributeValue(null, "version"),
                            -1);
                    if (version != 1) {
                        Log.w(customization, "Unknown linked list version!");
                    }
                } else if ("java.util.ArrayList".equals(name)) {
                    int version = StringUtil.parseInt(
                            parser.getAttributeValue(null, "version"),
                            -1);
                    if (version != 2) {
                        Log.w(customization, "Unknown array list version!");
                    }
                } else if ("com.sonyericsson.home.data.ActivityInfo"
                        .equals(name)
                        || "com.sonyericsson.home.data.InfoGroup".equals(name)) {
                    // If parseInfo returns nothing or no item, the whole upgrade is reported as
                    // failed. The loop still continues, so later entries are still added.
                    UpgradeCustomizationBase.ParseResult pResult = parseInfo(parser);
                    item = pResult != null ? pResult.item : null;
                    if (item != null) {
                        item.setPageViewName(getPageViewname());
                        // The post-increment hands out positions in document order; three entries
                        // in the first list land at page 0, positions 0, 1 and 2.
                        item.setLocation(new ItemLocation(currentPage, currentPos++));
                        addItem(item);
                    } else {
                        isOk = false;
                        Log.e(customization, "Error: Couldn't upgrade " + customization);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Only closing ArrayList or LinkedList tags end a page; a closing PagedList tag
                // does not. After two lists have closed, the next item goes to page 2, position 0.
                if ("java.util.ArrayList"
                        .equals(parser.getName())
                        || "java.util.LinkedList"
                        .equals(parser.getName())) {
                    currentPos = 0;
                    currentPage++;
                }
            }
            eventType = parser.next();
        }

        // The result is false if any single entry failed, even though the other items were already
        // added.
        return isOk;
    }

    @Override
    protected boolean storePreferences() {
        AppTrayPreferenceManager.storeSortOrderSync(mContext, mSortMode);
        return true;
    }

    @Override
    protected void clearPreferences() {
        AppTrayPreferenceManager.clearPreferences(mContext);
    }
}
