/*
 * Upgrades the desktop from a legacy XML layout. parse walks the whole document, pairs each
 * desktop rect with the info item that follows it, and hands the placed items to addItem under the
 * page view name "desktop". Page settings move separately: applyPreferences reads the page count
 * and home page from the old "desktop_preferences" store into two fields, and storePreferences
 * writes those fields through a DesktopPreferenceManager. The fields start at 5 pages and home
 * page 0, so storePreferences writes those values unless applyPreferences has run first. Version
 * mismatches in the XML are only logged and never stop parsing.
 */
package com.velnenor.home.desktop;

import android.content.Context;
import android.content.SharedPreferences;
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
 * Customization for the default desktop in Home.
 */
public class DesktopUpgradeCustomization extends UpgradeCustomizationView {

    /**
     * Created and read once in the constructor; storePreferences writes page settings through it,
     * and applyPreferences takes its defaults from it for missing keys.
     */
    private DesktopPreferenceManager mPreferenceManager;

    private int mNbrOfPages;
    private int mHomePage;

    /**
     * Creates a new instance.
     *
     * @param context The context to use.
     * @param baseStorage The storage to store the data in.
     */
    public DesktopUpgradeCustomization(Context context, Storage baseStorage) {
        super(context, baseStorage);
        mPreferenceManager = new DesktopPreferenceManager(mContext);
        mPreferenceManager.read();
        // Fallback values that storePreferences writes if applyPreferences has not replaced them.
        mNbrOfPages = 5;
        mHomePage = 0;
    }

    @Override
    protected boolean isOptional() {
        return false;
    }

    @Override
    protected void clearPreferences() {
        DesktopPreferenceManager.clearAll(mContext);
    }

    @Override
    protected boolean storePreferences() {
        mPreferenceManager.setNumberOfPages(mNbrOfPages);
        mPreferenceManager.setHomePageId(mHomePage);
        // The left page is always set to page id 0, whatever the legacy data held.
        mPreferenceManager.setLeftPageId(0);
        mPreferenceManager.store();
        return true;
    }

    @Override
    protected boolean applyPreferences(Context context) {
        // Reads the legacy store, not the manager; a missing key yields the manager's default, so
        // a store with no "desktop_number_of_panes" entry gives getDefaultNbrOfPages().
        SharedPreferences prefs = context.getSharedPreferences(
                "desktop_preferences", Context.MODE_PRIVATE);

        mNbrOfPages = prefs.getInt(
                "desktop_number_of_panes",
                mPreferenceManager.getDefaultNbrOfPages());
        mHomePage = prefs.getInt(
                "desktop_home_pane",
                mPreferenceManager.getDefaultHomePage());
        return true;
    }

