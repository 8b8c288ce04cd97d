/*
 * Activity that shows app search results in a list and lets the user jump back to the home screen
 * at a found item. onCreate builds the adapter and keeps the query from the launching intent;
 * onCreateOptionsMenu then expands the search item and fills the search view with that query, so
 * the menu step relies on onCreate having run first. startSearchQuery filters the adapter with new
 * text, and locateAppOrFolder, given a result view, starts the home activity with the item's
 * unique id.
 */
package com.sonyericsson.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.quadania.launcher.R;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;

import internal.ActivityHelper;
import internal.ActionExpandListener;
import internal.SearchAdapter;
import internal.SearchAdapterListener;
import internal.SearchQueryListener;

/**
 * Shows a full screen dialog with search result.
 */
public class SearchResultFullScreen extends Activity {

    private SearchAdapter mSearchAdapter;

    private String mQuery;

    private SearchView mSearchView;

    /**
     * Handles search view expand and collapse.
     */
    private MenuItem.OnActionExpandListener mOnActionExpandListener = new ActionExpandListener(this);

    /**
     * Handles further query search.
     */
    private SearchView.OnQueryTextListener mOnQueryTextListener = new SearchQueryListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyTheme(this);
        setContentView(R.layout.search_result_fullscreen);
        getActionBar().setIcon(R.drawable.home_apptray_normal);
        mSearchAdapter = new SearchAdapter(this, null);
        mSearchAdapter.setListener(new SearchAdapterListener(this));
        ListView searchResultList = (ListView)findViewById(R.id.search_result_list);
        searchResultList.setAdapter(mSearchAdapter);
        // May be null when the intent lacks the extra; it is only read later, in
        // onCreateOptionsMenu.
        mQuery = getIntent().getStringExtra("query");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_fullscreen_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search_fullscreen_menu_item);
        searchItem.setOnActionExpandListener(mOnActionExpandListener);
        searchItem.expandActionView();
        mSearchView = (SearchView)searchItem.getActionView();
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);
        mSearchView.setQueryHint(getString(R.string.home_action_bar_option_app_search_txt));
        // Passing false sets the text without submitting it, so restoring the query does not count
        // as a new submit.
        mSearchView.setQuery(mQuery, false);
        return true;
    }

    public final void launchHomeActivity(long infoId, boolean openFolder) {
        Intent locateInfoIntent = null;
        // The home activity is looked up by class name at run time; if it cannot be found, the
        // checked ClassNotFoundException is rethrown unchecked through sneakyThrow.
        try {
            locateInfoIntent =
                    new Intent(this, Class.forName("com.sonyericsson.home.HomeActivity"));
        } catch (ClassNotFoundException e) {
            throw sneakyThrow(e);
        }
        locateInfoIntent.setAction("com.velnenor.home.intent.action.LOCATE_INFO");
        locateInfoIntent.putExtra("com.sonyericsson.home.intent.extra.INFO_UNIQUE_ID", infoId);
        // openFolder is passed through as given; locateAppOrFolder always passes false.
        locateInfoIntent.putExtra("com.sonyericsson.home.intent.extra.OPEN_FOLDER", openFolder);
        startActivity(locateInfoIntent);
    }

    public final void startSearchQuery(String newText) {
        mSearchAdapter.filter(newText);
    }

    /**
     * Launches the selected item.
     *
     * @param view The selected item view.
     */
    public void locateAppOrFolder(View view) {
        Object tag = view.getTag();
        // Only app and folder entries carry an id to locate; views with any other tag, or none,
        // are ignored.
        if (tag instanceof ActivityInfo || tag instanceof InfoGroup) {
            launchHomeActivity(((Info)tag).getUniqueId(), false);
        }
    }

    /**
     * Rethrows a checked exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
