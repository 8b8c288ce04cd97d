/*
 * Builds a stage outside the full home activity: a plain activity holds a SceneView, and setUp
 * wires package handler, storage, folders, badges, loaders and view creators into a Stage whose
 * page view shares the scene with a TransferView. Two launcher activities of one installed package
 * are placed at stage positions 0 and 2. Tests press, move and release by sending MotionEvents to
 * the scene view and advancing the shadow clock and main looper with run, so animations and
 * long-press delays pass; waitFor polls until asynchronous loading is done.
 */
package com.velnenor.home.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.util.Worker;
import com.velnenor.grid.Grid;
import com.velnenor.home.HomeApplication;
import com.velnenor.home.badge.BadgeManager;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.ItemCreatorImpl;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.model.ResourceLoaderFactory;
import com.velnenor.home.presenter.resource.ActivityResourceLoader;
import com.velnenor.home.presenter.view.ActivityItemViewCreator;
import com.velnenor.home.storage.StorageManager;
import com.velnenor.home.transfer.TransferView;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The stage as the program builds it: its page view lays out the items, and a long press drags
 * an item through the transfer view.
 */
@RunWith(RobolectricTestRunner.class)
public class StageDragTest {

    private static final String PKG = "com.example.notes";

    private SceneView mSceneView;
    private Stage mStage;
    private TransferView mTransferView;
    private Grid mGrid;
    private Item mFirst;
    private Item mSecond;
    /**
     * Down time of the gesture in progress, set on ACTION_DOWN and reused by each later event of
     * it.
     */
    private long mTime;

    @Before
    public void setUp() throws Exception {
        HomeApplication app = (HomeApplication) RuntimeEnvironment.getApplication();
        StorageManager.clear();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        // The source dir names a real temporary file, giving the installed package an existing
        // path.
        info.applicationInfo.sourceDir = File.createTempFile("notes", ".apk").getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // Both activities get a MAIN and LAUNCHER filter, so they show as launchable activities of
        // the package.
        for (String name : new String[] {"Main", "Other"}) {
            ComponentName component = new ComponentName(PKG, PKG + "." + name);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The scene callbacks are left empty; the test adds its own children to the scene below.
        mSceneView = new SceneView(activity) {
            protected void onSceneCreated(Scene scene, int width, int height) { }
            protected void onSceneSizeChanged(Scene s, int pw, int ph, int w, int h) { }
        };
        mSceneView.setupAccessibility();
        activity.setContentView(mSceneView);
        // Lets the view be laid out so its scene exists for getScene.
        run(20);
        Scene scene = mSceneView.getScene();
        Resources res = app.getResources();

        // Wired as HomeFragment and MainView do.
        PackageHandler packages = app.getPackageHandler();
        packages.load();
        BadgeManager badges = StorageManager.getBadgeManager(app);
        FolderManager folders = StorageManager.getFolderManager(app, packages, new Worker());
        // Registering the loader and view creator for ActivityItem lets the stage load resources
        // for the two items and build their views.
        ResourceLoaderFactory.getFactory().registerLoader(ActivityItem.class,
                new ActivityResourceLoader(app, packages, badges));
        PageItemViewFactory.getFactory().registerItemViewCreator(ActivityItem.class,
                new ActivityItemViewCreator(res));
        mStage = new Stage(scene, app);
        mStage.createModel(packages, new ResourceHandler(app, ResourceLoaderFactory.getFactory()),
                StorageManager.getStorage(app), folders, badges,
                StorageManager.getShortcutManager(app));
        // The same grid goes to the presenter, to the stage view and to the tests' cell-width
        // checks.
        mGrid = StagePresenter.createStageGrid(res);
        mTransferView = new TransferView(scene);
        mStage.createPresenter(packages, StorageManager.getStatistics(app, packages), mGrid,
                mTransferView, new ItemCreatorImpl(res, new Handler(Looper.getMainLooper()),
                        StorageManager.getShortcutManager(app), folders));
        mStage.createStageView(res, mGrid);
        mStage.initializeView();
        scene.addChild(mStage.getView());
        scene.addChild(mTransferView);
        // Items are added only after the model has loaded.
        waitFor(() -> mStage.getModel().isLoaded());

        mFirst = addItem("Main", 0);
        mSecond = addItem("Other", 2);
        // Views may come later than the model's add, so they are waited for before any test reads
        // them.
        waitFor(() -> view(mFirst) != null && view(mSecond) != null);
    }

    @Test
    public void itemsAreLaidOutInCells() {
        // Positions 0 and 2 are columns 0 and 3: the stage keeps its middle column free.
        assertEquals(3 * mGrid.getCellWidth(), view(mSecond).getX() - view(mFirst).getX(), 0f);
        // Each item's view is exactly one cell wide, after rounding.
        assertEquals(mGrid.getCellWidth(), Math.round(view(mFirst).getWidth()));
    }

    @Test
    public void dragToFreeCellMovesItem() {
        float[] from = center(mFirst);
        float[] to = center(mSecond);
        // The target is one cell right of the second item: column 4, which is position 3 since the
        // middle column is skipped.
        to[0] += mGrid.getCellWidth();
        longPress(from);
        // The long press starts a transfer and takes the item out of the model while it is
        // carried.
        assertTrue(mTransferView.isInTransfer());
        assertFalse(mStage.getModel().getItems().contains(mFirst));
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);

        assertFalse(mTransferView.isInTransfer());
        assertEquals(3, mStage.getModel().getItemWithId(mFirst.getUniqueId()).getLocation().position);
    }

