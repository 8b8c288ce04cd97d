/*
 * Rebuilds stage items from an older stage upgrade file named stage.xml.gz. parse walks the XML
 * once and checks version attributes on container tags. It turns group, activity and shortcut tags
 * into items through handleItem, and uses closing value-object tags to count slot positions. Each
 * item gets the "stage" page view name and the counted position before the base addItem takes it.
 * Stage is declared not optional, and the preference and lifecycle hooks do nothing.
 */
package com.velnenor.home.stage;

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

public class StageUpgradeCustomization extends UpgradeCustomizationView {

    /**
     * Creates a stage upgrade customization view.
     *
     * @param context The context.
     * @param storage The storage for data storage.
     */
    public StageUpgradeCustomization(final Context context, final Storage storage) {
        super(context, storage);
    }

    @Override
    protected boolean parse(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // Version-bearing container tags are only checked and warned about, item tags become stage
        // items, and closing value-object tags advance the slot counter.
        int event = parser.next();
        String unknownVersion = "Unknown %s version!";
        boolean status = true;
        int currentPosition = 0;

        String name = getName();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if ("stage".equals(tag)) {
                        String version = parser.getAttributeValue(null, "version");
                        // A missing or non-numeric version parses as -1 and so also triggers the
                        // warning; parsing continues either way.
                        if (StringUtil.parseInt(version, -1) != 1) {
                            Log.w(name, String.format(unknownVersion, "stage"));
                        }
                    } else if ("java.util.ArrayList".equals(tag)) {
                        String version = parser.getAttributeValue(null, "version");
                        if (StringUtil.parseInt(version, -1) != 2) {
                            Log.w(name, String.format(unknownVersion, "array list"));
                        }
                    } else if ("com.sonyericsson.storage.externalfactories.ValueObject".equals(tag)) {
                        String version = parser.getAttributeValue(null, "version");
                        if (StringUtil.parseInt(version, -1) != 1) {
                            Log.w(name, String.format(unknownVersion, "value object"));
                        }
                    } else if ("com.sonyericsson.home.data.InfoGroup".equals(tag)) {
                        // Group, activity and shortcut tags all go through handleItem with the
                        // current slot counter.
                        handleItem(parser, currentPosition);
                    } else if ("com.sonyericsson.home.data.ActivityInfo".equals(tag)) {
                        handleItem(parser, currentPosition);
                    } else if ("com.sonyericsson.home.data.ShortcutInfo".equals(tag)) {
                        handleItem(parser, currentPosition);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = parser.getName();
                    // Each closing value-object tag moves to the next slot, so an item in the
                    // first value object gets position 0 and one in the second gets 1; a value
                    // object without an item leaves its position empty.
                    if ("com.sonyericsson.storage.externalfactories.ValueObject".equals(endTag)) {
                        currentPosition++;
                    }
                    break;
                default:
                    break;
            }
            event = parser.next();
        }
        return status;
    }

    /**
     * Parses one item with the base parseInfo, sets its page view name and position, and adds it.
     * A null item is logged as an error and reported as false.
     */
    private boolean handleItem(final XmlPullParser parser, final int currentPosition)
            throws XmlPullParserException, IOException {
        boolean status = false;
        UpgradeCustomizationBase.ParseResult result = parseInfo(parser);
        Item item = result.item;
        if (item != null) {
            item.setPageViewName(getPageViewname());
            item.setLocation(new ItemLocation(0, currentPosition));
            status = addItem(item);
        } else {
            String name = getName();
            Log.e(name, "Error: Couldn't upgrade " + name);
        }
        return status;
    }

    @Override
    protected void clearPreferences() {
        // No set up required.
    }

    @Override
    protected boolean storePreferences() {
        // No set up required.
        return true;
    }

    @Override
    protected boolean isOptional() {
        // Stage is not optional.
        return false;
    }

    @Override
    public void preCustomization() {
        // No set up required.
    }

    @Override
    public void postCustomization() {
        // No set up required.
    }

    @Override
    public int getCustomizationIdentifier() {
        // Reads the same stage_customization_id resource that StageProductCustomization uses.
        return mContext.getResources().getInteger(R.integer.stage_customization_id);
    }

    @Override
    public String getName() {
        return "Stage upgrade customization";
    }

    @Override
    public void finalizeCustomization() {
        // No set up required.
    }

    @Override
    public String getUpgradeFile(final Context context) {
        // Fixed file name; the context argument is not used.
        return "stage.xml.gz";
    }

    @Override
    protected String getPageViewname() {
        return "stage";
    }
}
