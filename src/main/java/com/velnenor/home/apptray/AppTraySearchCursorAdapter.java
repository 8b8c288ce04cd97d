/*
 * Binds app tray search suggestions, where each cursor row built by
 * AppTraySearchAdapterHelper.getCursor carries an item unique id that the helper's static map
 * turns into a label, icon and item. notifyQueryChanged swaps in a fresh cursor for each query, or
 * a null cursor when the query is empty or nothing matches. bindView wires the row's info area and
 * locate button to the listener, passing the bound item.
 */
package com.velnenor.home.apptray;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.quadania.launcher.R;
import com.velnenor.home.data.Item;

public class AppTraySearchCursorAdapter extends ResourceCursorAdapter {

    private SearchSuggestionEventListener mSuggestionEventListener;

    public AppTraySearchCursorAdapter(Context context, Cursor cursor) {
        // The boolean is the adapter's auto-requery flag.
        super(context, R.layout.apptraydrawer_search_suggestion_item, cursor, true);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Label, icon and item are each looked up separately by the row's unique id; when the id
        // is not in the helper map (for example after clearModel) the lookup gives null and the
        // reused view keeps what it already showed.
        String label = AppTraySearchAdapterHelper.getLabelFromCursor(cursor);
        if (label != null) {
            TextView tv = (TextView) view.findViewById(R.id.search_suggestion_app_name);
            if (tv != null) {
                tv.setText(label);
            }
        }

        Bitmap icon = AppTraySearchAdapterHelper.getIconFromCursor(cursor);
        if (icon != null) {
            ImageView iv = (ImageView) view.findViewById(R.id.search_suggestion_app_icon);
            if (iv != null) {
                iv.setImageBitmap(icon);
            }
        }

        // Captured as final for the click listeners below; each bind replaces both listeners, so a
        // recycled view always acts on its current row's item.
        final Item item = AppTraySearchAdapterHelper.getItemFromCursor(cursor);
        View layout = view.findViewById(R.id.search_suggestion_app_info);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while no listener is set or the row's item could not be
                // resolved.
                if (item != null && mSuggestionEventListener != null) {
                    mSuggestionEventListener.onSuggestionClick(item);
                }
            }
        });
        final View locateButton = view.findViewById(R.id.app_search_locate_button);
        locateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item != null && mSuggestionEventListener != null) {
                    mSuggestionEventListener.onLocateClick(item);
                }
            }
        });
    }

    /**
     * Will be called from the UI when a change of the search query has occured.
     * The callee must also ensure to change the cursor using
     * {@link ResourceCursorAdapter#changeCursor(android.database.Cursor)}.
     * @param query The query that has changed
     */
    public void notifyQueryChanged(String query) {
        Cursor newCursor = null;
        if (TextUtils.isEmpty(query)) {
            // Empty string, use null cursor
            changeCursor(newCursor);
        } else {
            newCursor = AppTraySearchAdapterHelper.getCursor(query);
            // getCursor always returns a MatrixCursor, never null, so getCount is safe; a query
            // such as one matching no label gives count 0 and the null cursor.
            if (newCursor.getCount() <= 0) {
                // If no matches are found, use null cursor to close search result
                newCursor = null;
            }
            changeCursor(newCursor);
        }

    }

    /**
     * Click handlers read this field at click time, so a listener set later also applies to rows
     * already bound.
     */
    public void setSearchSuggestionEventListener(SearchSuggestionEventListener eventListener) {
        mSuggestionEventListener = eventListener;
    }

    public interface SearchSuggestionEventListener {

        public void onSuggestionClick(Item item);

        public void onLocateClick(Item item);

    }

}