    @Test
    public void releaseOutsideAnyTargetPutsItemBack() {
        float[] from = center(mFirst);
        longPress(from);
        // The release point keeps the x but has a y of 5, near the top edge and outside any
        // target.
        touch(MotionEvent.ACTION_MOVE, new float[] {from[0], 5f});
        touch(MotionEvent.ACTION_UP, new float[] {from[0], 5f});

        assertFalse(mTransferView.isInTransfer());
        // The item is back at position 0 and its view is set visible again.
        assertEquals(0, mStage.getModel().getItemWithId(mFirst.getUniqueId()).getLocation().position);
        assertTrue(view(mFirst).isSetToVisible());
    }

    private Item addItem(String name, int position) {
        ActivityItem item = new ActivityItem(PKG, PKG + "." + name);
        item.setPageViewName("stage");
        item.setLocation(new ItemLocation(0, position));
        assertTrue(mStage.getModel().addItemToStage(item));
        return item;
    }

    private PageItemView view(Item item) {
        return mStage.getView().getPageItem(item.getUniqueId());
    }

    /** The screen centre of the item's view, as last drawn. */
    private float[] center(Item item) {
        // Drawing once brings the view's transforms up to date, so the bounds reflect where it now
        // is.
        mSceneView.draw(new Canvas(Bitmap.createBitmap(mSceneView.getWidth(),
                mSceneView.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF bounds = new RectF();
        ComponentTransform.calculateBoundingRect(view(item), bounds);
        return new float[] {bounds.centerX(), bounds.centerY()};
    }

    /**
     * Holds the press for a second of clock time, which the drag tests rely on to start a
     * transfer.
     */
    private void longPress(float[] at) {
        touch(MotionEvent.ACTION_DOWN, at);
        run(1000);
    }

    private void touch(int action, float[] at) {
        if (action == MotionEvent.ACTION_DOWN) {
            mTime = SystemClock.uptimeMillis();
        }
        // Each event carries the gesture's down time and the current time as its event time, with
        // no meta state.
        mSceneView.dispatchTouchEvent(MotionEvent.obtain(mTime, SystemClock.uptimeMillis(), action,
                at[0], at[1], 0));
        // A short run lets the scene handle each event before the next one.
        run(20);
    }

    /**
     * Runs the main looper for a while in small clock steps. The scene reposts its update at once
     * while an animation runs, so the clock must move on between the runs for it to end.
     */
    private static void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // For millis of 20 this makes 4 steps of 5 ms; each step runs at most 20 pending tasks, so
        // a task that keeps reposting cannot hold the loop.
        for (long time = 0; time < millis; time += 5) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            for (int i = 0; i < 20 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries, each advancing 10 ms of clock and sleeping 10 ms of real time for
        // background threads; the final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run(10);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
