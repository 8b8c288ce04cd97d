package com.velnenor.home.cui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.velnenor.flix.util.Utils;
import com.velnenor.flix.util.Worker;
import com.velnenor.grid.Grid;
import com.velnenor.home.bitmap.IconUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the customization UI data models. A subclass fills {@link #mGridItems} in
 * {@link #load()}, using {@link #mWorker} for the slow part, and calls {@link #setLoaded()}; the
 * bitmaps its {@link AsyncBitmapLoader} loads later arrive in
 * {@link #onBitmapLoaded(CuiGridItem, BitmapLoaderItem)}.
 */
public abstract class CuiGridModel implements AsyncBitmapLoader.BitmapLoadListener<CuiGridItem> {

    /**
     * Listener of the model, told when it is loaded and when items change.
     */
    public interface CuiGridModelListener {

        void onModelLoaded();

        void onModelItemChanged(int index);

        void onModelItemsChanged(List<CuiGridItem> cuiGridItems);
    }

    protected final Context mContext;

    protected final Grid mGrid;

    /**
     * Each model owns its worker, and onDestroy closes it.
     */
    protected final Worker mWorker = new Worker();

    /**
     * Only changed on the main thread, from the onFinish of a worker task.
     */
    protected final List<CuiGridItem> mGridItems = new ArrayList<CuiGridItem>();

    private final List<CuiGridModelListener> mListeners = new ArrayList<CuiGridModelListener>();

    private boolean mLoaded;

    /**
     * @param context The context.
     * @param grid The grid of the model, from {@link CuiGridHandler#getGrid}.
     */
    public CuiGridModel(Context context, Grid grid) {
        mContext = context;
        mGrid = grid;
    }

    /**
     * Starts loading the items.
     */
    public abstract void load();

    /**
     * Stops the worker and forgets the listeners.
     */
    public void onDestroy() {
        // The worker is closed first and the listeners are then cleared, so a result arriving
        // later tells no one.
        mWorker.close();
        mListeners.clear();
    }

    public void addModelListener(CuiGridModelListener listener) {
        mListeners.add(listener);
    }

    /**
     * Marks the model loaded and tells the listeners.
     */
    protected void setLoaded() {
        // mLoaded is set before the listeners run, so a listener calling isLoaded sees true.
        mLoaded = true;
        for (CuiGridModelListener listener : mListeners) {
            listener.onModelLoaded();
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Tells the listeners that the given items changed.
     *
     * @param items The changed items.
     */
    protected void notifyOnItemsChanged(List<CuiGridItem> items) {
        for (CuiGridModelListener listener : mListeners) {
            listener.onModelItemsChanged(items);
        }
    }

    /**
     * Puts the loaded icon and label bitmaps into the item's resource and tells the listeners.
     */
    @Override
    public void onBitmapLoaded(CuiGridItem item, BitmapLoaderItem bitmaps) {
        // indexOf uses equals, which CuiGridItem and its shown subclasses leave as identity. An
        // item no longer or not yet in mGridItems gives -1 and is ignored.
        int index = mGridItems.indexOf(item);
        // A null bitmaps result, or a resource of another kind, leaves the cell unchanged and
        // tells no one.
        if (index >= 0 && bitmaps != null
                && item.getResource() instanceof CuiGridLabelAndIconResource) {
            CuiGridLabelAndIconResource resource =
                    (CuiGridLabelAndIconResource) item.getResource();
            resource.setIconBitmap(bitmaps.getIconBitmap());
            resource.setLabelBitmap(bitmaps.getLabelBitmap());
            for (CuiGridModelListener listener : mListeners) {
                listener.onModelItemChanged(index);
            }
        }
    }

    /**
     * Renders a label into a bitmap at most one cell wide.
     *
     * @param label The label text.
     * @param textSize The text size in pixels.
     * @param maxNumberOfRows The maximum number of lines.
     * @return The rendered label.
     */
    protected Bitmap createBitmapFromLabel(String label, float textSize, int maxNumberOfRows) {
        TextView textView =
                IconUtilities.createTextView(mContext, textSize, maxNumberOfRows);
        textView.setText(label);
        // The width is one cell of this model's grid and the height is left to Utils.PREFERRED.
        // ARGB_4444 takes 2 bytes per pixel, half of ARGB_8888. For example, a 120 by 40 label
        // takes 9,600 bytes.
        return Utils.createBitmapFromView(textView, mGrid.getCellWidth(), Utils.PREFERRED, 1,
                Bitmap.Config.ARGB_4444);
    }

    public int getNumberOfRows() {
        return mGrid.getNumRows();
    }

    public int getNumberOfColumns() {
        return mGrid.getNumCols();
    }

    public int getCellWidth() {
        return mGrid.getCellWidth();
    }

    public int getCellHeight() {
        return mGrid.getCellHeight();
    }

    public int getGridItemCount() {
        return mGridItems.size();
    }

    public CuiGridItem getGridItem(int index) {
        // index must be from 0 to getGridItemCount() - 1.
        return mGridItems.get(index);
    }

    public CuiGridItem.CuiGridItemType getGridItemType(int index) {
        return mGridItems.get(index).getGridItemType();
    }

    public CuiGridResource getResource(int index) {
        return mGridItems.get(index).getResource();
    }

    public List<CuiGridItem> getGridItems() {
        // This is the live list, not a copy: a change made through it changes the model.
        return mGridItems;
    }
}
