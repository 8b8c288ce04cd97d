/*
 * Sets up a home start under Robolectric so its result can be looked at by hand. The apps of the
 * table are installed and a gradient wallpaper is set before the activity is built, so the first
 * run finds both. The main looper is then idled until every model counts as loaded. A screenshot
 * is composed from the stored wallpaper and the window's decor view, and the item labels are
 * printed with their places.
 */
package com.velnenor.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Looper;
import android.view.View;

import com.velnenor.flix.ShadowCamera;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.desktop.DesktopModel;
import com.velnenor.home.model.Model;
import com.velnenor.home.ui.pageview.PageItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start, as a phone does it: a few launchable apps and a wallpaper, then
 * HomeActivity built and resumed, the main looper run until the first-run customization has
 * placed the apps and the app tray has its first page, and the window drawn over the wallpaper.
 * Saves target/start.png and prints what the desktop, stage and app tray hold. Not a test of the
 * suite (the name does not end in Test); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Package, activity and label of the installed apps; most are named by the first run. */
    private static final String[][] APPS = {
        {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone"},
        {"com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts"},
        {"com.android.messaging",
                "com.android.messaging.ui.conversationlist.ConversationListActivity", "Messages"},
        {"com.android.browser", "com.android.browser.BrowserActivity", "Browser"},
        {"com.android.camera2", "com.android.camera.CameraLauncher", "Camera"},
        {"com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery"},
        {"com.android.settings", "com.android.settings.Settings", "Settings"},
        {"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock"},
        {"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator"},
        {"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar"},
        {"com.example.notes", "com.example.notes.Notes", "Notes"},
    };

    @Test
    public void start() throws Exception {
        // The application serves both the package manager shadow and the wallpaper manager, before
        // and after the activity exists.
        Application app = RuntimeEnvironment.getApplication();
        for (String[] a : APPS) {
            // Each row is package, activity class and label, in that column order.
            install(app, new ComponentName(a[0], a[1]), a[2]);
        }
        // 720 x 1280 pixels matches the config's 360 x 640 dp screen at xhdpi's density of 2.
        Bitmap wallpaper = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The gradient runs from y 0 to y 1280, so it spans the bitmap's full height from the
        // first color at the top to the second at the bottom.
        paint.setShader(new LinearGradient(0, 0, 0, 1280, 0xff1e3c72, 0xff2a9d8f,
                Shader.TileMode.CLAMP));
        new Canvas(wallpaper).drawPaint(paint);
        // The wallpaper is kept by the shadowed WallpaperManager, and the screenshot below reads
        // it back under FLAG_SYSTEM.
        WallpaperManager.getInstance(app).setBitmap(wallpaper);

        // setup() takes the activity through create, start and resume and makes it visible, using
        // the same MAIN/HOME intent that starts a home.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        TestHelper helper = activity.getTestHelper();
        // The loop polls at most 500 times, about 5 s of sleep, and does not fail when time runs
        // out. getDesktop() is checked for null first because the desktop may not exist yet.
        for (int i = 0; i < 500 && !(helper.getDesktop() != null
                && loaded(helper.getDesktop().getModel()) && loaded(helper.getStage().getModel())
                && helper.getAppTray().getView().findPage(0) != null); i++) {
            // idle() runs the tasks already due without moving the clock, and the sleep gives
            // other threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs whatever was posted during the final check.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // The destination rect stretches the wallpaper over the whole shot before the window is
        // drawn on top of it.
        canvas.drawBitmap(shadowOf(WallpaperManager.getInstance(app))
                .getBitmap(WallpaperManager.FLAG_SYSTEM), null,
                new Rect(0, 0, shot.getWidth(), shot.getHeight()), null);
        decor.draw(canvas);
        // The relative path resolves against the working directory, and mkdirs() creates target
        // when it is missing.
        File file = new File("target/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        DesktopModel desktop = helper.getDesktop().getModel();
        System.out.println("Desktop: " + desktop.getPageCount() + " pages, home page "
                + desktop.getHomePageId() + ":" + labels(desktop));
        System.out.println("Stage:" + labels(helper.getStage().getModel()));
        StringBuilder tray = new StringBuilder();
        for (PageItemView view : helper.getAppTray().getView().findPage(0).getAllItemViews()) {
            tray.append(' ').append(view.getName());
        }
        System.out.println("App tray: " + helper.getAppTray().getView().getPageCount()
                + " page(s), first page:" + tray);
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /** Whether the model has read its items and the icons and labels of all of them. */
    private static boolean loaded(Model model) {
        // The loop returns false at the first item whose icon and label are not ready yet.
        for (Item item : model.getItems()) {
            if (!model.hasResource(item)) {
                return false;
            }
        }
        // An empty model passes the loop, so getCount() > 0 keeps a model that is still empty from
        // counting as loaded.
        return model.isLoaded() && model.getCount() > 0;
    }

    /** Labels of the model's items with their places (page/column/row or stage position). */
    private static String labels(Model model) {
        StringBuilder text = new StringBuilder();
        for (Item item : model.getItems()) {
            ItemLocation at = item.getLocation();
            // A position of 0 or more marks a stage slot and prints as " Phone (0)". Otherwise the
            // page and grid cell are printed, e.g. page 1, column 2, row 3 gives " Clock (1/2,3)".
            text.append(' ').append(model.getResource(item).getLabel()).append(at.position >= 0
                    ? " (" + at.position + ")"
                    : " (" + at.page + "/" + at.grid.col + "," + at.grid.row + ")");
        }
        return text.toString();
    }

    private static void install(Application app, ComponentName component, String label)
            throws Exception {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = component.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // sourceDir points at a real temp file, so the package has an APK file on disk.
        info.applicationInfo.sourceDir = File.createTempFile("app", ".apk").getPath();
        packages.installPackage(info);
        ActivityInfo activity = packages.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        // The label is set on the returned ActivityInfo, and the info is then written back so that
        // the package manager reports the label.
        packages.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(component, filter);
    }
}
