/*
 * Runs CustomizationProcess against Robolectric's package manager and the real storage, then reads
 * the result back as stored rows. customize() loads the package handler and opens storage and a
 * folder manager. It registers a listener on its own HandlerThread, starts the process and blocks
 * on a latch until completion is reported. The tests cover the first run from default settings, an
 * upgrade from gzip XML files, and the fallback to a first run when those files are incomplete.
 * tearDown clears StorageManager, so every test opens storage anew.
 */
package com.velnenor.home.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.velnenor.flix.util.Worker;
import com.velnenor.home.ApplicationCustomizationFactory;
import com.velnenor.home.HomeApplication;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.storage.StorageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/** First-run and upgrade customization, run as HomeFragment runs it, end in home_database.db. */
@RunWith(RobolectricTestRunner.class)
public class CustomizationProcessTest {

    /**
     * V is the version attribute added to most elements of the older XML. VALUE and LIST are
     * element names used in that format.
     */
    private static final String V = " version=\"1\"";
    private static final String VALUE = "com.sonyericsson.storage.externalfactories.ValueObject";
    private static final String LIST = "java.util.ArrayList";

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clearing drops the storage that StorageManager holds, so the next test does not see
        // these rows.
        StorageManager.clear();
    }

    /** The apps of res/xml/default_settings_*.xml that are installed; the others are left out. */
    @Test
    public void firstRunStoresInstalledItemsOfDefaultSettings() throws Exception {
        install("com.android.settings", "com.android.settings.Settings");
        install("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity");
        install("com.android.deskclock", "com.android.deskclock.DeskClock");
        install("com.android.calculator2", "com.android.calculator2.Calculator");
        // Only these five apps are installed, so any other app in the default settings has no row
        // afterwards.
        install("com.android.dialer", "com.android.dialer.DialtactsActivity");

        assertTrue(customize());
        // The rows are read back through a newly opened database.
        StorageManager.clear();
        Storage storage = StorageManager.getStorage(mContext);

        List<Item> desktop = storage.getPageViewItems("desktop");
        // A TreeSet sorts the names, so the assertion ignores the desktop's order. Tools is a
        // folder name, not an app.
        assertEquals("[GalleryActivity, Settings, Tools]", new TreeSet<>(names(desktop)).toString());
        for (Item item : desktop) {
            if (item instanceof FolderItem) {
                // Inside the Tools folder the order is asserted as read: DeskClock before
                // Calculator.
                assertEquals("[DeskClock, Calculator]",
                        names(storage.getFolderItems((FolderItem) item)).toString());
            }
        }
        assertEquals("[DialtactsActivity]", names(storage.getPageViewItems("stage")).toString());
        // The app tray order is asserted exactly as storage returns it.
        assertEquals("[Settings, DialtactsActivity, GalleryActivity, DeskClock, Calculator]",
                names(storage.getPageViewItems("apptray")).toString());
    }

    @Test
    public void upgradeFromOlderFilesBecomesRows() throws Exception {
        install("com.example.mail", "com.example.mail.Main");
        writeOld("desktop.xml.gz", "<desktop" + V + "><" + LIST + " version=\"2\"><" + VALUE + V
                + "><com.sonyericsson.home.layer.desktop.DesktopItem" + V
                + "><com.sonyericsson.home.layer.desktop.DesktopRect" + V
                + " pane=\"1\" cellx=\"2\" celly=\"3\" spanx=\"1\" spany=\"1\" />"
                + info("com.example.mail", "com.example.mail.Main")
                + "</com.sonyericsson.home.layer.desktop.DesktopItem></" + VALUE + "></" + LIST
                + "></desktop>");
        // The stage list holds an empty value first and the mail app second, so the mail app's
        // stage position is 1.
        writeOld("stage.xml.gz", "<stage" + V + "><" + LIST + " version=\"2\"><" + VALUE + V + " /><"
                + VALUE + V + ">" + info("com.example.mail", "com.example.mail.Main") + "</" + VALUE
                + "></" + LIST + "></stage>");
        // The app tray list holds the mail app and then a group named Games with id f1, which is
        // why the folder is expected at index 1.
        writeOld("apptray.xml.gz", "<apptray" + V
                + "><com.sonyericsson.util.PagedList version=\"2\" pagesize=\"20\"><" + LIST
                + " version=\"2\"><" + VALUE + V + ">" + info("com.example.mail", "com.example.mail.Main")
                + "</" + VALUE + "><" + VALUE + V + "><com.sonyericsson.home.data.InfoGroup" + V
                + " name=\"Games\" id=\"f1\" /></" + VALUE + "></" + LIST
                + "></com.sonyericsson.util.PagedList></apptray>");
        // The map links key f1 to a list holding the chess app. The chess package is never
        // installed, yet the test expects it inside the Games folder.
        writeOld("infogroups.xml.gz", "<infogroups version=\"2\"><java.util.HashMap" + V
                + "><com.sonyericsson.storage.externalfactories.EntryObject" + V
                + "><com.sonyericsson.storage.externalfactories.KeyObject" + V
                + "><java.util.UUID uuid=\"f1\" /></com.sonyericsson.storage.externalfactories.KeyObject><"
                + VALUE + V + "><" + LIST + " version=\"2\"><" + VALUE + V + ">"
                + info("com.example.chess", "com.example.chess.Play") + "</" + VALUE + "></" + LIST
                + "></" + VALUE + "></com.sonyericsson.storage.externalfactories.EntryObject>"
                + "</java.util.HashMap></infogroups>");

        assertTrue(customize());

        Storage storage = StorageManager.getStorage(mContext);
        ActivityItem desktop = (ActivityItem) only(storage.getPageViewItems("desktop"));
        assertEquals("com.example.mail.Main", desktop.getName());
        ItemLocation location = desktop.getLocation();
        assertEquals(1, location.page);
        assertEquals(2, location.grid.col);
        assertEquals(3, location.grid.row);
        assertEquals(1, only(storage.getPageViewItems("stage")).getLocation().position);
        List<Item> tray = storage.getPageViewItems("apptray");
        assertEquals(2, tray.size());
        FolderItem folder = (FolderItem) tray.get(1);
        assertEquals("Games", folder.getName());
        ActivityItem inFolder = (ActivityItem) only(storage.getFolderItems(folder));
        assertEquals("com.example.chess.Play", inFolder.getName());
    }

    /** Without the older stage and app tray files there is nothing to upgrade from. */
    @Test
    public void incompleteOlderFilesGiveFirstRun() throws Exception {
        install("com.android.settings", "com.android.settings.Settings");
        // Only a desktop file is written, with no stage or app tray file.
        writeOld("desktop.xml.gz", "<desktop" + V + " />");

        assertTrue(customize());

        List<Item> desktop = StorageManager.getStorage(mContext).getPageViewItems("desktop");
        // Tools is stored even though neither of its apps is installed here.
        assertEquals("[Settings, Tools]", new TreeSet<>(names(desktop)).toString());
    }

    /** Runs the customization as HomeFragment.doCustomization does; true when it succeeded. */
    private boolean customize() throws InterruptedException {
        PackageHandler packageHandler = ((HomeApplication) mContext).getPackageHandler();
        // The package handler is loaded first so that the process sees the installed packages.
        packageHandler.load();
        Storage storage = StorageManager.getStorage(mContext);
        FolderManager folderManager =
                StorageManager.getFolderManager(mContext, packageHandler, new Worker());
        CustomizationProcess process = new CustomizationProcess();
        process.initialize();
        // Callbacks go to a separate thread's looper because the test thread, which runs
        // Robolectric's main looper, blocks on the latch. Callbacks posted to the main looper
        // would wait behind that block.
        HandlerThread listenerThread = new HandlerThread("listener");
        listenerThread.start();
        final boolean[] success = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        process.addCustomizationListener(new CustomizationProcess.CustomizeListener() {
            @Override
            public void onCustomizationStarted(boolean isUpgrade) {
            }

            @Override
            public void onCustomizationCompleted(boolean ok, boolean executed) {
                // Success needs both flags: the run finished well and customization was actually
                // executed.
                success[0] = ok && executed;
                done.countDown();
            }
        }, new Handler(listenerThread.getLooper()));
        process.customize(mContext, packageHandler, new ApplicationCustomizationFactory(mContext,
                packageHandler, folderManager, storage));
        // The assert fails the test if no completion arrives within 20 s.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Destroying the process and quitting the listener thread release them before the result
        // is returned.
        process.destroy();
        listenerThread.quit();
        return success[0];
    }

    private void install(String packageName, String activity) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        // sourceDir is only a path string, and no file is created for it.
        app.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(mContext.getPackageManager()).installPackage(app);
        ComponentName component = new ComponentName(packageName, activity);
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(component, launcher);
    }

    private static String info(String packageName, String activity) {
        // Builds the older format's element for one app, with its package and activity name as
        // attributes.
        return "<com.sonyericsson.home.data.ActivityInfo" + V + " packagename=\"" + packageName
                + "\" name=\"" + activity + "\" />";
    }

    /** Writes a file as the older version's storage did: gzip XML among the private files. */
    private void writeOld(String name, String xml) throws Exception {
        // Closing the GZIPOutputStream writes the gzip trailer, which a reader needs to read the
        // file to its end. The file lands in the app's private files directory.
        try (OutputStream out = new GZIPOutputStream(
                mContext.openFileOutput(name, Context.MODE_PRIVATE))) {
            // The XML declaration is put in front of the given body, and both are written as UTF-8
            // bytes.
            out.write(("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>" + xml)
                    .getBytes("UTF-8"));
        }
    }

    /** The simple activity names and the folder names of the items, in the order read. */
    private static List<String> names(List<Item> items) {
        List<String> names = new ArrayList<>();
        for (Item item : items) {
            // Any item that is not a folder is cast to ActivityItem.
            String name = item instanceof FolderItem ? ((FolderItem) item).getName()
                    : ((ActivityItem) item).getName();
            // Only the part after the last dot is kept, so "com.android.settings.Settings" gives
            // "Settings". A name with no dot, such as "Tools", stays whole, since lastIndexOf
            // returns -1.
            names.add(name.substring(name.lastIndexOf('.') + 1));
        }
        return names;
    }

    private static Item only(List<Item> items) {
        // On failure the message lists the items that were actually read.
        assertEquals(new ArrayList<>(items).toString(), 1, items.size());
        return items.get(0);
    }
}
