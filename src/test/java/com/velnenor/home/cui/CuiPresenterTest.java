/*
 * Drives the customization menu on a started home and checks what its picks do. setUp installs a
 * launcher app and a wallpaper picker, injects a widget host whose next id is fixed, then starts
 * the home and opens the menu. Each test waits in the scene for a menu entry or a grid cell and
 * clicks its button. It then checks the desktop model, storage, the started intent or the
 * wallpaper manager. All lookups poll through waitFor, because menus and grids are filled in by
 * work that the looper runs later.
 */
package com.velnenor.home.cui;

import static com.velnenor.home.HomeUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.home.HomeActivity;
import com.velnenor.home.HomeUser;
import com.velnenor.home.TestHelper;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.WidgetItem;
import com.velnenor.home.desktop.DesktopPresenter;
import com.velnenor.home.storage.StorageManager;
import com.velnenor.home.ui.widget.HomeAppWidgetHost;
import com.velnenor.home.ui.widget.HomeAppWidgetHostFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** The customization UI opens on the desktop, and its picks add apps, widgets and wallpapers. */
@RunWith(RobolectricTestRunner.class)
public class CuiPresenterTest {

    /**
     * APP answers the launcher filter, PICKER only ACTION_SET_WALLPAPER, and WIDGET is only a
     * provider name given to the widget manager shadow.
     */
    private static final ComponentName APP =
            new ComponentName("com.example.notes", "com.example.notes.Main");
    private static final ComponentName PICKER =
            new ComponentName("com.example.walls", "com.example.walls.Pick");
    private static final ComponentName WIDGET =
            new ComponentName("com.example.clock", "com.example.clock.Provider");

    /**
     * The temporary folder holds the APK files and the test image, and JUnit deletes it after each
     * test.
     */
    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();

    private Scene mScene;
    private DesktopPresenter mDesktop;
    private TestHelper mHelper;

    @Before
    public void setUp() throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Packages are installed before the home is built, so the home's first load already finds
        // them.
        install(APP, launcher);
        install(PICKER, new IntentFilter(Intent.ACTION_SET_WALLPAPER));

