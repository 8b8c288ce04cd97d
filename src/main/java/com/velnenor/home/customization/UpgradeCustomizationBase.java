package com.velnenor.home.customization;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.data.WidgetItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the customizations that take over the data of the older version. That version kept
 * each part in a gzip XML file "&lt;name&gt;.xml.gz" among the app's private files, written by
 * {@link com.sonyericsson.storage.Storage}: each tag is the class name of a stored object and the
 * object's values are the tag's attributes. {@link #applyCustomization()} opens the file named by
 * {@link #getUpgradeFile(Context)} and hands a parser standing at the start of the document to
 * {@link #parse(XmlPullParser)}.
 *
 * <p>The stored items ("info" tags) that {@link #parseInfo(XmlPullParser)} reads:
 * <ul>
 * <li>com.sonyericsson.home.data.ActivityInfo: packagename, name (the activity class).</li>
 * <li>com.sonyericsson.home.data.ShortcutInfo: label, intent (an intent URI), iconkey (the name
 * of the icon file in the private "img" directory, optional).</li>
 * <li>com.sonyericsson.home.data.InfoGroup (a folder): name, id (the key of its content in
 * infogroups.xml.gz).</li>
 * <li>com.sonyericsson.home.data.WidgetInfo: id (the app widget id), package_name, name.</li>
 * </ul>
 */
public abstract class UpgradeCustomizationBase implements Customization {

    /**
     * These must match the stored tag names exactly, since tags are compared with equals.
     */
    private static final String ACTIVITY_INFO = "com.sonyericsson.home.data.ActivityInfo";
    private static final String SHORTCUT_INFO = "com.sonyericsson.home.data.ShortcutInfo";
    private static final String INFO_GROUP = "com.sonyericsson.home.data.InfoGroup";
    private static final String WIDGET_INFO = "com.sonyericsson.home.data.WidgetInfo";

    protected Context mContext;

    /**
     * The result of {@link UpgradeCustomizationBase#parseInfo(XmlPullParser)}.
     */
    public static class ParseResult {
        /** The item read, or null if the tag held no item. */
        public Item item;
    }

    /**
     * @param context The context.
     */
    public UpgradeCustomizationBase(Context context) {
        mContext = context;
    }

    /**
     * @param context The context.
     * @return The name of the older version's file, for example "desktop.xml.gz".
     */
    public abstract String getUpgradeFile(Context context);

    /**
     * Reads the older version's file.
     *
     * @param parser A parser at the start of the document.
     * @return true if everything was read.
     */
    protected abstract boolean parse(XmlPullParser parser)
            throws XmlPullParserException, IOException;

    /**
     * @return true if the older version may lack the file.
     */
    protected abstract boolean isOptional();

    /**
     * Upgradable when the older version's file is there, or is optional.
     */
    @Override
    public boolean isUpgradable() {
        // When the file is optional, its existence is not checked at all.
        return isOptional() || mContext.getFileStreamPath(getUpgradeFile(mContext)).exists();
    }

    @Override
    public boolean applyCustomization() {
        InputStream stream = null;
        try {
            // GZIPInputStream reads the gzip header as it is built. An empty or non-gzip file
            // throws an IOException here and the method returns false.
            stream = new GZIPInputStream(new BufferedInputStream(
                    mContext.openFileInput(getUpgradeFile(mContext))));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            return parse(parser);
        } catch (FileNotFoundException e) {
            // A missing file counts as success only when the file is optional.
            return isOptional();
        } catch (IOException | XmlPullParserException e) {
            Log.w(getName(), "Couldn't read " + getUpgradeFile(mContext), e);
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.w(getName(), "Couldn't close " + getUpgradeFile(mContext));
                }
            }
        }
    }

    /**
     * @param tag A tag name.
     * @return true if the tag is a stored item that {@link #parseInfo(XmlPullParser)} reads.
     */
    protected boolean isInfoTag(String tag) {
        return ACTIVITY_INFO.equals(tag) || SHORTCUT_INFO.equals(tag) || INFO_GROUP.equals(tag)
                || WIDGET_INFO.equals(tag);
    }

    /**
     * Reads the stored item at the parser's start tag and moves the parser to its end tag.
     *
     * @param parser A parser at the start tag of an info.
     * @return The result, whose item is null if the tag held no complete item.
     */
    protected ParseResult parseInfo(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        ParseResult result = new ParseResult();
        String tag = parser.getName();
        // Tags of any other name leave the item null but are still skipped below.
        if (ACTIVITY_INFO.equals(tag)) {
            String packageName = parser.getAttributeValue(null, "packagename");
            String name = parser.getAttributeValue(null, "name");
            if (packageName != null && name != null) {
                result.item = new ActivityItem(packageName, name);
            }
        } else if (SHORTCUT_INFO.equals(tag)) {
            String intent = parser.getAttributeValue(null, "intent");
            String iconKey = parser.getAttributeValue(null, "iconkey");
            try {
                if (intent != null) {
                    // Flags 0 read the string in intent URI form. On a syntax error the item stays
                    // null, but the parser still moves past the tag.
                    Intent shortcutIntent = Intent.parseUri(intent, 0);
                    ShortcutItem shortcut = new ShortcutItem(null,
                            parser.getAttributeValue(null, "label"), shortcutIntent);
                    if (iconKey != null) {
                        File icon = new File(mContext.getDir("img", Context.MODE_PRIVATE), iconKey);
                        // BitmapFactory.decodeFile returns null for a missing or undecodable file,
                        // so the shortcut may get a null icon.
                        shortcut.setShortcutData(BitmapFactory.decodeFile(icon.getPath()), null,
                                null);
                    }
                    result.item = shortcut;
                }
            } catch (URISyntaxException e) {
                Log.w(getName(), "Bad shortcut intent " + intent);
            }
        } else if (INFO_GROUP.equals(tag)) {
            String id = parser.getAttributeValue(null, "id");
            if (id != null) {
                result.item = new FolderItem(parser.getAttributeValue(null, "name"), id);
            }
        } else if (WIDGET_INFO.equals(tag)) {
            // A missing or non-numeric id becomes -1, and then no widget item is made.
            int widgetId = StringUtil.parseInt(parser.getAttributeValue(null, "id"), -1);
            String packageName = parser.getAttributeValue(null, "package_name");
            String name = parser.getAttributeValue(null, "name");
            if (widgetId != -1 && packageName != null && name != null) {
                result.item = new WidgetItem(widgetId, name, packageName);
            }
        }
        // Skip whatever the tag holds.
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            // Nested tags are passed over.
        }
        return result;
    }
}
