/*
 * Runs the icon picker against a package installed in Robolectric's package manager, with one
 * activity per icon id, and checks what it hands back. The picker loads on an AsyncTask, so setup
 * runs tasks at once and drains the main looper before any assertion. Tapping a cell must finish
 * with the package and the icon's full resource name, and a package without icons must cancel.
 */
package com.quadania.preferences.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;

import com.quadania.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class IconGridInterfaceTest {

    private static final String PACKAGE = "com.example.icons";

    /** Installs PACKAGE with one activity per icon; its resources are the launcher's own. */
    private static Activity pick(int... icons) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.activities = new ActivityInfo[icons.length];
        for (int i = 0; i < icons.length; i++) {
            info.activities[i] = new ActivityInfo();
            info.activities[i].name = PACKAGE + ".Activity" + i;
            info.activities[i].packageName = PACKAGE;
            info.activities[i].applicationInfo = info.applicationInfo;
            info.activities[i].icon = icons[i];
        }
        shadowOf(context.getPackageManager()).installPackage(info);
        // The fake package shares the launcher's resources, so the launcher and platform drawable
        // ids used below resolve for it.
        ShadowPackageManager.resources.put(PACKAGE, context.getResources());
        // Runs AsyncTask work on the calling thread, so loading is done by the time setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Intent intent = new Intent(context, IconGridInterface.class)
                .putExtra("package", PACKAGE).putExtra("type", "apps");
        Activity activity = Robolectric.buildActivity(IconGridInterface.class, intent).setup().get();
        // Runs whatever the load posted to the main looper before the activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void tappedIconIsReturned() throws Exception {
        Activity activity = pick(R.drawable.homescreen_application_launcher,
                R.drawable.homescreen_application_launcher, android.R.drawable.sym_def_app_icon);
        // Other apps start it for a result.
        assertTrue(activity.getPackageManager()
                .getActivityInfo(activity.getComponentName(), 0).exported);
        GridView grid = (GridView) activity.findViewById(android.R.id.list);
        // Three activities but two cells: the two activities that share one drawable give a single
        // entry.
        assertEquals(2, grid.getAdapter().getCount());

        // Position 1 is the second distinct icon, the platform's sym_def_app_icon.
        grid.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(PACKAGE, result.getStringExtra("package"));
        assertEquals("android:drawable/sym_def_app_icon", result.getStringExtra("resource"));
    }

    @Test
    public void packageWithoutIconsCancels() {
        // No activities, so there is nothing to pick.
        Activity activity = pick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