        // The factory's test hook gives the widget manager a host whose next id the test chooses.
        HomeAppWidgetHost host = new HomeAppWidgetHost(RuntimeEnvironment.getApplication(), 1);
        // The host hands out id 7 next, which pickedWidgetIsBoundAndAdded then expects on the
        // added widget item.
        shadowOf(host).setAppWidgetIdToAllocate(7);
        // The static hook must be set before HomeUser builds the activity and is cleared right
        // after, so the field does not keep this host beyond this build.
        ReflectionHelpers.setStaticField(HomeAppWidgetHostFactory.class,
                "sInjectedTestAppWidgetHost", host);
        HomeActivity activity = new HomeUser().activity;
        ReflectionHelpers.setStaticField(HomeAppWidgetHostFactory.class,
                "sInjectedTestAppWidgetHost", null);
        mHelper = activity.getTestHelper();
        mScene = mHelper.getScene();
        mDesktop = mHelper.getDesktop().getPresenter();
        // Every test starts from the main menu that showCUI opens.
        mDesktop.showCUI();
    }

    @Test
    public void mainMenuOpensLevelsAndBackGoesUpThenCloses() {
        // Waiting for all four top-level entries means the whole main menu has been built before
        // any click.
        int[] menu = {R.id.cui_widgets, R.id.cui_apps, R.id.cui_wallpapers, R.id.cui_themes};
        for (int id : menu) {
            waitFor(() -> mScene.findById(id) != null);
        }
        assertTrue(mDesktop.isCUIVisible());

        click(mScene.findById(R.id.cui_apps));
        // Opening the apps level removes the main menu entries, so cui_apps vanishing shows that
        // the level changed.
        waitFor(() -> mScene.findById(R.id.cui_apps) == null);
        assertTrue(mDesktop.backButtonPressed());
        waitFor(() -> mScene.findById(R.id.cui_apps) != null);
        assertTrue(mDesktop.isCUIVisible());
        assertTrue(mDesktop.backButtonPressed());
        assertFalse(mDesktop.isCUIVisible());
    }

    @Test
    public void pickedAppGoesToDesktopAndStorage() {
        open(R.id.cui_apps);
        // Cells are matched through equals on their item, so a new ActivityItem with the same
        // package and class finds the app's cell.
        click(waitForItem(new ActivityItem(APP.getPackageName(), APP.getClassName())));
        // Both the in-memory desktop model and the rows stored for "desktop" must hold the app.
        waitFor(() -> containsApp(mHelper.getDesktop().getModel().getItems())
                && containsApp(StorageManager.getStorage(RuntimeEnvironment.getApplication())
                        .getPageViewItems("desktop")));
    }

    @Test
    public void pickedWidgetIsBoundAndAdded() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = WIDGET;
        info.label = "Clock";
        info.minWidth = 40;
        info.minHeight = 40;
        ShadowAppWidgetManager widgets =
                shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        widgets.addInstalledProvider(info);
        // The shadow manager grants binding, so the pick can bind the widget id.
        widgets.setAllowedToBindAppWidgets(true);

        open(R.id.cui_widgets);
        // With null any non-menu cell matches. The one installed provider gives the first cell,
        // which the assert then confirms by class name.
        CuiGridItemView view = waitForItem(null);
        assertEquals(WIDGET.getClassName(),
                ((CuiGridWidgetLeafItem) view.getCuiGridItem().getItem()).getClassName());
        click(view);
        // The widget item must carry the id 7 prepared in setUp and the provider's class name.
        waitFor(() -> mHelper.getDesktop().getModel().getItems().stream().anyMatch(item ->
                item instanceof WidgetItem && ((WidgetItem) item).getAppWidgetId() == 7
                        && WIDGET.getClassName().equals(((WidgetItem) item).getClassName())));
    }

    @Test
    public void wallpaperPickerIsStartedAndPickedImageIsSet() throws IOException {
        open(R.id.cui_wallpapers);
        CuiGridItemView picker =
                waitForItem(new ActivityItem(PICKER.getPackageName(), PICKER.getClassName()));
        click(picker);
        // getNextStartedActivity() takes the oldest started intent off the shadow's queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SET_WALLPAPER, started.getAction());
        assertEquals(PICKER, started.getComponent());

        // The image folder is fixed under /etc, so the test hands the presenter's own listener
        // an image cell for a file of its own.
        File image = mFolder.newFile("red.png");
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A 4 x 4 bitmap is filled with a single color, so any pixel read back shows whether this
        // file became the wallpaper.
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The leaf carries only the image's path. Its label and icon resources are empty.
        CuiGridItem leaf = new CuiGridWallpaperItem(
                CuiGridItem.CuiGridItemType.ITEM_WALLPAPER_LEAF,
                new CuiGridLabelAndIconResource(null, null, null, null), null, image.getPath(),
                null);
        // A new cell is built with the picker cell's private listener, so clicking it follows the
        // presenter's path for a picked image.
        click(CuiGridItemViewFactory.createGridItemView(mScene,
                CuiGridHandler.CuiGridType.GRID_WALLPAPERS, leaf,
                ReflectionHelpers.getField(picker, "mEventListener"), leaf.getResource()));
        ShadowWallpaperManager wallpaper = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(WallpaperManager.class));
        waitFor(() -> wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // Pixel (1, 1) lies inside the 4 x 4 image and must be exactly red after the wallpaper is
        // set.
        assertEquals(Color.RED, wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(1, 1));
    }

    /** Installs a package with an APK file, as the package handler counts only those. */
    private void install(ComponentName activity, IntentFilter filter) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = activity.getPackageName();
        // newFile() creates an empty file that exists on disk, which is enough for sourceDir.
        info.applicationInfo.sourceDir = mFolder.newFile().getPath();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, filter);
    }

    private void open(int menuId) {
        waitFor(() -> mScene.findById(menuId) != null);
        click(mScene.findById(menuId));
    }

    /** Waits for the grid cell holding the given item, or for any cell when it is null. */
    private CuiGridItemView waitForItem(Object item) {
        // The one-element array lets the lambda keep the cell it found, since a captured local
        // must be effectively final.
        CuiGridItemView[] found = new CuiGridItemView[1];
        // The search starts at cui_menu. findById may still return null there, and find handles
        // that.
        waitFor(() -> (found[0] = find(mScene.findById(R.id.cui_menu), item)) != null);
        return found[0];
    }

    private static CuiGridItemView find(Component parent, Object item) {
        // Main menu cells are skipped so that a null item never matches a top-level entry.
        if (parent instanceof CuiGridItemView && !(parent instanceof MainMenuGridItemView)) {
            CuiGridItemView view = (CuiGridItemView) parent;
            if (item == null || item.equals(view.getCuiGridItem().getItem())) {
                return view;
            }
        }
        // The search is depth-first in child order and returns the first match. A null parent ends
        // the search with null.
        for (int i = 0; parent != null && i < parent.getNbrChildren(); i++) {
            CuiGridItemView view = find(parent.getChild(i), item);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static boolean containsApp(List<Item> items) {
        return items.contains(new ActivityItem(APP.getPackageName(), APP.getClassName()));
    }

    private static void click(Component view) {
        // A missing view fails with a clear assertion instead of a cast error. The click goes
        // straight to the cell's button at its own (0, 0).
        assertNotNull(view);
        ((CuiGridItemView) view).mButton.click(0, 0);
    }
}
