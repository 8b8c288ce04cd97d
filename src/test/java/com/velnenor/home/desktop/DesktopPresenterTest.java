package com.velnenor.home.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velnenor.home.HomeUser.run;
import static com.velnenor.home.HomeUser.waitFor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.home.HomeActivity;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.storage.StorageManager;
import com.velnenor.home.transfer.TransferView;
import com.velnenor.home.ui.pageview.PageItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The desktop jobs through HomeActivity, its MainView and the desktop's presenter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DesktopPresenterTest {

    private HomeActivity mActivity;
    private Desktop mDesktop;
    private DesktopModel mModel;
    private DesktopPresenter mPresenter;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mDesktop = mActivity.getTestHelper().getDesktop();
        mModel = mDesktop.getModel();
        mPresenter = mDesktop.getPresenter();
        waitFor(() -> mModel.isLoaded());
    }

    @Test
    public void dragMovesItemAndPushesTheOccupantAside() {
        Item dragged = add(2, 0, 3);
        Item occupant = add(2, 1, 1);
        drag(dragged, 2, 1, 1);
        assertLocation(2, 1, 1, dragged);
        assertFalse(occupant.getLocation().overlaps(dragged.getLocation()));
        waitFor(() -> dragged.getLocation().equals(stored(dragged))
                && occupant.getLocation().equals(stored(occupant)));
    }

    @Test
    public void dropOnFullPageIsRefusedAndItemGoesBack() {
        Item dragged = add(2, 0, 3);
        for (int i = 0; i < 16; i++) {
            add(3, i % 4, i / 4);
        }
        drag(dragged, 3, 1, 1);
        assertLocation(2, 0, 3, dragged);
        assertTrue(mModel.getItems().contains(dragged));
        assertEquals(16, mModel.getItemsOnPage(3).size());
    }

    @Test
    public void pagesAreAddedDeletedAndChosenAsHome() {
        mPresenter.onPageViewSelected(mModel.getRightPageId() + 1);
        assertEquals(6, mModel.getPageCount());
        mPresenter.onSelectAsHomePageClicked(4);
        mPresenter.onDeletePageClicked(mDesktop.getView().findPage(5));
        SharedPreferences prefs = mActivity.getSharedPreferences("home_desktop_preferences",
                Context.MODE_PRIVATE);
        waitFor(() -> prefs.getInt("desktop_home_page", -1) == 4
                && prefs.getInt("desktop_number_of_pages", -1) == 5);
    }

    @Test
    public void longPressOnEmptySpaceShowsCuiAndBackHidesIt() {
        mPresenter.onLongPress(100f, 100f);
        run(1000);
        assertTrue(mPresenter.isCUIVisible());
        assertTrue(mActivity.getTestHelper().getScene().findById(R.id.cui_menu).isVisible());
        mActivity.onBackPressed();
        run(1000);
        assertFalse(mPresenter.isCUIVisible());
        assertFalse(mActivity.getTestHelper().getScene().findById(R.id.cui_menu).isVisible());
    }

    private Item add(int page, int col, int row) {
        Item item = new ActivityItem("com.example", "A" + page + col + row);
        item.setLocation(new ItemLocation(page, col, row, 1, 1));
        item.setPageViewName("desktop");
        assertTrue(mModel.addItemToDesktop(item));
        return item;
    }

    /** Long presses the item's view, moves it over the left of a cell of a page and lets go. */
    private void drag(Item item, int page, int col, int row) {
        // The transfer view is the topmost layer of the scene.
        Component layers = mActivity.getTestHelper().getScene().findById(R.id.container3d);
        TransferView transferView = (TransferView) layers.getChild(layers.getNbrChildren() - 1);
        DesktopView desktopView = mDesktop.getView();
        PageItemView view = desktopView.getPageItem(item.getUniqueId());
        float[] xy = screenPoint(view, 0.5f, 0.5f);
        touch(transferView, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        view.getButton().onLongPress(0, 0);
        desktopView.setScrollPosition(page);
        run(500);
        xy = screenPoint(desktopView.findPage(page), (col + 0.15f) / 4, (row + 0.5f) / 4);
        touch(transferView, MotionEvent.ACTION_MOVE, xy[0], xy[1]);
        touch(transferView, MotionEvent.ACTION_MOVE, xy[0] + 10, xy[1]);
        run(500);
        touch(transferView, MotionEvent.ACTION_UP, xy[0] + 10, xy[1]);
        run(1000);
    }

    /** Draws the screen and returns where a point of the component landed on it. */
    private float[] screenPoint(Component component, float x, float y) {
        View root = mActivity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888)));
        float[] xy = new float[2];
        ComponentTransform.transformComponentPointToScreen(component, x, y, xy);
        return xy;
    }

    private static void touch(TransferView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private ItemLocation stored(Item item) {
        for (Item storedItem : StorageManager.getStorage(mActivity).getPageViewItems("desktop")) {
            if (storedItem.getUniqueId() == item.getUniqueId()) {
                return storedItem.getLocation();
            }
        }
        return null;
    }

    private static void assertLocation(int page, int col, int row, Item item) {
        assertEquals(new ItemLocation(page, col, row, 1, 1), item.getLocation());
    }
}
