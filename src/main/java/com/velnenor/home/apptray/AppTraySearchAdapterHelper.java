package com.velnenor.home.apptray;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.provider.BaseColumns;

import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.presenter.resource.ActivityResource;
import com.velnenor.home.presenter.resource.FolderResource;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Helper class for {@link AppTraySearchCursorAdapter}.
 */
public final class AppTraySearchAdapterHelper {

    private static final String COLUMN_ITEM_UNIQUE_ID = "column_item_unique_id";

    private static final String[] PROJECTION = new String[] {
            BaseColumns._ID, COLUMN_ITEM_UNIQUE_ID
    };

    /**
     * Entries keyed by item unique id. The map is static, so every adapter shares one snapshot
     * until it is stored again or cleared.
     */
    private static final Map<Long, ModelEntry> sModelMap = new HashMap<Long, ModelEntry>();

    private AppTraySearchAdapterHelper() {
    }

    /**
     * Sets the model to search in. Should return the model items in the own-order preference mode.
     * @param model The model to search in
     * @param folderManager The folder manager in which the folder items can be received
     */
    public static void storeModelInOwnOrder(AppTrayModel model, FolderManager folderManager) {
        // Rebuilding from scratch drops entries for items that have since been removed from the
        // model.
        sModelMap.clear();
        List<ModelEntry> tempList = new ArrayList<ModelEntry>();
        List<Item> items = model.getItems();
        for (Item item : items) {
            if (item instanceof ActivityItem) {
                // The id is the position in the flattened list, so a folder's contents get the ids
                // that directly follow the folder's own id. It becomes the cursor's _ID column.
                tempList.add(new ModelEntry(tempList.size(), item, null));
            } else if (item instanceof FolderItem) {
                FolderItem folder = (FolderItem) item;
                tempList.add(new ModelEntry(tempList.size(), folder, null));
                // Only activity items inside a folder are added, and each one records its folder
                // so search results can point back to it. Other item types, and a null folder
                // content, are skipped.
                List<Item> folderContent = folderManager.getFolderItems(folder);
                if (folderContent != null) {
                    for (Item folderItem : folderContent) {
                        if (folderItem instanceof ActivityItem) {
                            tempList.add(new ModelEntry(tempList.size(), folderItem, folder));
                        }
                    }
                }
            }
        }
        // Ids were handed out before this filter, so entries without a resource leave gaps in the
        // id sequence; ids stay unique.
        for (ModelEntry entry : tempList) {
            if (model.hasResource(entry.mItem)) {
                // Only add the item if we have a resource item as well. Otherwise we would not be
                // able to search after the label and icon
                String label = null;
                Bitmap icon = null;
                ResourceItem resourceItem = model.getResource(entry.mItem);
                if (resourceItem instanceof ActivityResource) {
                    ActivityResource ar = (ActivityResource) resourceItem;
                    label = ar.getLabel();
                    icon = ar.getBitmap();
                }
                if (resourceItem instanceof FolderResource) {
                    FolderResource fr = (FolderResource) resourceItem;
                    label = fr.getLabel();
                    icon = fr.getBitmap();
                }
                // An entry is searchable only when both its label and its icon are present. This
                // also means every stored entry has a non-null mLabel, which getCursor depends on.
                if (label != null && icon != null) {
                    entry.mLabel = label;
                    entry.mIcon = icon;
                    // If two entries share a unique id, the later one replaces the earlier one.
                    sModelMap.put(Long.valueOf(entry.mItem.getUniqueId()), entry);
                }
            }
        }
    }

    /**
     * Clears the model to search in, i.e. the stored entries.
     */
    public static void clearModel() {
        sModelMap.clear();
    }

    /**
     * Gets the model item.
     * @param uniqueId The unique id of the item
     * @return The model item or null if not found.
     */
    public static Item getItem(long uniqueId) {
        Item item = null;
        ModelEntry entry = sModelMap.get(Long.valueOf(uniqueId));
        if (entry != null) {
            item = entry.mItem;
        }
        return item;
    }

    /**
     * Gets the folder in which the item is located.
     * @param item The item to get the containing folder for
     * @return The folder in which the item is located or null if the item is not in a folder.
     */
    public static FolderItem getFolderInWhichItemIsLocated(Item item) {
        FolderItem folder = null;
        // Only items stored by the last storeModelInOwnOrder are found; any other item gets null,
        // just like an item that is not in a folder.
        ModelEntry entry = sModelMap.get(Long.valueOf(item.getUniqueId()));
        if (entry != null) {
            folder = entry.mFolderInWhichItemIsLocated;
        }
        return folder;
    }