    @Override
    protected boolean parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        boolean result = true;
        int event = parser.next();
        String name = getName();
        // Holds the location from the most recent desktop rect; it stays set until the enclosing
        // desktop item closes, so it is applied to the next info tag inside that item.
        ItemLocation location = null;
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if ("desktop".equals(tagName)) {
                    // Base desktop tag
                    int tmpVersion = StringUtil.parseInt(parser.getAttributeValue(null, "version"),
                            -1);
                    if (tmpVersion != 1) {
                        Log.w(name, "Unknown desktop version!");
                    }
                } else if ("java.util.ArrayList".equals(tagName)) {
                    int tmpVersion = StringUtil.parseInt(parser.getAttributeValue(null, "version"),
                            -1);
                    if (tmpVersion != 2) {
                        Log.w(name, "Unknown array list version!");
                    }
                } else if ("com.sonyericsson.storage.externalfactories.ValueObject".equals(tagName)) {
                    int tmpVersion = StringUtil.parseInt(parser.getAttributeValue(null, "version"),
                            -1);
                    if (tmpVersion != 1) {
                        Log.w(name, "Unknown value object version!");
                    }
                } else if ("com.sonyericsson.home.layer.desktop.DesktopItem".equals(tagName)) {
                    int tmpVersion = StringUtil.parseInt(parser.getAttributeValue(null, "version"),
                            -1);
                    if (tmpVersion != 1) {
                        Log.w(name, "Unknown desktop item version!");
                    }
                } else if ("com.sonyericsson.home.layer.desktop.DesktopRect".equals(tagName)) {
                    int tmpVersion = StringUtil.parseInt(parser.getAttributeValue(null, "version"),
                            -1);
                    if (tmpVersion != 1) {
                        Log.w(name, "Unknown desktop item version!");
                    }
                    // parseDesktopRect leaves the parser on the rect's end tag, so the next call
                    // to next() continues after the rect.
                    location = parseDesktopRect(parser);
                } else if (isInfoTag(tagName)) {
                    UpgradeCustomizationBase.ParseResult data = parseInfo(parser);
                    Item item = data.item;
                    // An info tag with no valid rect before it in its desktop item, or whose parse
                    // gave no item, marks the whole upgrade as failed; the loop still goes on, so
                    // later items are still added.
                    if (item != null && location != null) {
                        item.setPageViewName(getPageViewname());
                        item.setLocation(location);
                        addItem(item);
                    } else {
                        result = false;
                        Log.e(name, "Error: Couldn't upgrade " + name);
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("com.sonyericsson.home.layer.desktop.DesktopItem".equals(parser.getName())) {
                    // Clearing here keeps one item's rect from being reused for an info tag in a
                    // later item.
                    location = null;
                }
            }
            event = parser.next();
        }
        return result;
    }

    @Override
    protected String getPageViewname() {
        return "desktop";
    }

    @Override
    public String getUpgradeFile(Context context) {
        return "desktop.xml.gz";
    }

    @Override
    public int getCustomizationIdentifier() {
        // The identifier comes from an integer resource rather than a constant.
        return mContext.getResources().getInteger(R.integer.desktop_customization_id);
    }

    @Override
    public String getName() {
        return "Desktop upgrade customization";
    }

    @Override
    public void preCustomization() {
    }

    @Override
    public void postCustomization() {
    }

    /**
     * Reads one rect element into an ItemLocation. It requires the parser to be on a START_TAG and
     * returns null for any other tag name, or when any coordinate parses to Integer.MAX_VALUE.
     * Attributes that are absent keep -1, so a rect with only pane="2" gives panel 2 and cells and
     * spans of -1.
     */
    private ItemLocation parseDesktopRect(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        ItemLocation location = null;
        int eventType = parser.getEventType();
        if (eventType != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        String tagName = parser.getName();
        if ("com.sonyericsson.home.layer.desktop.DesktopRect".equals(tagName)) {
            int size = parser.getAttributeCount();
            int version = 1;
            int panel = -1;
            // No attribute sets the position, so every location is built with -1 here.
            int position = -1;
            int cellX = -1;
            int cellY = -1;
            int spanX = -1;
            int spanY = -1;

            for (int index = 0; index < size; ++index) {
                String attribute = parser.getAttributeName(index);
                String value = parser.getAttributeValue(index);
                if ("version".equals(attribute)) {
                    version = StringUtil.parseInt(value, -1);
                } else if ("pane".equals(attribute)) {
                    panel = StringUtil.parseInt(value, Integer.MAX_VALUE);
                } else if ("cellx".equals(attribute)) {
                    cellX = StringUtil.parseInt(value, Integer.MAX_VALUE);
                } else if ("celly".equals(attribute)) {
                    cellY = StringUtil.parseInt(value, Integer.MAX_VALUE);
                } else if ("spanx".equals(attribute)) {
                    spanX = StringUtil.parseInt(value, Integer.MAX_VALUE);
                } else if ("spany".equals(attribute)) {
                    spanY = StringUtil.parseInt(value, Integer.MAX_VALUE);
                }
            }
            // A rect with no version attribute keeps 1 and logs nothing; only a present version
            // other than 1 is logged.
            if (version != 1) {
                Log.w(getName(), "Wrong desktop rect version ");
            }
            if (panel != Integer.MAX_VALUE && cellX != Integer.MAX_VALUE
                    && cellY != Integer.MAX_VALUE && spanX != Integer.MAX_VALUE
                    && spanY != Integer.MAX_VALUE) {
                location = new ItemLocation(panel, position, cellX, cellY, spanX, spanY);
            }
            // The rect must be an empty element: any child element or text before its end tag
            // throws IllegalStateException.
            if (parser.next() != XmlPullParser.END_TAG) {
                throw new IllegalStateException();
            }
        }
        return location;
    }

    @Override
    public void finalizeCustomization() {
    }
}
