/*
 * Plays the app tray's user jobs end to end on a Robolectric-run home. Each test installs fake
 * apps under the com.example. package through the shadow package manager and starts a fresh
 * HomeUser. It taps the tray button and then acts only through touches, key events, drawer rows
 * and dialogs. shown() and stored() read back the tray's visible order and its persisted order as
 * labels, so tests compare plain strings. The touch helpers advance the scheduler by drawing a
 * frame every 16 ms, which long presses, drags and animations need before the next step. A test
 * must call openTray before any other helper, since mUser and mTray are set there.
 */
package com.velnenor.home.apptray;

import static com.velnenor.home.apptray.AppTrayDrawerLoadHelper.AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_ALPHABETICAL;
import static com.velnenor.home.apptray.AppTrayDrawerLoadHelper.AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_DOWNLOADED;
import static com.velnenor.home.apptray.AppTrayDrawerLoadHelper.AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_MOST_USED;
import static com.velnenor.home.apptray.AppTrayDrawerLoadHelper.AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_OWN_ORDER;
import static com.velnenor.home.apptray.AppTrayDrawerLoadHelper.AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_SEARCH;
import static com.velnenor.home.apptray.AppTrayDrawerLoadHelper.AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_UNINSTALL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.quadania.launcher.R;
import com.velnenor.flix.ShadowCamera;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ImageButton;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.home.HomeUser;
import com.velnenor.home.apptray.AppTrayDrawerAdapter.AppTrayDrawerItemData;
import com.velnenor.home.apptray.AppTrayDrawerLoadHelper.AppTrayDrawerItemType;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.desktop.DesktopModel;
import com.velnenor.home.presenter.view.DeleteBadgeView;
import com.velnenor.home.storage.StorageManager;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The app tray jobs, each from the start of HomeActivity, as a user does them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTrayJobsTest {

    /**
     * Prefix of every installed test app; shown() and stored() drop anything else, such as the
     * launcher's own entry.
     */
    private static final String PKG = "com.example.";

    /**
     * Both are set by openTray and replaced when a test opens the tray again after a restart.
     */
    private HomeUser mUser;

    private AppTray mTray;

    @Test
    public void buttonOpensTrayPagesFollowSwipesAndBackCloses() {
        // With 22 apps the tray has two pages; sorting shown() compares contents without depending
        // on the tray's order.
        List<String> apps = openTray(22);
        assertFalse(mUser.activity.getTestHelper().getDesktop().getView().isVisible());
        assertEquals(2, mTray.getView().getPageCount());
        List<String> shown = shown();
        shown.sort(null);
        assertEquals(apps, shown);
        assertEquals(0, selectedDot());

        float width = mUser.mainView.getWidth();
        // Moving left from 80% to 10% of the width turns to the next page.
        swipe(width * 0.8f, width * 0.1f);
        assertEquals(1, mTray.getView().getCurrentPage());
        assertEquals(1, selectedDot());
        // A swipe past the last page stays there.
        swipe(width * 0.8f, width * 0.1f);
        assertEquals(1, mTray.getView().getCurrentPage());
        assertEquals(1, selectedDot());

        back();
        assertFalse(mTray.getView().isVisible());
        assertTrue(mUser.activity.getTestHelper().getDesktop().getView().isVisible());
    }

    @Test
    public void drawerSetsSortModeKeptAcrossRestart() {
        // Install times grow with the argument order, 1 to 4 minutes, so Delta is the oldest
        // install and Bravo the newest.
        openTray("Delta", "Alpha", "Charlie", "Bravo");
        // Each tap launches the app: Charlie twice and Bravo once, so Most used puts Charlie
        // before Bravo.
        tap("Charlie");
        tap("Charlie");
        tap("Bravo");
        drawer(APPTRAY_DRAWER_ITEM_TYPE_ALPHABETICAL);
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), shown());
        drawer(APPTRAY_DRAWER_ITEM_TYPE_MOST_USED);
        assertEquals(List.of("Charlie", "Bravo"), shown().subList(0, 2));
        // Choosing the current mode again changes nothing and leaves the drawer open.
        drawer(APPTRAY_DRAWER_ITEM_TYPE_MOST_USED);
        assertTrue(mTray.getView().isDrawerOpen());
        // Downloaded: the newest install first.
        drawer(APPTRAY_DRAWER_ITEM_TYPE_DOWNLOADED);
        // Bravo 4 minutes, Charlie 3, Alpha 2, Delta 1.
        assertEquals(List.of("Bravo", "Charlie", "Alpha", "Delta"), shown());

        // The preference is written asynchronously, so the test waits for it before destroying the
        // home; openTray() with no labels installs nothing and starts a new home, which must read
        // the stored mode.
        HomeUser.waitFor(() -> AppTrayPreferenceManager.readSortOrderSync(mUser.activity)
                == AppTrayPreferenceManager.SortMode.RECENTLY_INSTALLED);
        mUser.controller.pause().stop().destroy();
        openTray();
        assertEquals(List.of("Bravo", "Charlie", "Alpha", "Delta"), shown());
    }

    @Test
    public void ownOrderDropReordersAndIsStored() {
        openTray("Alpha", "Bravo", "Charlie");
        List<String> order = shown();
        // The first app is held and dropped on the free row below.
        press(mUser.center(view(order.get(0))), mUser.point(view(order.get(0)), 0.5f, 1.5f));
        // Expected order: the first label moves to the end.
        order.add(order.remove(0));
        assertEquals(order, shown());
        // The drop is also persisted in the same order.
        assertEquals(order, stored());

        // In alphabetical order the tray can't be arranged: the app goes back.
        drawer(APPTRAY_DRAWER_ITEM_TYPE_ALPHABETICAL);
        press(mUser.center(view("Alpha")), mUser.point(view("Alpha"), 0.5f, 1.5f));
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), shown());
        // Neither the display nor the stored own order changed.
        assertEquals(order, stored());
    }

    @Test
    public void searchFiltersLaunchesAndLocates() {
        // Installs App10 to App30.
        List<String> apps = openTray(21);
        SearchView search = search();
        type(search, "Zz");
        // Nothing matches, so the suggestions have no cursor at all.
        assertNull(search.getSuggestionsAdapter().getCursor());
        type(search, "app1");
        // Matching ignores case: app1 finds App10 to App19, ten apps.
        assertEquals(10, search.getSuggestionsAdapter().getCursor().getCount());
        type(search, "app2");
        // The first result for app2 is App20, and its button starts App20's launcher activity.
        result(search, R.id.search_suggestion_app_info);
        assertEquals(new ComponentName(PKG + "app20", PKG + "app20.App20"),
                shadowOf(mUser.activity.getApplication()).getNextStartedActivity().getComponent());

        // An app on the second page is found there.
        search = search();
        // The last label in tray order is on the second page; search() pauses and stops the home
        // again for the new search screen.
        type(search, shown().get(apps.size() - 1));
        result(search, R.id.app_search_locate_button);
        assertEquals(1, mTray.getView().getCurrentPage());
        assertEquals(1, selectedDot());
    }

    @Test
    public void uninstallModeMarksAsksAndSendsUninstallIntent() {
        // The launcher itself and Bravo come with the phone.
        install("Bravo", 0, ApplicationInfo.FLAG_SYSTEM);
        // The launcher's own application is made a system app too, so once Alpha is gone no app is
        // left that can be uninstalled.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        openTray("Alpha");
        drawer(APPTRAY_DRAWER_ITEM_TYPE_UNINSTALL);
        // The delete badge appears only on the non-system app.
        assertNotNull(find(view("Alpha"), DeleteBadgeView.class));
        assertNull(find(view("Bravo"), DeleteBadgeView.class));

        // The system app takes no tap; the other asks first.
        tap("Bravo");
        // No uninstall dialog was added for the system app.
        assertNull(dialog(AppTrayPresenter.UNINSTALL_DIALOG_TAG));
        tap("Alpha");
        dialog(AppTrayPresenter.UNINSTALL_DIALOG_TAG).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        frames(300);
        // The uninstall goes out as an intent with the package URI; in Robolectric it is only
        // recorded, so the app is not yet removed.
        Intent sent = shadowOf(mUser.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, sent.getAction());
        assertEquals(Uri.parse("package:" + PKG + "alpha"), sent.getData());

        // The system removes the app; with only the system app left there is nothing to remove.
        back();
        // The removal itself is made here: the package leaves the package manager, and the
        // PACKAGE_REMOVED broadcast makes the tray drop it.
        shadowOf(mUser.activity.getPackageManager()).removePackage(PKG + "alpha");
        HomeUser.sendPackage(Intent.ACTION_PACKAGE_REMOVED, PKG + "alpha", false);
        frames(500);
        assertEquals(List.of("Bravo"), shown());
        drawer(APPTRAY_DRAWER_ITEM_TYPE_UNINSTALL);
        // Choosing uninstall with nothing removable shows this toast instead.
        assertEquals(mUser.activity.getString(R.string.home_no_uninstallable_apps_txt),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragToDropZonePlacesAppOnDesktopWhileThereIsRoom() {
        openTray("Alpha", "Bravo");
        DesktopModel desktop = mUser.activity.getTestHelper().getDesktop().getModel();
        float[] from = mUser.center(view("Alpha"));
        // A 1000 ms hold lifts the app, and hovering 800 ms over the drop zone switches to the
        // desktop.
        mUser.touch(MotionEvent.ACTION_DOWN, from);
        frames(1000);
        mUser.touch(MotionEvent.ACTION_MOVE, mUser.center(mTray.getAppTrayDropZoneView()));
        frames(800);
        assertTrue(mUser.activity.getTestHelper().getDesktop().getView().isVisible());
        // Moving back to the start point on the now-shown desktop and releasing drops the app
        // there.
        mUser.touch(MotionEvent.ACTION_MOVE, from);
        frames(800);
        mUser.touch(MotionEvent.ACTION_UP, from);
        frames(1000);
        int count = desktop.getCount();
        // The new desktop item is last in the model's list, while the tray still lists Alpha, so
        // the desktop gets a copy.
        assertEquals(PKG + "alpha", desktop.getItems().get(count - 1).getPackageName());
        assertTrue(shown().contains("Alpha"));

        // Filled up, the desktop takes no more: the zone says so and the app stays in the tray.
        for (int page : desktop.getPages()) {
            // Sixteen cells per page as a 4 by 4 grid: cell % 4 is the column and cell / 4 the
            // row, so cell 9 is column 1, row 2.
            for (int cell = 0; cell < 16; cell++) {
                ActivityItem item = new ActivityItem(PKG + "bravo", PKG + "bravo.Bravo");
                item.setLocation(new ItemLocation(page, cell % 4, cell / 4, 1, 1));
                desktop.addItemToDesktop(item);
            }
        }
        // The count once full; a rejected drop must leave it unchanged.
        count = desktop.getCount();
        tap(mUser.center(mUser.activity.getTestHelper().getScene().findById(R.id.app_tray_button)));
        mUser.touch(MotionEvent.ACTION_DOWN, mUser.center(view("Bravo")));
        frames(1000);
        AppTrayDropZoneView zone = mTray.getAppTrayDropZoneView();
        // While the drag is held, the zone's label already reports that the desktop is full and
        // its drop area stays hidden.
        assertEquals(mUser.activity.getString(R.string.home_error_desktop_full_txt),
                find(zone, Label.class).getText());
        assertFalse(zone.getDropArea().isSetToVisible());
        mUser.touch(MotionEvent.ACTION_UP, mUser.center(zone));
        frames(1000);
        assertEquals(count, desktop.getCount());
        assertTrue(mTray.getView().isVisible());
    }

    @Test
    public void folderUninstallAsksThenPutsAppsBackInTray() {
        openTray("Alpha", "Bravo", "Charlie");
        // Dropping Alpha onto Bravo makes a folder in the tray, leaving Charlie as the only loose
        // app.
        press(mUser.center(view("Alpha")), mUser.center(view("Bravo")));
        HomeUser.waitFor(() -> folder() != null);
        assertEquals(List.of("Charlie"), shown());

        drawer(APPTRAY_DRAWER_ITEM_TYPE_UNINSTALL);
        tap(mUser.center(mTray.getView().getPageItem(folder().getUniqueId())));
        // The first ImageButton in the open folder layer's tree, which the test taps as the
        // folder's delete button.
        float[] delete = mUser.center(find(mUser.activity.getTestHelper().getScene()
                .findById(R.id.open_folder_layer), ImageButton.class));
        // Cancel keeps the folder.
        tap(delete);
        dialog(FolderUninstallDialogFragment.TAG).getButton(AlertDialog.BUTTON_NEGATIVE)
                .performClick();
        frames(300);
        assertNotNull(folder());

        tap(delete);
        dialog(FolderUninstallDialogFragment.TAG).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        frames(500);
        // Confirming removes the folder and puts both of its apps back as loose tray apps.
        assertNull(folder());
        List<String> shown = shown();
        shown.sort(null);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), shown);
    }

    @Test
    public void appDraggedOutOfFolderAfterAnAlphabeticalDragLeavesTheFolder() {
        openTray("Alpha", "Bravo", "Charlie");
        press(mUser.center(view("Alpha")), mUser.center(view("Bravo")));
        HomeUser.waitFor(() -> folder() != null);
        // In alphabetical order Charlie is put on the desktop through the drop zone.
        drawer(APPTRAY_DRAWER_ITEM_TYPE_ALPHABETICAL);
        // Same drag as in the drop-zone test: hold, hover over the zone, come back and release on
        // the desktop.
        float[] from = mUser.center(view("Charlie"));
        mUser.touch(MotionEvent.ACTION_DOWN, from);
        frames(1000);
        mUser.touch(MotionEvent.ACTION_MOVE, mUser.center(mTray.getAppTrayDropZoneView()));
        frames(800);
        mUser.touch(MotionEvent.ACTION_MOVE, from);
        frames(800);
        mUser.touch(MotionEvent.ACTION_UP, from);
        frames(1000);

        // Back in own order, an app is dragged out of the folder onto the tray.
        tap(mUser.center(mUser.activity.getTestHelper().getScene().findById(R.id.app_tray_button)));
        drawer(APPTRAY_DRAWER_ITEM_TYPE_OWN_ORDER);
        // The free point below Charlie is taken before the folder opens and covers the tray.
        float[] free = mUser.point(view("Charlie"), 0.5f, 3.5f);
        tap(mUser.center(mTray.getView().getPageItem(folder().getUniqueId())));
        Component open = mUser.activity.getTestHelper().getScene().findById(R.id.open_folder_layer);
        // The first app view in the open folder is the one dragged out.
        PageItemView taken = HomeUser.itemViews(open).get(0);
        press(mUser.center(taken), free);
        HomeUser.waitFor(() -> StorageManager.getStorage(mUser.activity)
                .getFolderItems(folder()).size() == 1);
        // The dragged app lands after Charlie; label() turns its class name back into the label
        // that install gave it.
        assertEquals(List.of("Charlie", label(taken.getItem())), shown());
    }

    /** Installs the apps App10, App11 ... and opens the tray; returns their labels. */
    private List<String> openTray(int count) {
        // Labels start at 10, so every one has two digits and string order equals numeric order;
        // openTray(22) gives App10 to App31.
        List<String> apps = new ArrayList<>();
        for (int i = 10; i < 10 + count; i++) {
            apps.add("App" + i);
        }
        openTray(apps.toArray(new String[0]));
        return apps;
    }

    /** Installs the apps, starts the home and opens the tray by its button. */
    private void openTray(String... labels) {
        for (int i = 0; i < labels.length; i++) {
            // Later labels get later install times, which the Downloaded order follows.
            install(labels[i], i + 1, 0);
        }
        // The home is started after installing, so the tray loads the apps at start.
        mUser = new HomeUser();
        mTray = mUser.activity.getTestHelper().getAppTray();
        tap(mUser.center(mUser.activity.getTestHelper().getScene().findById(R.id.app_tray_button)));
        // Launcher activities minus one, the one entry not under PKG that shown() filters out.
        int apps = mUser.activity.getPackageManager().queryIntentActivities(new Intent(
                Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).size() - 1;
        HomeUser.waitFor(() -> mTray.getView().isVisible() && shown().size() == apps);
    }

    /** Installs the app com.example.LABEL with its launcher activity LABEL, minutes old. */
    private static void install(String label, int minutes, int flags) {
        PackageInfo info = new PackageInfo();
        // For example, Alpha becomes com.example.alpha with activity com.example.alpha.Alpha.
        info.packageName = PKG + label.toLowerCase();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = RuntimeEnvironment.getApplication().getPackageCodePath();
        info.applicationInfo.flags |= flags;
        // Milliseconds: 3 minutes is 180000.
        info.firstInstallTime = minutes * 60000L;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName name = new ComponentName(info.packageName, info.packageName + "." + label);
        ActivityInfo activity = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(name);
        activity.nonLocalizedLabel = label;
        // The flags are set on both ApplicationInfo objects, so whichever one the tray reads sees
        // FLAG_SYSTEM.
        activity.applicationInfo.flags |= flags;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(name, filter);
    }

    private static String label(Item item) {
        String name = ((ActivityItem) item).getName();
        // Keeps what follows the last dot, so com.example.alpha.Alpha gives Alpha; with no dot,
        // lastIndexOf gives -1 and the whole name is kept.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** The installed apps as the tray shows them, page by page, row by row. */
    private List<String> shown() {
        List<String> labels = new ArrayList<>();
        for (int page = 0; page < mTray.getView().getPageCount(); page++) {
            PageView pageView = mTray.getView().findPage(page);
            // A page that findPage doesn't return counts as empty.
            List<PageItemView> views = new ArrayList<>(pageView == null ? List.of()
                    : pageView.getAllItemViews());
            // Sorted by y, then x, into reading order; views not set visible and folders are
            // skipped.
            views.sort(Comparator.comparingDouble(Component::getY)
                    .thenComparingDouble(Component::getX));
            for (PageItemView view : views) {
                if (view.isSetToVisible() && view.getItem() instanceof ActivityItem
                        && view.getItem().getPackageName().startsWith(PKG)) {
                    labels.add(label(view.getItem()));
                }
            }
        }
        return labels;
    }

    /** The installed apps in the tray's stored order. */
    private List<String> stored() {
        List<Item> items = StorageManager.getStorage(mUser.activity).getPageViewItems("apptray");
        // The key page * 1000 + position orders pages first, so page 1 position 3 is 1003; it
        // holds while a page has fewer than 1000 positions.
        items.sort(Comparator.comparingInt(i -> i.getLocation().page * 1000
                + i.getLocation().position));
        List<String> labels = new ArrayList<>();
        for (Item item : items) {
            if (item instanceof ActivityItem && item.getPackageName().startsWith(PKG)) {
                labels.add(label(item));
            }
        }
        return labels;
    }

    private FolderItem folder() {
        // Returns the first stored FolderItem, or null when there is none, so tests can poll for a
        // folder being created or removed.
        for (Item item : StorageManager.getStorage(mUser.activity).getPageViewItems("apptray")) {
            if (item instanceof FolderItem) {
                return (FolderItem) item;
            }
        }
        return null;
    }

    private PageItemView view(String label) {
        for (int page = 0; page < mTray.getView().getPageCount(); page++) {
            for (PageItemView view : mTray.getView().findPage(page).getAllItemViews()) {
                // Matched by package name, the lowercased label under PKG; throws AssertionError
                // when the label is on no page.
                if ((PKG + label.toLowerCase()).equals(view.getItem().getPackageName())) {
                    return view;
                }
            }
        }
        throw new AssertionError("not in the tray: " + label);
    }

    private AlertDialog dialog(String tag) {
        DialogFragment fragment =
                (DialogFragment) mUser.activity.getFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has the tag, so tests can assert that no dialog was asked for.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * Depth-first over children in order, returning the first match; the root itself is never
     * checked.
     */
    private static <T extends Component> T find(Component root, Class<T> type) {
        for (int i = 0; i < root.getNbrChildren(); i++) {
            Component child = root.getChild(i);
            T found = type.isInstance(child) ? type.cast(child) : find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the scene run, drawing a frame every 16 ms as the screen does. */
    private void frames(int millis) {
        // frames(500) draws 32 frames, at times 0, 16 and so on up to 496.
        for (int time = 0; time < millis; time += 16) {
            mUser.draw();
            HomeUser.run(16);
        }
    }

    private void tap(String label) {
        tap(mUser.center(view(label)));
    }

    private void tap(float[] at) {
        mUser.touch(MotionEvent.ACTION_DOWN, at);
        mUser.touch(MotionEvent.ACTION_UP, at);
        // Every tap is followed by half a second of frames.
        frames(500);
    }

    /** Long presses at one point, moves to the other and holds still a while, then lets go. */
    private void press(float[] from, float[] to) {
        // The 1000 ms hold makes it a long press, four moves in quarter steps reach the target,
        // and 600 ms of stillness there lets the drop target settle before release.
        mUser.touch(MotionEvent.ACTION_DOWN, from);
        frames(1000);
        for (int i = 1; i <= 4; i++) {
            mUser.touch(MotionEvent.ACTION_MOVE, new float[] {from[0] + (to[0] - from[0]) * i / 4,
                    from[1] + (to[1] - from[1]) * i / 4});
        }
        frames(600);
        mUser.touch(MotionEvent.ACTION_UP, to);
        frames(1000);
    }

    private void swipe(float fromX, float toX) {
        float y = mUser.mainView.getHeight() / 2f;
        // Index 0 is the down at fromX; indexes 1 to 4 are moves in quarter steps.
        for (int i = 0; i <= 4; i++) {
            mUser.touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    new float[] {fromX + (toX - fromX) * i / 4, y});
        }
        mUser.touch(MotionEvent.ACTION_UP, new float[] {toX, y});
        frames(800);
    }

    private void back() {
        mUser.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mUser.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(800);
    }

    /** Pulls the drawer out from the left edge, unless it is out, and taps the entry. */
    private void drawer(AppTrayDrawerItemType type) {
        if (!mTray.getView().isDrawerOpen()) {
            // The swipe starts at x = 2, right at the left edge, and ends at 90% of the width.
            swipe(2, mUser.mainView.getWidth() * 0.9f);
        }
        ViewWrapper wrapper = mTray.getAppTrayDrawerView().getViewWrapper();
        // The drawer's list is the first child of the wrapped view.
        ListView list = (ListView) ((ViewGroup) wrapper.getView()).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows on screen are children, so the adapter position is the child index offset
            // by the first visible position.
            Object data = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (data instanceof AppTrayDrawerItemData
                    && ((AppTrayDrawerItemData) data).mItemType == type) {
                // Taps at the row's centre given as fractions of the wrapper's size; a row from
                // 100 to 200 px in a wrapper 1000 px high is tapped at 0.15.
                tap(mUser.point(wrapper, (row.getLeft() + row.getRight()) / 2f / wrapper.getWidth(),
                        (row.getTop() + row.getBottom()) / 2f / wrapper.getHeight()));
                return;
            }
        }
        throw new AssertionError("no drawer entry " + type);
    }

    /** Picks Search in the drawer; the screen it asks for covers the home. */
    private SearchView search() {
        drawer(APPTRAY_DRAWER_ITEM_TYPE_SEARCH);
        // Peeks so the request stays queued; result() takes it later with
        // getNextStartedActivityForResult.
        Intent request = shadowOf(mUser.activity).peekNextStartedActivityForResult().intent;
        // The search screen covers the home, so the home is paused and stopped as it would be on a
        // phone.
        mUser.controller.pause().stop();
        return searchView(Robolectric.buildActivity(AppTraySearchActivity.class, request)
                .setup().get().getWindow().getDecorView());
    }

    private static SearchView searchView(View view) {
        // Depth-first search that stops at the first SearchView found; null if there is none.
        SearchView found = view instanceof SearchView ? (SearchView) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount()
                && found == null; i++) {
            found = searchView(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** Types the query; the field's filter, on its own thread, posts back what it found. */
    private static void type(SearchView search, String text) {
        // Sets the text without submitting; ten rounds of 16 ms scheduler time and 10 ms real
        // sleep give the filter thread time to post its results.
        search.setQuery(text, false);
        for (int i = 0; i < 10; i++) {
            HomeUser.run(16);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps a button of the first result; the home gets the search screen's result back. */
    private void result(SearchView search, int button) {
        // Builds the first suggestion's row view and clicks the given button in it.
        search.getSuggestionsAdapter().getView(0, null, new FrameLayout(search.getContext()))
                .findViewById(button).performClick();
        Activity activity = (Activity) search.getContext();
        // The button must finish the search screen.
        assertTrue(activity.isFinishing());
        // The home restarts and starts before it receives the result and resumes, following the
        // order of a return from a result.
        mUser.controller.restart().start();
        shadowOf(mUser.activity).receiveResult(
                shadowOf(mUser.activity).getNextStartedActivityForResult().intent,
                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        mUser.controller.resume();
        frames(1000);
    }

    /** The page whose dot the tray's page indicator marks. */
    private int selectedDot() {
        // Returns the index of the first visible dot in the selected-dot group, or -1 when none is
        // visible.
        Component dots = mTray.getPresenter().getPageIndicatorView()
                .findByName("PageIndicatorSelected");
        for (int i = 0; i < dots.getNbrChildren(); i++) {
            if (dots.getChild(i).isSetToVisible()) {
                return i;
            }
        }
        return -1;
    }
}
