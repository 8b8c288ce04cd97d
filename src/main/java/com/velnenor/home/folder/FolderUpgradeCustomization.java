/*
 * Reads a legacy XML file of folder contents and moves those contents into storage. parse walks
 * the XML, and each key tag opens a folder entry in mFolderItems, an empty list that the following
 * activity or shortcut entries fill in file order. postCustomization then inserts each list under
 * the unique id of the stored folder with that key, so it only has data once parse has run.
 * clearData wipes all stored folder data, and storeData, preCustomization and
 * finalizeCustomization do nothing.
 */
package com.velnenor.home.folder;

import android.content.Context;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.home.customization.StringUtil;
import com.velnenor.home.customization.UpgradeCustomizationBase;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.storage.Storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Upgrade customization that reads folder contents from the legacy infogroups file
 * and inserts them into storage.
 */
public class FolderUpgradeCustomization extends UpgradeCustomizationBase {

    /**
     * Folder key, taken from a string or UUID attribute, mapped to its items in file order; a
     * repeated key replaces the earlier list with a new empty one.
     */
    private HashMap<String, List<Item>> mFolderItems;

    private Storage mStorage;

    /**
     * The constructor.
     *
     * @param context The context.
     * @param storage The storage
     */
    public FolderUpgradeCustomization(Context context, Storage storage) {
        super(context);
        mFolderItems = new HashMap<String, List<Item>>();
        mStorage = storage;
    }
    @Override
    public int getCustomizationIdentifier() {
        return mContext.getResources().getInteger(R.integer.folder_customization_id);
    }

    @Override
    public String getName() {
       return "Folder upgrade customization";
    }

    @Override
    public void preCustomization() {
        //Do nothing
    }

    @Override
    protected boolean isOptional() {
        return true;
    }

    @Override
    protected boolean parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The first event must be a start tag; anything else, such as an empty document, throws
        // IllegalStateException instead of returning false.
        int event = parser.next();
        if (event != XmlPullParser.START_TAG) {
            throw new IllegalStateException(parser.getText());
        }
        String id = getName();
        String hashKey = null;
        // Slot of the next item inside the current folder, reset when an entry ends.
        int index = 0;
        for (event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("infogroups".equals(tag)) {
                    // Version checks only log a warning and never stop parsing; a missing or
                    // unparsable version falls back to -1.
                    int value = StringUtil.parseInt(parser.getAttributeValue(null, "version"), -1);
                    if (value != 1 && value != 2) {
                        Log.w(id, "Unknown infogroup version!");
                    }
                } else if ("java.util.HashMap".equals(tag)) {
                    int value = StringUtil.parseInt(parser.getAttributeValue(null, "version"), -1);
                    if (value != 1) {
                        Log.w(id, "Unknown hashmap version!");
                    }
                } else if ("com.sonyericsson.storage.externalfactories.EntryObject".equals(tag)) {
                    int value = StringUtil.parseInt(parser.getAttributeValue(null, "version"), -1);
                    if (value != 1) {
                        Log.w(id, "Unknown entry object version!");
                    }
                } else if ("com.sonyericsson.storage.externalfactories.KeyObject".equals(tag)) {
                    int value = StringUtil.parseInt(parser.getAttributeValue(null, "version"), -1);
                    if (value != 1) {
                        Log.w(id, "Unknown key object version!");
                    }
                } else if ("java.lang.String".equals(tag)) {
                    // A key tag makes its key current and gives it a fresh empty list, so items
                    // parsed next belong to that folder.
                    hashKey = parser.getAttributeValue(null, "string");
                    mFolderItems.put(hashKey, new ArrayList<Item>());
                } else if ("java.util.UUID".equals(tag)) {
                    hashKey = parser.getAttributeValue(null, "uuid");
                    mFolderItems.put(hashKey, new ArrayList<Item>());
                } else if ("com.sonyericsson.storage.externalfactories.ValueObject".equals(tag)) {
                    int value = StringUtil.parseInt(parser.getAttributeValue(null, "version"), -1);
                    if (value != 1) {
                        Log.w(id, "Unknown value object version!");
                    }
                } else if ("java.util.LinkedList".equals(tag)) {
                    int value = StringUtil.parseInt(parser.getAttributeValue(null, "version"), -1);
                    if (value != 1) {
                        Log.w(id, "Unknown linked list version!");
                    }
                } else if ("java.util.ArrayList".equals(tag)) {
                    int value = StringUtil.parseInt(parser.getAttributeValue(null, "version"), -1);
                    if (value != 2) {
                        Log.w(id, "Unknown array list version!");
                    }
                } else if ("com.sonyericsson.home.data.ActivityInfo".equals(tag)
                        || "com.sonyericsson.home.data.ShortcutInfo".equals(tag)) {
                    // Items are kept only while a key is current and mapped; ones before any key
                    // or after an entry ends are dropped. For example, three items under key "a"
                    // get locations (0,0), (0,1) and (0,2) on the "folder" page.
                    ParseResult parseResult = parseInfo(parser);
                    Item item = parseResult.item;
                    if (item != null && hashKey != null
                            && mFolderItems.containsKey(hashKey)) {
                        List<Item> list = mFolderItems.get(hashKey);
                        item.setPageViewName("folder");
                        item.setLocation(new ItemLocation(0, index++));
                        list.add(item);
                    }
                } else {
                    Log.w(id, "Unknown start tag " + tag + " for " + getName());
                }
            } else if (event == XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if ("com.sonyericsson.storage.externalfactories.EntryObject".equals(tag)) {
                    // Ending an entry clears the key and index, so the next folder starts at slot
                    // 0 and stray items cannot join the previous folder.
                    index = 0;
                    hashKey = null;
                }
            }
        }

        // Returns true on reaching the end of the document; malformed input surfaces only as an
        // exception.
        return true;
    }

    @Override
    public void clearData() {
        mStorage.clearFolderData();
    }

    @Override
    public void storeData() {
        //Do nothing
    }

    @Override
    public void postCustomization() {
        // Keys with no stored folder are logged and skipped; a found folder gets its list inserted
        // under its unique id, even if that list is empty.
        for (String key : mFolderItems.keySet()) {
            List<Item> items = mFolderItems.get(key);
            FolderItem folderItem = mStorage.getFolderItem(key);
            if (folderItem != null) {
                mStorage.insertFolderItems(folderItem.getUniqueId(), items);
            } else {
                String tag = getName();
                Log.w(tag, "Couldn't upgrade folder:" + key);
            }
        }
    }

    @Override
    public void finalizeCustomization() {
        // Do nothing
    }

    @Override
    public String getUpgradeFile(Context context) {
        return "infogroups.xml.gz";
    }
}
