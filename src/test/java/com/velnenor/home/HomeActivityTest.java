/*
 * Drives a Robolectric-run HomeActivity through a HomeUser built with six activity component
 * names, then checks the home screen end to end. It covers what the first frame draws, how the
 * Home intent and the Back key close the app tray and an open folder and return to the home page,
 * which orientation the activity requests, and what survives a restart or a configuration change.
 * setUp waits until the desktop model holds three items, so every test starts from the first-run
 * desktop with page 2 current. The private helpers at the end turn taps, swipes, key events and
 * broadcasts into calls on HomeUser and its activity controller. Each helper then lets the
 * scheduler run so animations finish before the assertions.
 */
package com.velnenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.quadania.launcher.R;
import com.velnenor.flix.SceneView;
import com.velnenor.flix.ShadowCamera;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Scene;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.desktop.Desktop;
import com.velnenor.home.ui.pageview.PageItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** HomeActivity as the home screen: its start, the Home and Back keys, orientation, restarts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /**
     * The running home and its touch input; tests that restart build a second HomeUser locally and
     * leave this one destroyed.
     */
    private HomeUser mUser;
    /**
     * Both belong to the activity created in setUp; after a recreate or a new HomeUser, tests look
     * up the new objects through fragment() or the new activity instead.
     */
    private TestHelper mHelper;
    private Desktop mDesktop;

    @Before
    public void setUp() {
        // The first run puts Camera, Settings and a folder of Clock and Calculator on the home
        // page, Phone and Browser on the stage.
        mUser = new HomeUser("com.android.camera2/com.android.camera.CameraLauncher",
                "com.android.settings/.Settings", "com.android.deskclock/.DeskClock",
                "com.android.calculator2/.Calculator", "com.android.dialer/.DialtactsActivity",
                "com.android.browser/.BrowserActivity");
        mHelper = mUser.activity.getTestHelper();
        mDesktop = mHelper.getDesktop();
        // Three is Camera, Settings and the folder on the home page; the wait is needed because
        // the model fills in after the activity has started.
        HomeUser.waitFor(() -> mDesktop.getModel().getCount() == 3);
    }

    @Test
    public void startShowsDesktopStageAndAppTrayButtonOverTheWallpaper() {
        // Page 2 is the home page the first run opens on; the Home and Back tests expect to come
        // back to this same index.
        assertEquals(2, mDesktop.getView().getCurrentPage());
        // shownIn reads the items the current page view displays, and they must equal what the
        // model holds for that page.
        assertEquals(mDesktop.getModel().getItemsOnPage(2),
                HomeUser.shownIn(mDesktop.getView().getCurrentPageView()));
        // Phone and Browser.
        assertEquals(2, HomeUser.shownIn(mHelper.getStage().getView()).size());
        assertFalse(mHelper.getAppTray().getView().isVisible());
        // The window needs this flag for the wallpaper to be shown behind it, which the
        // transparent pixel checked below depends on.
        assertTrue((mUser.activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0);

        // Renders the main view into an offscreen ARGB bitmap so pixels can be read; the class's
        // native graphics mode makes the draw really rasterize.
        Bitmap screen = Bitmap.createBitmap(mUser.mainView.getWidth(),
                mUser.mainView.getHeight(), Bitmap.Config.ARGB_8888);
        mUser.mainView.draw(new Canvas(screen));
        float[] button = mUser.center(appTrayButton());
        float[] app = mUser.center(view(app()));
        // Shifting right by 24 without sign extension leaves the alpha byte, so a nonzero value
        // means something was painted at the button's centre and at an app's centre.
        assertTrue(screen.getPixel((int) button[0], (int) button[1]) >>> 24 > 0);
        assertTrue(screen.getPixel((int) app[0], (int) app[1]) >>> 24 > 0);
        // Between the page indicator and the items, the wallpaper shows through.
        assertEquals(0, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 4));
    }

    @Test
    public void homeClosesAppTrayAndFolderThenGoesToHomePage() {
        // The tray must be open before Home, or the assertion that Home hides it would pass
        // without testing anything.
        mUser.tap(mUser.center(appTrayButton()));
        assertTrue(mHelper.getAppTray().getView().isVisible());
        home();
        assertTrue(mDesktop.getView().isVisible());
        assertFalse(mHelper.getAppTray().getView().isVisible());

        // The open folder shows as one child of the open-folder layer, so 1 here and 0 after Home.
        mUser.tap(mUser.center(view(folder())));
        assertEquals(1, folderLayer().getNbrChildren());
        home();
        assertEquals(0, folderLayer().getNbrChildren());

        // Moving left from 80% to 20% of the width turns one page forward, from 2 to 3, so that
        // Home has a page to go back from.
        swipe(0.8f, 0.2f);
        assertEquals(3, mDesktop.getView().getCurrentPage());
        home();
        assertEquals(2, mDesktop.getView().getCurrentPage());
    }

    @Test
    public void backClosesAppTrayAndFolder() {
        mUser.tap(mUser.center(appTrayButton()));
        back();
        assertTrue(mDesktop.getView().isVisible());
        assertFalse(mHelper.getAppTray().getView().isVisible());

        // Back first closes the folder and must not turn the page.
        mUser.tap(mUser.center(view(folder())));
        back();
        assertEquals(0, folderLayer().getNbrChildren());
        assertEquals(2, mDesktop.getView().getCurrentPage());
    }

    @Test
    public void accessoryAndWirelessDisplayRequestOrientationAndAutoRotateSetsDefault() {
        // A phone's UI mode; the host's is undefined, for which the default follows the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, orientation());
        // The default orientation is chosen at start, so the UI mode is switched to a phone's and
        // the activity is recreated; a normal mode then locks to NOSENSOR.
        shadowOf((UiModeManager) mUser.activity.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        mUser.controller.recreate();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, orientation());
        // Traced below: accessory state 1 gives SENSOR, wireless display state 5 keeps SENSOR,
        // accessory 0 while the display is still reported gives USER, and display 0 returns to
        // NOSENSOR.
        accessory(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, orientation());
        wirelessDisplay(5);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, orientation());
        accessory(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, orientation());
        wirelessDisplay(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, orientation());

        // The setting applies from the next start, as the launcher restarts for it.
        mUser.activity.getSharedPreferences("com.quadania.launcher_preferences", 0).edit()
                .putBoolean("autoRotate", true).commit();
        // commit() writes the preference synchronously before the destroy; the next HomeUser
        // starts a fresh activity that reads it and requests USER.
        mUser.controller.pause().stop().destroy();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER,
                new HomeUser().activity.getRequestedOrientation());
    }

    @Test
    public void restartKeepsTheDesktop() {
        // desktop() gives a sorted list of item strings, so the load order doesn't matter; the
        // drag below must change it, or the equality after the restart would prove nothing.
        List<String> firstRun = desktop(mDesktop);
        mUser.drag(mUser.center(view(app())),
                mUser.center(mDesktop.getView().getCurrentPageView()));
        List<String> before = desktop(mDesktop);
        assertNotEquals(firstRun, before);
        mUser.controller.pause().stop().destroy();

        HomeUser restarted = new HomeUser();
        Desktop desktop = restarted.activity.getTestHelper().getDesktop();
        // The reloaded model fills in asynchronously, so the test waits for the saved item count
        // before comparing contents; the restart still opens on page 2.
        HomeUser.waitFor(() -> desktop.getModel().getCount() == before.size());
        assertEquals(before, desktop(desktop));
        assertEquals(2, desktop.getView().getCurrentPage());
    }

    @Test
    public void localeOrFontScaleChangeReplacesTheFragment() {
        HomeFragment first = mHelper.getHomeFragment();
        mUser.controller.recreate();
        // recreate() alone keeps the same fragment instance, which fragment() finds by tag in the
        // new activity.
        assertSame(first, fragment());

        Configuration config = new Configuration(RuntimeEnvironment.getApplication()
                .getResources().getConfiguration());
        config.setLocale(Locale.FRENCH);
        // A locale change gives a new fragment, and the old one's main view is released to null.
        HomeFragment second = changeTo(config);
        assertNotSame(first, second);
        assertNull(first.getMainView());

        // config still carries French, so only fontScale differs from the previous change, and
        // that alone also replaces the fragment.
        config.fontScale = 1.3f;
        assertNotSame(second, changeTo(config));
    }

    @Test
    public void turningThePhoneTellsTheSceneListenersOfTheNewSize() {
        // The callbacks are recorded in call order, so the assertion also checks that the scene
        // hears of the size before the view does, and that onSceneCreated is never called.
        List<String> told = new ArrayList<>();
        mUser.mainView.addLifeCycleListener(new SceneView.SceneListener() {
            @Override
            public void onSceneCreated(SceneView view, Scene scene, int width, int height) {
                told.add("created");
            }

            @Override
            public void onSceneSizeChanged(SceneView view, Scene scene, int prevWidth,
                    int prevHeight, int width, int height) {
                told.add("view " + width + "x" + height);
            }
        });
        mHelper.getScene().getListeners().addChangeListener(
                new ComponentListeners.ChangeListenerAdapter() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                told.add("scene " + (int) width + "x" + (int) height);
            }
        });
        // Sizes before the turn; a view w wide and h high must be reported as h x w afterwards.
        int width = mUser.mainView.getWidth();
        int height = mUser.mainView.getHeight();
        // The retained home is laid out again at the landscape size.
        RuntimeEnvironment.setQualifiers("+land");
        changeTo(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The retained main view survives the change, unlike the locale case.
        assertSame(mUser.mainView, fragment().getMainView());
        assertEquals(List.of("scene " + height + "x" + width, "view " + height + "x" + width),
                told);
    }

    /** Changes the configuration and waits for the home screen to show again. */
    private HomeFragment changeTo(Configuration config) {
        // The host shows the relaunched activity's window, as a phone does.
        mUser.controller.configurationChange(config).visible();
        // Waits until the fragment's main view is shown and the new activity has started, so
        // callers get the fragment of the relaunched activity.
        HomeUser.waitFor(() -> fragment().getMainView().isShown());
        HomeUser.waitForStart(mUser.controller.get());
        return fragment();
    }

    private HomeFragment fragment() {
        // The controller's current activity is the new instance after a recreate or a
        // configuration change, so this finds the fragment tagged "HomeFragment" there.
        return (HomeFragment) mUser.controller.get().getFragmentManager()
                .findFragmentByTag("HomeFragment");
    }

    private Component appTrayButton() {
        return mHelper.getScene().findById(R.id.app_tray_button);
    }

    private Component folderLayer() {
        return mHelper.getScene().findById(R.id.open_folder_layer);
    }

    private PageItemView view(Item item) {
        return mDesktop.getView().getPageItem(item.getUniqueId());
    }

    private Item folder() {
        return first(FolderItem.class);
    }

    private Item app() {
        return first(ActivityItem.class);
    }

    /**
     * Returns the first item of the type in the model's item order and throws AssertionError when
     * there is none, so a test fails with a clear message.
     */
    private Item first(Class<? extends Item> type) {
        for (Item item : mDesktop.getModel().getItems()) {
            if (type.isInstance(item)) {
                return item;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * A null comparator sorts the strings in natural order, so two desktops with the same items
     * compare equal whatever their load order; the comparison is only as fine as Item.toString.
     */
    private static List<String> desktop(Desktop desktop) {
        List<String> items = new ArrayList<>();
        for (Item item : desktop.getModel().getItems()) {
            items.add(item.toString());
        }
        items.sort(null);
        return items;
    }

    /** The system hands Home to the home activity in front as a new intent. */
    private void home() {
        // Home reaches a home activity in front as onNewIntent, not as a new activity; 600 ms lets
        // the closing animations finish.
        mUser.controller.newIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME));
        HomeUser.run(600);
    }

    private void back() {
        // A full press, down then up, as the system delivers it.
        mUser.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mUser.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        HomeUser.run(600);
    }

    /** Swipes across the middle of the screen from one x fraction to the other. */
    private void swipe(float from, float to) {
        // Sends five touches: down at from, four moves in quarter steps, then up at to; for
        // example, from 0.8 to 0.2 on a view 720 px wide goes down at 576, moves to 468, 360, 252
        // and 144, and lifts at 144.
        int w = mUser.mainView.getWidth();
        float y = mUser.mainView.getHeight() / 2f;
        mUser.touch(MotionEvent.ACTION_DOWN, new float[] {w * from, y});
        for (int i = 1; i <= 4; i++) {
            mUser.touch(MotionEvent.ACTION_MOVE, new float[] {w * (from + (to - from) * i / 4), y});
        }
        mUser.touch(MotionEvent.ACTION_UP, new float[] {w * to, y});
        // One second for the page to snap into place.
        HomeUser.run(1000);
    }

    private int orientation() {
        // Reads from the controller's current activity, so it sees the recreated one.
        return mUser.controller.get().getRequestedOrientation();
    }

    private void accessory(int connectionState) {
        // The action and both extras share one prefix; the configuration types value stays fixed
        // and only the connection state varies.
        String liveware = "com.sonyericsson.extras.liveware.";
        broadcast(new Intent(liveware + "ACCESSORY_CONFIGURATION_CHANGE")
                .putExtra(liveware + "extra.EXTRA_ACCESSORY_CONNECTION_STATE", connectionState)
                .putExtra(liveware + "extra.EXTRA_ACCESSORY_CONFIGURATION_TYPES", 1));
    }

    private void wirelessDisplay(int state) {
        broadcast(new Intent(
                "com.velnenor.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED")
                .putExtra("com.velnenor.tvout.wifidisplay.intent.extra.WIFI_DISPLAY_STATE", state));
    }

    private void broadcast(Intent intent) {
        // Sent through the application so registered receivers get it; 50 ms lets them run before
        // the orientation is read.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        HomeUser.run(50);
    }
}
