/*
 * Hosts an action-bar SearchView that opens expanded, passes each typed query to a suggestion
 * adapter, and finishes with a result for the calling screen. onCreate builds the adapter and sets
 * a cancelled result by default. onCreateOptionsMenu wires the search view to that adapter and to
 * the system searchable whose suggestion authority starts with "applications". Tapping a
 * suggestion or its locate control finishes with RESULT_OK, and collapsing the search or leaving
 * the activity finishes with RESULT_CANCELED.
 */
package com.velnenor.home.apptray;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import com.quadania.launcher.R;
import com.velnenor.home.data.Item;

import java.util.List;

/**
 * Search activity for applications.
 */
public class AppTraySearchActivity extends Activity {


    private AppTraySearchCursorAdapter mSearchAdapter;
    private SearchView mSearchView;

    /**
     * Both callbacks return the item's unique id in the result intent, and the intent action tells
     * the caller whether to launch the item or locate it.
     */
    private AppTraySearchCursorAdapter.SearchSuggestionEventListener mSuggestionListener =
            new AppTraySearchCursorAdapter.SearchSuggestionEventListener() {

        @Override
        public void onSuggestionClick(Item item) {
            handleClickEvent(item, "com.velnenor.home.apptray.intent.action.LAUNCH_ITEM");
        }

        @Override
        public void onLocateClick(Item item) {
            handleClickEvent(item, "com.velnenor.home.apptray.intent.action.LOCATE_ITEM");
        }
    };

    private MenuItem.OnActionExpandListener mOnActionExpandListener =
            new MenuItem.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {

            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            /*
             * This is triggered when search collapse is pressed.
             */

            finishWithResult(RESULT_CANCELED, new Intent());

            return true;
        }
    };

    private SearchView.OnQueryTextListener mOnQueryTextListener =
            new SearchView.OnQueryTextListener() {
        // Returning true marks the submit as handled, so the SearchView does not run its own
        // default submit action.
        @Override
        public boolean onQueryTextSubmit(String query) {
            return true;
        }

        // Returning false lets the SearchView go on with its default handling and show suggestions
        // for the new text.
        @Override
        public boolean onQueryTextChange(String newText) {
            startSearchQuery(newText);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(R.drawable.home_apptray_normal);
        mSearchAdapter = new AppTraySearchCursorAdapter(this, null);
        mSearchAdapter.setSearchSuggestionEventListener(mSuggestionListener);
        // Cancelled is the default, so a back press or any other finish without a click returns
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, null);
    }

    @Override
    protected void onDestroy() {
        mSearchAdapter.setSearchSuggestionEventListener(null);
        mSearchAdapter = null;
        mSearchView.setSuggestionsAdapter(null);
        mSearchView.setOnQueryTextListener(null);
        mSearchView = null;
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the activity, for example with the home key, ends the search as cancelled
        // instead of leaving it in the background.
        finishWithResult(RESULT_CANCELED, new Intent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A search intent sent to this running instance feeds its query to the adapter just as
        // typing does.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            startSearchQuery(query);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.apptray_search_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.apptray_search_menu_item);
        mSearchView = (SearchView) menuItem.getActionView();
        mSearchView.setQueryHint(getString(R.string.app_tray_drawer_search_hint));
        mSearchView.setSearchableInfo(getApplicationSearchableInfo(getApplicationContext()));
        mSearchView.setSuggestionsAdapter(mSearchAdapter);
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);

        menuItem.setOnActionExpandListener(mOnActionExpandListener);
        // Expanding here opens the search field at once, and the expand listener returns true so
        // the expansion goes ahead.
        menuItem.expandActionView();

        return true;
    }

    private void handleClickEvent(Item item, String action) {

        Intent intent = new Intent(action);
        intent.putExtra("com.velnenor.home.apptray.intent.extra.ITEM_UNIQUE_ID",
                item.getUniqueId());

        finishWithResult(RESULT_OK, intent);
    }

    private void finishWithResult(int resultCode, Intent intent) {
        // Only the first call sets a result. A later call, such as a collapse after a suggestion
        // click, cannot overwrite RESULT_OK with RESULT_CANCELED.
        if (!isFinishing()) {
            setResult(resultCode, intent);
            finish();
        }
    }

    /**
     * Returns the first global searchable whose suggestion authority starts with "applications",
     * or null if the list is null or has no match.
     */
    private static SearchableInfo getApplicationSearchableInfo(Context context) {
        SearchManager searchManager = (SearchManager) context
                .getSystemService(Context.SEARCH_SERVICE);
        List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();

        if (searchables != null) {
            for (SearchableInfo searchable : searchables) {
                String suggestAuthority = searchable.getSuggestAuthority();
                if (suggestAuthority != null
                        && !TextUtils.isEmpty(suggestAuthority)
                        && suggestAuthority.startsWith("applications")) {

                    return searchable;
                }
            }
        }

        return null;
    }

    private void startSearchQuery(String query) {
        // The adapter is null after onDestroy, so queries that arrive late are ignored.
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyQueryChanged(query);
        }
    }

}
