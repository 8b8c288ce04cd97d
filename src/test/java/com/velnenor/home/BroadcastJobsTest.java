/*
 * Sends real broadcasts through the application and checks that the manifest's receivers lead to
 * the right change on the home screen and in storage. Each delivery is followed through: the
 * receiver starts a service, the test builds and starts that service itself with a fresh start id,
 * and then polls, since services and loaders work on their own threads and post back to the main
 * looper. Shortcuts are checked for install, duplicate refusal and uninstall, badges for being
 * stored, drawn and removed, and a SIM toolkit menu command for renaming the matching desktop
 * item.
 */
package com.velnenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import com.android.internal.telephony.cat.AppInterface;
import com.android.internal.telephony.cat.CatCmdMessage;
import com.android.internal.telephony.cat.CommandDetails;
import com.android.internal.telephony.cat.Menu;
import com.android.internal.telephony.cat.PresentationType;
import com.sonyericsson.home.Manifest;
import com.velnenor.flix.components.Component;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.desktop.Desktop;
import com.velnenor.home.presenter.resource.ActivityResource;
import com.velnenor.home.presenter.view.BadgeView;
import com.velnenor.home.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shortcut, badge and SIM toolkit broadcasts, delivered to the receivers of the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BroadcastJobsTest {

    private static final ComponentName MAIL = new ComponentName("com.example.mail",
            "com.example.mail.Inbox");
    private static final ComponentName STK = new ComponentName("com.android.stk",
            "com.android.stk.StkLauncherActivity");

    private Application mApp;
    private Desktop mDesktop;
    /**
     * Start id of the last service start; deliver raises it, so each start gets its own id.
     */
    private int mStartId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        install(MAIL, "Mail");
        install(STK, "SIM Toolkit");
        // Starting the home activity sets up the desktop whose model and view are checked.
        mDesktop = new HomeUser().activity.getTestHelper().getDesktop();
        // Services started while the home came up are dropped, so deliver sees only the one its
        // broadcast starts.
        shadowOf(mApp).clearStartedServices();
    }

    @Test
    public void installShortcutOnceThenUninstall() {
        shadowOf(mApp).grantPermissions(Manifest.permission.INSTALL_SHORTCUT,
                Manifest.permission.UNINSTALL_SHORTCUT);
        Intent install = shortcut("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra("duplicate", false);
        deliver(install);
        // Waits until both the live desktop model and the stored desktop items hold one Inbox
        // shortcut.
        waitFor(() -> shortcuts(mDesktop.getModel().getItems()) == 1 && storedShortcuts() == 1);
        assertEquals("Shortcut \"Inbox\" created", ShadowToast.getTextOfLatestToast());

        // The same intent again is refused with a toast, leaving one shortcut in model and
        // storage.
        deliver(install);
        waitFor(() -> "Shortcut \"Inbox\" already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, storedShortcuts());
        assertEquals(1, shortcuts(mDesktop.getModel().getItems()));

        // The uninstall carries the same target intent and name as the install.
        deliver(shortcut("com.android.launcher.action.UNINSTALL_SHORTCUT"));
        waitFor(() -> shortcuts(mDesktop.getModel().getItems()) == 0 && storedShortcuts() == 0);
    }

    @Test
    public void badgeIsStoredAndShownThenRemoved() {
        Item mail = addToDesktop(MAIL, 0);
        shadowOf(mApp).grantPermissions(Manifest.permission.BROADCAST_BADGE);
        // The badge message "3" is for the mail activity placed on the desktop above.
        Service service = deliver(badge(true));
        waitFor(() -> "3".equals(storedBadge(mail)) && badgeShown(mail));
        // The service stops itself with the id it was started with, the last one deliver handed
        // out.
        waitFor(() -> shadowOf(service).getStopSelfResultId() == mStartId);

        // The same badge with SHOW_MESSAGE false removes it from storage and from the icon.
        deliver(badge(false));
        waitFor(() -> storedBadge(mail) == null && !badgeShown(mail));
    }

    @Test
    public void stkSetUpMenuTitleBecomesTheLabel() {
        Item stk = addToDesktop(STK, 1);
        // Before any command, the label is the one the installed activity carries.
        waitFor(() -> "SIM Toolkit".equals(label(stk)));
        // The command is read from a parcel: details (flag, number, type, qualifier), text, menu,
        // input and the icon flag.
        Parcel details = Parcel.obtain();
        details.writeInt(0);
        details.writeInt(1);
        details.writeInt(AppInterface.CommandType.SET_UP_MENU.value());
        details.writeInt(0);
        // Rewinds so CommandDetails reads the four ints from the start.
        details.setDataPosition(0);
        Menu menu = new Menu();
        menu.title = "Operator";
        menu.presentationType = PresentationType.NOT_SPECIFIED;
        Parcel message = Parcel.obtain();
        message.writeParcelable(new CommandDetails(details), 0);
        // Null parcelables stand for the absent text and input.
        message.writeParcelable(null, 0);
        message.writeParcelable(menu, 0);
        message.writeParcelable(null, 0);
        message.writeByte((byte) 0);
        // Rewinds so CatCmdMessage reads from the start.
        message.setDataPosition(0);

        deliver(new Intent("android.intent.action.stk.command")
                .putExtra("STK CMD", new CatCmdMessage(message)));
        // The menu title now names the SIM toolkit item.
        waitFor(() -> "Operator".equals(label(stk)));
    }

    /** Installs a launchable app whose APK file exists, as the package handler expects. */
    private void install(ComponentName component, String label) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = component.getPackageName();
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        // An empty file in the app's files directory serves as the APK path.
        File apk = new File(mApp.getFilesDir(), pkg.packageName + ".apk");
        try {
            apk.createNewFile();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        pkg.applicationInfo.sourceDir = apk.getPath();
        shadowOf(mApp.getPackageManager()).installPackage(pkg);
        // The activity is added, given its label, then written back so the label takes effect.
        ActivityInfo activity = shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        shadowOf(mApp.getPackageManager()).addOrUpdateActivity(activity);
        // A MAIN/LAUNCHER filter makes the activity launchable.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Sends the broadcast and runs the service its receiver starts. */
    private Service deliver(Intent broadcast) {
        mApp.sendBroadcast(broadcast);
        // Runs the receiver on the main looper so that the service start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedService();
        assertNotNull(started);
        try {
            // The service class is loaded by the name in the started intent and must be a Service.
            Class<? extends Service> type = Class.forName(started.getComponent().getClassName())
                    .asSubclass(Service.class);
            // Each start gets the next id, which is kept in mStartId for later checks.
            return Robolectric.buildService(type, started).create().startCommand(0, ++mStartId)
                    .get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent shortcut(String action) {
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("content://mail/inbox"));
        // The shortcut opens an inbox view and is named Inbox, the label that shortcuts() counts.
        return new Intent(action).putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Inbox");
    }

    private static Intent badge(boolean show) {
        // Prefix shared by every extra of the badge intent.
        String extra = "com.sonyericsson.home.intent.extra.badge.";
        return new Intent("com.sonyericsson.home.action.UPDATE_BADGE")
                .putExtra(extra + "PACKAGE_NAME", MAIL.getPackageName())
                .putExtra(extra + "ACTIVITY_NAME", MAIL.getClassName())
                .putExtra(extra + "SHOW_MESSAGE", show)
                .putExtra(extra + "MESSAGE", "3");
    }

    private Item addToDesktop(ComponentName component, int col) {
        Item item = new ActivityItem(component.getPackageName(), component.getClassName());
        item.setLocation(new ItemLocation(3, col, 0, 1, 1));
        // The desktop page view, the same name that storedShortcuts reads.
        item.setPageViewName("desktop");
        assertTrue(mDesktop.getModel().addItemToDesktop(item));
        return item;
    }

    private static int shortcuts(List<Item> items) {
        int count = 0;
        for (Item item : items) {
            // Only shortcut items labelled Inbox count, so activity items and other shortcuts are
            // ignored.
            if (item instanceof ShortcutItem && "Inbox".equals(((ShortcutItem) item).getLabel())) {
                count++;
            }
        }
        return count;
    }

    private int storedShortcuts() {
        return shortcuts(StorageManager.getStorage(mApp).getPageViewItems("desktop"));
    }

    private String storedBadge(Item item) {
        return StorageManager.getStorage(mApp).getBadges().get(item);
    }

    private boolean badgeShown(Item item) {
        // The item's view on the desktop, if any; a badge shows as a BadgeView child.
        Component view = mDesktop.getView().getPageItem(item.getUniqueId());
        for (int i = 0; view != null && i < view.getNbrChildren(); i++) {
            if (view.getChild(i) instanceof BadgeView) {
                return true;
            }
        }
        return false;
    }

    private String label(Item item) {
        ActivityResource resource = (ActivityResource) mDesktop.getModel().getResource(item);
        // Null when the model has no resource for the item.
        return resource != null ? resource.getLabel() : null;
    }

    /** Services and loaders work on their own threads and post to the main looper. */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 300 rounds of draining the main looper and sleeping 10 ms, about three seconds,
        // stopping as soon as the condition holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a timeout fails the test here.
        assertTrue(condition.getAsBoolean());
    }
}