    /**
     * Gets the result cursor for the given query. This implementation searches after the label.
     * @param query The query to search with.
     * @return A cursor containing the model item ids to be displayed
     */
    public static Cursor getCursor(String query) {
        MatrixCursor cursor = new MatrixCursor(PROJECTION);
        // A null query returns an empty cursor with the projection's columns, not null.
        if (query != null) {
            int queryLength = query.length();
            List<ModelEntry> firstTokenMatches = new ArrayList<ModelEntry>();
            List<ModelEntry> secondTokenMatches = new ArrayList<ModelEntry>();
            Collection<ModelEntry> modelItems = sModelMap.values();
            Collator c = Collator.getInstance();
            // PRIMARY strength ignores case and accents when matching, so "e" matches a label
            // starting with "É".
            c.setStrength(Collator.PRIMARY);
            for (ModelEntry entry : modelItems) {
                // This implementation searches after the first letters of the label of the item.
                // Filters on first token and second token.
                String label = entry.mLabel;
                // Tokens are split on whitespace. Only the first two words of a label are
                // considered, so in "My Photo Album" the query "alb" does not match.
                StringTokenizer tokenizer = new StringTokenizer(label);
                if (tokenizer.hasMoreTokens()) {
                    String firstToken = tokenizer.nextToken();
                    // If a token is shorter than the query, the substring call would throw, so
                    // such tokens are skipped.
                    if (firstToken.length() >= queryLength) {
                        if (c.equals(firstToken.substring(0, queryLength), query)) {
                            firstTokenMatches.add(entry);
                        }
                    }
                }
                if (tokenizer.hasMoreTokens()) {
                    String secondToken = tokenizer.nextToken();
                    if (secondToken.length() >= queryLength) {
                        if (c.equals(secondToken.substring(0, queryLength), query)) {
                            // A label that matches on both words is listed once, in the first-word
                            // group.
                            if (!firstTokenMatches.contains(entry)) {
                                secondTokenMatches.add(entry);
                            }
                        }
                    }
                }
            }
            // The strength is raised before sorting so that labels that differ only in case or
            // accent get a fixed relative order.
            c.setStrength(Collator.TERTIARY);
            Comparator<ModelEntry> comparator = new Comparator<ModelEntry>() {

                @Override
                public int compare(ModelEntry lhs, ModelEntry rhs) {
                    return c.compare(lhs.mLabel, rhs.mLabel);
                }

            };
            // Each group is sorted by label. All first-word matches come before any second-word
            // match, whatever their labels are.
            Collections.sort(firstTokenMatches, comparator);
            Collections.sort(secondTokenMatches, comparator);

            for (ModelEntry entry : firstTokenMatches) {
                // The row holds the flat-list id as _ID, and the unique id as a string.
                // getModelEntryFromCursor parses that string back into a long.
                cursor.newRow().add(Integer.valueOf(entry.mId))
                .add(Long.toString(entry.mItem.getUniqueId()));
            }
            for (ModelEntry entry : secondTokenMatches) {
                cursor.newRow().add(Integer.valueOf(entry.mId))
                .add(Long.toString(entry.mItem.getUniqueId()));
            }
        }
        return cursor;
    }

    /**
     * Gets the item for the item in the cursors row. Use when binding view with the cursor.
     * Note that the cursor is expected to have a proper position
     * @param cursor The cursor with the row containing the item id to search with
     * @return The item for the corresponding item id
     */
    public static Item getItemFromCursor(Cursor cursor) {
        Item item = null;
        ModelEntry modelEntry = getModelEntryFromCursor(cursor);
        if (modelEntry != null) {
            item = modelEntry.mItem;
        }
        return item;
    }

    /**
     * Gets the icon for the item in the cursors row. Use when binding view with the cursor.
     * Note that the cursor is expected to have a proper position
     * @param cursor The cursor with the row containing the item id to search with
     * @return The icon for the corresponding item id
     */
    public static Bitmap getIconFromCursor(Cursor cursor) {
        Bitmap icon = null;
        ModelEntry modelEntry = getModelEntryFromCursor(cursor);
        if (modelEntry != null) {
            icon = modelEntry.mIcon;
        }
        return icon;
    }

    /**
     * Gets the label for the item in the cursors row. Use when binding view with the cursor.
     * Note that the cursor is expected to have a proper position
     * @param cursor The cursor with the row containing the item id to search with
     * @return The label for the corresponding item id
     */
    public static String getLabelFromCursor(Cursor cursor) {
        String label = null;
        ModelEntry modelEntry = getModelEntryFromCursor(cursor);
        if (modelEntry != null) {
            label = modelEntry.mLabel;
        }
        return label;
    }

    /**
     * The cursor must be positioned on a row from getCursor. An entry that is not in the map, for
     * example after clearModel, yields null.
     */
    private static ModelEntry getModelEntryFromCursor(Cursor cursor) {
        int itemUniqueIdColumn = cursor.getColumnIndex(COLUMN_ITEM_UNIQUE_ID);
        long itemUniqueId = Long.valueOf(cursor.getString(itemUniqueIdColumn));
        return sModelMap.get(itemUniqueId);
    }

    private static class ModelEntry {
        public int mId;

        public Item mItem;

        public String mLabel;

        public Bitmap mIcon;

        public FolderItem mFolderInWhichItemIsLocated;

        public ModelEntry(int id, Item item, FolderItem folderItem) {
            this(id, item, null, null, folderItem);
        }

        public ModelEntry(int id, Item item, String label, Bitmap icon,
                FolderItem folderInWhichItemIsLocated) {
            this.mId = id;
            this.mItem = item;
            this.mLabel = label;
            this.mIcon = icon;
            this.mFolderInWhichItemIsLocated = folderInWhichItemIsLocated;
        }

    }

}
