/*
 * Runs the home with four apps, places extra copies of the dialer on the desktop and in the tools
 * folder, then sends package broadcasts as the system would. Two new installs must show in the app
 * tray, a removal flagged as a replacement must only relabel the contacts app, and removing the
 * dialer must clear it from tray, stage and desktop while model and storage stay in step.
 */
package com.velnenor.home.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.quadania.launcher.R;
import com.velnenor.flix.ShadowCamera;
import com.velnenor.home.HomeUser;
import com.velnenor.home.apptray.AppTrayView;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.desktop.Desktop;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.presenter.view.IconLabelView;
import com.velnenor.home.stage.Stage;
import com.velnenor.home.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** Apps installed and removed while the home runs, told by the system's package broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackageChangeJobsTest {

    private static final String DIALER = "com.android.dialer";

    @Test
    public void installedAppsJoinTrayAndRemovedAppLeavesEveryPlace() {
        HomeUser user = new HomeUser(DIALER + "/.DialtactsActivity",
                "com.android.contacts/.activities.PeopleActivity",
                "com.android.deskclock/.DeskClock", "com.android.calculator2/.Calculator");
        Stage stage = user.activity.getTestHelper().getStage();
        Desktop desktop = user.activity.getTestHelper().getDesktop();
        // The dialer is on the stage from the first run; a copy goes on the desktop and one
        // into the tools folder.
        Item copy = new ActivityItem(DIALER, DIALER + ".DialtactsActivity");
        copy.setPageViewName("desktop");
        // Page 2, cell 0,0, one cell in size; the add must succeed for the test to go on.
        copy.setLocation(new ItemLocation(2, 0, 0, 1, 1));
        assertTrue(desktop.getModel().addItemToDesktop(copy));
        // The tools folder is taken from cell 3,3 of desktop page 2 as the first run lays it out.
        FolderItem tools = (FolderItem) desktop.getModel()
                .getItemAtLocation(new ItemLocation(2, 3, 3, 1, 1));
        FolderManager folders = StorageManager.getFolderManager(user.activity, null, null);
        folders.addItem(tools, new ActivityItem(DIALER, DIALER + ".DialtactsActivity"));

        for (String app : new String[] {"com.example.notes/.Notes", "com.example.maps/.Maps"}) {
            // Each app is installed in the shadow package manager, then announced as added, not
            // replacing; the package name is the part before the slash.
            HomeUser.install(app);
            HomeUser.sendPackage(Intent.ACTION_PACKAGE_ADDED, app.substring(0, app.indexOf('/')),
                    false);
        }
        // Opens the tray, then waits until it shows both new packages beside the dialer.
        user.tap(user.center(user.mainView.getScene().findById(R.id.app_tray_button)));
        AppTrayView tray = user.activity.getTestHelper().getAppTray().getView();
        HomeUser.waitFor(() -> HomeUser.packagesShownIn(tray).containsAll(
                List.of("com.example.notes", "com.example.maps", DIALER)));

        // An update is no removal but a change: the contacts app stays, under its new label.
        HomeUser.sendPackage(Intent.ACTION_PACKAGE_REMOVED, "com.android.contacts", true);
        // The update gives the contacts activity the label People in the shadow package manager
        // before the added broadcast, flagged as replacing, is sent.
        ShadowPackageManager packages =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo people = packages.addActivityIfNotPresent(ComponentName.unflattenFromString(
                "com.android.contacts/.activities.PeopleActivity"));
        people.nonLocalizedLabel = "People";
        packages.addOrUpdateActivity(people);
        HomeUser.sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.android.contacts", true);
        HomeUser.waitFor(() -> HomeUser.itemViews(tray).stream().anyMatch(
                view -> "People".equals(((IconLabelView) view).getLabel())));
        // The package leaves the package manager before its removal broadcast, with replacing
        // false, goes out.
        packages.removePackage(DIALER);
        HomeUser.sendPackage(Intent.ACTION_PACKAGE_REMOVED, DIALER, false);
        HomeUser.waitFor(() -> !HomeUser.packagesShownIn(tray).contains(DIALER));
        // Only the contacts app is left on the stage, and no dialer shows on the desktop.
        assertEquals(List.of("com.android.contacts"), HomeUser.packagesShownIn(stage.getView()));
        assertFalse(HomeUser.packagesShownIn(desktop.getView()).contains(DIALER));
        // Two items stay in the tools folder, counted in the folder manager now and in storage
        // once it is written.
        assertEquals(2, folders.getFolderItems(tools).size());
        HomeUser.waitFor(() -> HomeUser.stored("stage").equals(
                HomeUser.ids(stage.getModel().getItems()))
                && HomeUser.stored("desktop").equals(HomeUser.ids(desktop.getModel().getItems()))
                && StorageManager.getStorage(user.activity).getFolderItems(tools).size() == 2);
    }
}
