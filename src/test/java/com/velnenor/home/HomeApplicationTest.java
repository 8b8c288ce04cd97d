/*
 * Checks that the application's receiver turns SD card availability broadcasts into PackageHandler
 * state and listener calls. A launchable activity is registered for one package, which is then
 * announced as added, made unavailable and made available again. The handler does its work on its
 * own thread, so each step polls while draining the main looper, where the listener's callbacks
 * arrive.
 */
package com.velnenor.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.home.model.OnPackageChangeListener;
import com.velnenor.home.model.PackageHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * SD card broadcasts reach the PackageHandler through the receiver HomeApplication registers.
 * (Package broadcasts are the path of PackageChangeJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeApplicationTest {

    private static final String PKG = "com.example.notes";
    private static final String ACTIVITY = PKG + ".Main";

    private HomeApplication mApp;
    private PackageHandler mHandler;
    /**
     * Each listener call as text, such as "added com.example.notes", for the waits to look for.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        mApp = (HomeApplication) RuntimeEnvironment.getApplication();
        mHandler = mApp.getPackageHandler();
        mHandler.addOnPackageChangeListener(new OnPackageChangeListener() {
            public void onPackageAdded(String p) { mEvents.add("added " + p); }
            public void onPackageChanged(String p) { mEvents.add("changed " + p); }
            public void onPackageRemoved(String p) { mEvents.add("removed " + p); }
        }, new Handler(Looper.getMainLooper()));

        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        ComponentName main = new ComponentName(PKG, ACTIVITY);
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter makes PKG a launchable app for the handler.
        pm.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void externalAppMovesInAndOutOfUnavailableSet() throws Exception {
        // A plain install, not a replacement.
        sendPackage(Intent.ACTION_PACKAGE_ADDED, false);
        waitFor(() -> mEvents.contains("added " + PKG));

        sendAvailability(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        waitFor(() -> mHandler.getUnavailableApps().contains(PKG));
        // While unavailable, the activity counts as not installed even though it is still
        // registered.
        assertFalse(mHandler.isActivityInstalled(PKG, ACTIVITY));

        // Cleared so that the next wait needs a fresh "added" event, not the one from the install.
        mEvents.clear();
        sendAvailability(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        // Coming back is reported as an add.
        waitFor(() -> mEvents.contains("added " + PKG));
        assertFalse(mHandler.getUnavailableApps().contains(PKG));
        assertTrue(mHandler.isActivityInstalled(PKG, ACTIVITY));
    }

    private void sendPackage(String action, boolean replacing) {
        // Package broadcasts name the package in a package: URI.
        Intent intent = new Intent(action, Uri.parse("package:" + PKG));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        mApp.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendAvailability(String action) {
        Intent intent = new Intent(action);
        // Availability broadcasts list the packages in an extra instead.
        intent.putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] {PKG});
        mApp.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The handler works on its own thread and posts to the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of draining the main looper and sleeping 20 ms, about five seconds.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Sleeping only after a failed check lets a condition that is met early return at
            // once.
            Thread.sleep(20);
        }
        fail("condition not reached");
    }
}
