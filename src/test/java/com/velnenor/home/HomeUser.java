package com.velnenor.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.flix.ShadowCamera;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.home.data.Item;
import com.velnenor.home.storage.StorageManager;
import com.velnenor.home.ui.pageview.PageItemView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * A user at the home screen of the tests: installs apps, starts HomeActivity as the phone would
 * and touches its main view. Tests that touch run with {@link ShadowCamera} and native graphics,
 * so that the scene's 3D layer is drawn, and hit, where a phone has it.
 */
public class HomeUser {

    public final ActivityController<HomeActivity> controller;

    public final HomeActivity activity;

    public final MainView mainView;

    private Canvas mCanvas;

    private long mDownTime;

    /** Installs the launchable activities ("package/class"), then starts and resumes the home. */
    public HomeUser(String... components) {
        for (String component : components) {
            install(component);
        }
        // Storage is cleared after the installs and before the activity is built, so the home
        // starts empty and not with what an earlier test stored.
        StorageManager.clear();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        mainView = activity.getTestHelper().getHomeFragment().getMainView();
        waitForStart(activity);
    }

    /**
     * Runs the main looper until the home's start has loaded the desktop, the stage and the app
     * tray's first page, so that no work of the start is left to run in a later test.
     */
    public static void waitForStart(HomeActivity activity) {
        TestHelper helper = activity.getTestHelper();
        waitFor(() -> helper.getDesktop() != null && helper.getDesktop().getModel().isLoaded()
                && helper.getStage().getModel().isLoaded()
                && helper.getAppTray().getView().findPage(0) != null);
        // The condition can be met before everything the start posted has run. The extra 500 ms
        // runs that work out here, so it does not run in a later test.
        run(500);
    }

    /** Installs a launchable activity ("package/class") as an app with its own APK file. */
    public static void install(String component) {
        ComponentName name = ComponentName.unflattenFromString(component);
        ShadowPackageManager packages =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = name.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name.getPackageName();
        try {
            // Each call gets a new temp file, so every app has an APK path of its own. A failed
            // file creation fails the test.
            info.applicationInfo.sourceDir = File.createTempFile("app", ".apk").getPath();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        packages.installPackage(info);
        // The label is the short class name, e.g. ".Main" for "com.example.notes/.Main".
        packages.addActivityIfNotPresent(name).nonLocalizedLabel = name.getShortClassName();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(name, filter);
    }

    /** Tells the home, as the system does, that a package was added or removed or updated. */
    public static void sendPackage(String action, String packageName, boolean replacing) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action,
                Uri.parse("package:" + packageName)).putExtra(Intent.EXTRA_REPLACING, replacing));
        run(300);
    }

    /** Draws a frame of the screen. */
    public void draw() {
        // The canvas is made once, at the view's size at the first draw. A later change of the
        // view's size is not followed.
        if (mCanvas == null) {
            mCanvas = new Canvas(Bitmap.createBitmap(mainView.getWidth(), mainView.getHeight(),
                    Bitmap.Config.ARGB_8888));
        }
        mainView.draw(mCanvas);
    }

    /** Draws the screen and returns where a point of the component (fractions) landed on it. */
    public float[] point(Component component, float x, float y) {
        // Drawing first brings the component's transform up to the frame that touches will hit.
        draw();
        float[] xy = new float[2];
        ComponentTransform.transformComponentPointToScreen(component, x, y, xy);
        return xy;
    }

    public float[] center(Component component) {
        return point(component, 0.5f, 0.5f);
    }

    /** Taps the screen. */
    public void tap(float[] at) {
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_UP, at);
        run(300);
    }

    /** Long presses at one point, moves the finger in steps to the other and lets go there. */
    public void drag(float[] from, float[] to) {
        touch(MotionEvent.ACTION_DOWN, from);
        // 700 ms held still turns the down into a long press before the finger moves.
        run(700);
        // Four equal steps: from (0, 0) to (100, 40) the finger passes (25, 10), (50, 20), (75,
        // 30) and (100, 40).
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, new float[] {from[0] + (to[0] - from[0]) * i / 4,
                    from[1] + (to[1] - from[1]) * i / 4});
            run(200);
        }
        touch(MotionEvent.ACTION_UP, to);
        run(1000);
    }

    /** Sends a touch event to the main view after drawing the screen, as a frame would. */
    public void touch(int action, float[] at) {
        // The down time is kept so that the MOVE and UP events of a gesture carry the same down
        // time as their DOWN.
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = SystemClock.uptimeMillis();
        }
        draw();
        MotionEvent event = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action,
                at[0], at[1], 0);
        // Drawing first gives hit tests the current frame's layout.
        mainView.dispatchTouchEvent(event);
        event.recycle();
        run(20);
    }

    /** The unique ids of the items that storage holds for a page view. */
    public static Set<Long> stored(String pageViewName) {
        return ids(StorageManager.getStorage(RuntimeEnvironment.getApplication())
                .getPageViewItems(pageViewName));
    }

    /** The unique ids of the items. */
    public static Set<Long> ids(List<Item> items) {
        // A TreeSet returns the ids sorted, and a repeated id is kept only once.
        Set<Long> ids = new TreeSet<>();
        for (Item item : items) {
            ids.add(item.getUniqueId());
        }
        return ids;
    }

    /** The items that the page views under the component show. */
    public static List<Item> shownIn(Component component) {
        List<Item> items = new ArrayList<>();
        for (PageItemView view : itemViews(component)) {
            items.add(view.getItem());
        }
        return items;
    }

    /** The package names of the items that the page views under the component show. */
    public static List<String> packagesShownIn(Component component) {
        List<String> packages = new ArrayList<>();
        for (Item item : shownIn(component)) {
            packages.add(item.getPackageName());
        }
        return packages;
    }

    /** The item views under the component, in drawing order. */
    public static List<PageItemView> itemViews(Component component) {
        List<PageItemView> views = new ArrayList<>();
        for (int i = 0; i < component.getNbrChildren(); i++) {
            Component child = component.getChild(i);
            // An item view is collected but not searched further. Any other child is searched in
            // turn.
            if (child instanceof PageItemView) {
                views.add((PageItemView) child);
            } else {
                views.addAll(itemViews(child));
            }
        }
        return views;
    }

    /** The first component of the type in the tree under the root, the root included. */
    public static <T extends Component> T find(Component root, Class<T> type) {
        // Depth first, the parent before its children. Returns null when nothing under the root
        // matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; i < root.getNbrChildren(); i++) {
            T found = find(root.getChild(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper for a while. The clock moves on in frames of 16 ms, as the scene's
     * animations, which repost their update at once, would never end at a standing clock.
     */
    public static void run(int millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Time goes in whole frames, rounded up: run(20) runs two frames and moves the clock by 32
        // ms.
        for (int time = 0; time < millis; time += 16) {
            // At most 50 tasks per frame, so a task that reposts itself cannot keep the loop from
            // moving the clock.
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    /** Storage, loaders and folder makers work on their own threads and post to the main looper. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round moves the clock by 16 ms and also sleeps 10 ms of real time for the other
        // threads. After 500 rounds the assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            run(16);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
