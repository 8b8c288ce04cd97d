/*
 * Robolectric tests that drive the home screen's desktop the way a user would. They touch, long
 * press and press back through the activity and the HomeUser helper, then check the desktop model,
 * the page views and what was persisted. setUp rebuilds the shared fields before every test. Each
 * one is taken from the one before: activity from user, desktop from activity, model and presenter
 * from desktop. The helpers below place one-cell items, drag them through the scene's topmost
 * transfer view and read stored locations back. Checks on persisted state go through waitFor
 * instead of a plain assert.
 */
package com.velnenor.home.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velnenor.home.HomeUser.run;
import static com.velnenor.home.HomeUser.waitFor;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quadania.launcher.R;
import com.velnenor.flix.ShadowCamera;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.flix.components.Scene;
import com.velnenor.home.HomeActivity;
import com.velnenor.home.HomeUser;
import com.velnenor.home.cui.WidgetGridItemView;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.WidgetItem;
import com.velnenor.home.storage.StorageManager;
import com.velnenor.home.transfer.TransferView;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageView;
import com.velnenor.home.ui.widget.HomeAppWidgetManager;
import com.velnenor.home.ui.widget.HomeWidgetManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** The desktop jobs through HomeActivity, its MainView and the desktop's presenter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopPresenterTest {

    /**
     * Only mUser is built directly; the four fields after it are read from it in setUp, so each
     * test gets a fresh chain.
     */
    private HomeUser mUser;
    private HomeActivity mActivity;
    private Desktop mDesktop;
    private DesktopModel mModel;
    private DesktopPresenter mPresenter;

    @Before
    public void setUp() {
        mUser = new HomeUser();
        mActivity = mUser.activity;
        mDesktop = mActivity.getTestHelper().getDesktop();
        mModel = mDesktop.getModel();
        mPresenter = mDesktop.getPresenter();
    }

    @Test
    public void dragMovesItemAndPushesTheOccupantAside() {
        // The dragged item starts at page 2, column 0, row 3 and is dropped on the occupant's
        // cell, page 2, column 1, row 1.
        Item dragged = add(2, 0, 3);
        Item occupant = add(2, 1, 1);
        drag(dragged, 2, 1, 1);
        assertLocation(2, 1, 1, dragged);
        // The occupant must have moved to some other spot that does not overlap the dragged item's
        // new cell.
        assertFalse(occupant.getLocation().overlaps(dragged.getLocation()));
        // Both the model locations and the stored ones must agree before the test ends.
        waitFor(() -> dragged.getLocation().equals(stored(dragged))
                && occupant.getLocation().equals(stored(occupant)));
    }

    @Test
    public void dropOnFullPageIsRefusedAndItemGoesBack() {
        Item dragged = add(2, 0, 3);
        // Sixteen items fill the four by four grid of page 3: i=5 gives column 1, row 1, and i=15
        // gives column 3, row 3.
        for (int i = 0; i < 16; i++) {
            add(3, i % 4, i / 4);
        }
        drag(dragged, 3, 1, 1);
        // With no free cell on page 3, the dragged item must keep its old cell, stay in the model
        // and leave page 3 at sixteen items.
        assertLocation(2, 0, 3, dragged);
        assertTrue(mModel.getItems().contains(dragged));
        assertEquals(16, mModel.getItemsOnPage(3).size());
    }

    @Test
    public void pagesAreAddedDeletedAndChosenAsHome() {
        // Selecting the page one past the right-most id is expected to leave six pages in the
        // model.
        mPresenter.onPageViewSelected(mModel.getRightPageId() + 1);
        assertEquals(6, mModel.getPageCount());
        mPresenter.onSelectAsHomePageClicked(4);
        mPresenter.onDeletePageClicked(mDesktop.getView().findPage(5));
        // The preference file name and its two keys must match what the desktop writes; -1 stands
        // for a missing key.
        SharedPreferences prefs = mActivity.getSharedPreferences("home_desktop_preferences",
                Context.MODE_PRIVATE);
        waitFor(() -> prefs.getInt("desktop_home_page", -1) == 4
                && prefs.getInt("desktop_number_of_pages", -1) == 5);
    }

    @Test
    public void longPressOnEmptySpaceShowsCuiAndBackHidesIt() {
        // The long press at (100, 100) falls on empty space, so the customization menu is expected
        // rather than a drag.
        mPresenter.onLongPress(100f, 100f);
        run(1000);
        // Both the presenter's flag and the menu component in the scene are checked, because one
        // could change without the other.
        assertTrue(mPresenter.isCUIVisible());
        assertTrue(mActivity.getTestHelper().getScene().findById(R.id.cui_menu).isVisible());
        mActivity.onBackPressed();
        run(1000);
        assertFalse(mPresenter.isCUIVisible());
        assertFalse(mActivity.getTestHelper().getScene().findById(R.id.cui_menu).isVisible());
    }

    @Test
    public void droppedWidgetShowsResizeFrameWhoseHandleChangesItsStoredSpan() {
        // The provider's 200 by 200 minimum and RESIZE_BOTH allow resizing in both directions,
        // which both handle moves below rely on.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.Provider");
        info.label = "Clock";
        info.minWidth = 200;
        info.minHeight = 200;
        info.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
        shadowOf(AppWidgetManager.getInstance(mActivity)).addInstalledProvider(info);
        shadowOf(AppWidgetManager.getInstance(mActivity)).setAllowedToBindAppWidgets(true);
        // The host is read by reflection from the widget manager's private field so that its
        // shadow hands out id 7 on the next allocation.
        shadowOf((AppWidgetHost) ReflectionHelpers.getField(
                HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance(), "mHomeAppWidgetHost"))
                .setAppWidgetIdToAllocate(7);
        PageView page = mDesktop.getView().findPage(2);
        Scene scene = mActivity.getTestHelper().getScene();

        // Page edit, its Widgets level and the widget's cell; back twice leaves page edit.
        mUser.drag(mUser.center(page), mUser.center(page));
        waitFor(() -> scene.findById(R.id.cui_widgets) != null);
        mUser.tap(mUser.center(scene.findById(R.id.cui_widgets)));
        waitFor(() -> HomeUser.find(scene, WidgetGridItemView.class) != null);
        run(500);
        mUser.tap(mUser.center(HomeUser.find(scene, WidgetGridItemView.class)));
        // The widget is expected in page 2's top-left corner with a two by two span.
        waitFor(() -> mModel.getItemAtLocation(new ItemLocation(2, 0, 0, 2, 2))
                instanceof WidgetItem);
        Item widget = mModel.getItemAtLocation(new ItemLocation(2, 0, 0, 2, 2));
        mActivity.onBackPressed();
        mActivity.onBackPressed();
        run(1000);

        // Dropped in place, it shows the frame; its right handle goes one cell of four right,
        // then its bottom handle one cell down.
        float[] center = mUser.center(mDesktop.getView().getPageItem(widget.getUniqueId()));
        // A drag that starts and ends at the same point drops the widget where it is, and that
        // drop is what brings up the resize frame.
        mUser.drag(center, center);
        assertTrue(HomeUser.find(page, ResizableFrame.class).isVisible());
        // The handle is the middle of the item's right edge; a quarter of the page width is one
        // column of four, so the span grows from 2 to 3 columns.
        resize(mUser.point(mDesktop.getView().getPageItem(widget.getUniqueId()), 1, 0.5f),
                mUser.point(page, 0.25f, 0));
        assertEquals(new ItemLocation(2, 0, 0, 3, 2), widget.getLocation());
        // The bottom-middle handle moved by a quarter of the page height adds one row, giving
        // three by three.
        resize(mUser.point(mDesktop.getView().getPageItem(widget.getUniqueId()), 0.5f, 1),
                mUser.point(page, 0, 0.25f));
        assertEquals(new ItemLocation(2, 0, 0, 3, 3), widget.getLocation());
        waitFor(() -> widget.getLocation().equals(stored(widget)));
    }

    @Test
    public void customWidgetOnAWidgetsSpotRemovesOnlyThatWidget() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.Provider");
        shadowOf(AppWidgetManager.getInstance(mActivity)).addInstalledProvider(info);
        shadowOf(AppWidgetManager.getInstance(mActivity)).setAllowedToBindAppWidgets(true);
        HomeAppWidgetManager widgets = HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
        AppWidgetHost host = ReflectionHelpers.getField(widgets, "mHomeAppWidgetHost");
        // The null arguments are enough here because only addAppWidget and getItems are used.
        DesktopProductCustomization customization =
                new DesktopProductCustomization(mActivity, null, null, null);

        // Two clocks side by side from the default settings, then a custom one on the second.
        for (int id = 7; id <= 9; id++) {
            shadowOf(host).setAppWidgetIdToAllocate(id);
            // Each add must report success, including the third one, which lands on an occupied
            // spot.
            assertTrue(customization.addAppWidget("com.example.clock.Provider",
                    "com.example.clock", 2, Math.min(id - 7, 1), 0, 1, 1));
        }
        Set<Integer> kept = new TreeSet<>();
        for (Item item : customization.getItems()) {
            kept.add(((WidgetItem) item).getAppWidgetId());
        }
        // Only widget 8 must be gone, both from the customization's items and from the manager's
        // registered widgets map.
        assertEquals(Set.of(7, 9), kept);
        assertEquals(kept, ((Map<?, ?>) ReflectionHelpers.getField(widgets, "mRegisteredWidgets"))
                .keySet());
    }

    /** Drags a handle of the resize frame by a cell's offset from the page's corner. */
    private void resize(float[] handle, float[] cell) {
        // The page's top-left screen point turns a point on the page into an offset, so the handle
        // moves by that cell-sized distance.
        float[] corner = mUser.point(mDesktop.getView().findPage(2), 0, 0);
        mUser.touch(MotionEvent.ACTION_DOWN, handle);
        mUser.touch(MotionEvent.ACTION_MOVE,
                new float[] {handle[0] + cell[0] - corner[0], handle[1] + cell[1] - corner[1]});
        mUser.touch(MotionEvent.ACTION_UP,
                new float[] {handle[0] + cell[0] - corner[0], handle[1] + cell[1] - corner[1]});
        run(1000);
    }

    @Test
    public void innerPagesAreDeletedOneAfterAnotherDownToTheLast() {
        // One item on page 2 and one on page 3, so the item check below has something to compare
        // on each page left.
        add(2, 0, 0);
        add(3, 0, 0);
        // Page edit opens on page 2; its deletion slides page 3, with its item, into its place.
        mUser.drag(mUser.center(mDesktop.getView().findPage(2)),
                mUser.center(mDesktop.getView().findPage(2)));
        // The count runs from five pages down to two, so four deletions are made and each must
        // lower the page count by one.
        for (int pages = 5; pages > 1; pages--) {
            PageView page = mDesktop.getView().getCurrentPageView();
            assertTrue(page.findById(R.id.select_home_page_button).isVisible());
            // The views shown on the current page must match, by id, the model's items for that
            // page index.
            assertEquals(HomeUser.ids(mModel.getItemsOnPage(page.getPageIndex())),
                    HomeUser.ids(HomeUser.shownIn(page)));
            for (PageItemView view : HomeUser.itemViews(page)) {
                assertTrue(view.isVisible());
            }
            mUser.tap(mUser.center(page.findById(R.id.delete_page_button)));
            // Pending fragment transactions are flushed so the deletion dialog, if any, can be
            // found by its tag.
            mActivity.getFragmentManager().executePendingTransactions();
            DialogFragment dialog = (DialogFragment) mActivity.getFragmentManager()
                    .findFragmentByTag("deletePageDialog");
            // When the confirmation dialog is shown, its positive button confirms; without one the
            // tap alone is expected to delete the page.
            if (dialog != null) {
                ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                        .performClick();
            }
            run(1000);
            assertEquals(pages - 1, mModel.getPageCount());
        }
        // With one page left, its delete button must be hidden, and in the end nothing is stored
        // for the desktop.
        assertFalse(mDesktop.getView().getCurrentPageView().findById(R.id.delete_page_button)
                .isVisible());
        waitFor(() -> HomeUser.stored("desktop").isEmpty());
    }

    private Item add(int page, int col, int row) {
        // The label joins page, column and row, so add(2, 0, 3) gives "A203".
        Item item = new ActivityItem("com.example", "A" + page + col + row);
        item.setLocation(new ItemLocation(page, col, row, 1, 1));
        item.setPageViewName("desktop");
        // A refused add fails the test at once instead of leaving a missing item for a later
        // check.
        assertTrue(mModel.addItemToDesktop(item));
        return item;
    }

    /** Long presses the item's view, moves it over the left of a cell of a page and lets go. */
    private void drag(Item item, int page, int col, int row) {
        // The transfer view is the topmost layer of the scene.
        Component layers = mActivity.getTestHelper().getScene().findById(R.id.container3d);
        // The last child of the 3D container is taken as the topmost layer, the one that receives
        // the drag's touches.
        TransferView transferView = (TransferView) layers.getChild(layers.getNbrChildren() - 1);
        DesktopView desktopView = mDesktop.getView();
        PageItemView view = desktopView.getPageItem(item.getUniqueId());
        float[] xy = screenPoint(view, 0.5f, 0.5f);
        // The press goes to the transfer view before the button's long press starts the drag; then
        // the desktop scrolls to the target page.
        touch(transferView, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        view.getButton().onLongPress(0, 0);
        desktopView.setScrollPosition(page);
        run(500);
        // The target point sits 15 percent into the cell's width and halfway down it: column 1
        // gives 0.2875 of the page width.
        xy = screenPoint(desktopView.findPage(page), (col + 0.15f) / 4, (row + 0.5f) / 4);
        touch(transferView, MotionEvent.ACTION_MOVE, xy[0], xy[1]);
        // A second move 10 pixels further right comes before the release, and the release happens
        // at that same point.
        touch(transferView, MotionEvent.ACTION_MOVE, xy[0] + 10, xy[1]);
        run(500);
        touch(transferView, MotionEvent.ACTION_UP, xy[0] + 10, xy[1]);
        run(1000);
    }

    /** Draws the screen and returns where a point of the component landed on it. */
    private float[] screenPoint(Component component, float x, float y) {
        // The window is drawn into a throwaway bitmap of its own size before the point is
        // converted to screen coordinates.
        View root = mActivity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888)));
        float[] xy = new float[2];
        ComponentTransform.transformComponentPointToScreen(component, x, y, xy);
        return xy;
    }

    /**
     * The event's down time and event time are both the current uptime, and its meta state is 0.
     */
    private static void touch(TransferView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        // The event is recycled right after the transfer view has handled it.
        event.recycle();
    }

    /**
     * A linear search of the stored desktop items by unique id; it returns null when the item is
     * not stored yet.
     */
    private ItemLocation stored(Item item) {
        for (Item storedItem : StorageManager.getStorage(mActivity).getPageViewItems("desktop")) {
            if (storedItem.getUniqueId() == item.getUniqueId()) {
                return storedItem.getLocation();
            }
        }
        return null;
    }

    private static void assertLocation(int page, int col, int row, Item item) {
        // Every item placed by add is one by one, so only page, column and row vary here.
        assertEquals(new ItemLocation(page, col, row, 1, 1), item.getLocation());
    }
}
