/*
 * Drives a simulated user who drags home items onto the trashcan drop point and checks that the
 * page views, the models and the stored page data agree. One item from the desktop and one from
 * the stage are dropped first. The test then waits until each view shows a single item and each
 * page's stored ids equal its model's item ids. Dropping the folder opens a dialog: cancelling
 * keeps the folder, and confirming empties the desktop both on screen and in storage. confirm
 * finds that dialog by fragment tag and presses the button.
 */
package com.velnenor.home.trashcan;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;

import com.quadania.launcher.R;
import com.velnenor.flix.ShadowCamera;
import com.velnenor.home.HomeUser;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.desktop.Desktop;
import com.velnenor.home.stage.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Items of the first run dropped on the trashcan, which shows where the app tray button was. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrashcanJobsTest {

    @Test
    public void droppedItemsLeavePageAndStorageAndFolderOnlyAfterConfirming() {
        HomeUser user = new HomeUser("com.android.messaging/.ui.conversationlist"
                + ".ConversationListActivity", "com.android.browser/.BrowserActivity",
                "com.android.settings/.Settings", "com.android.deskclock/.DeskClock",
                "com.android.calculator2/.Calculator");
        Stage stage = user.activity.getTestHelper().getStage();
        Desktop desktop = user.activity.getTestHelper().getDesktop();
        // The drop point is the center of the scene component with the app tray button id; every
        // drag below ends there.
        float[] trashcan = user.center(user.mainView.getScene().findById(R.id.app_tray_button));
        // All lookups run before any drag, so they return the items of the starting layout:
        // desktop locations take five numbers and stage locations two.
        Item settings = desktop.getModel().getItemAtLocation(new ItemLocation(2, 2, 3, 1, 1));
        Item messaging = stage.getModel().getItemAtLocation(new ItemLocation(0, 2));
        // The cast fails the test at once if the item at this desktop spot is not a folder.
        FolderItem tools = (FolderItem) desktop.getModel()
                .getItemAtLocation(new ItemLocation(2, 3, 3, 1, 1));

        // Each drag starts at the center of the item's view, found on its page by the item's
        // unique id.
        user.drag(user.center(desktop.getView().getPageItem(settings.getUniqueId())), trashcan);
        user.drag(user.center(stage.getView().getPageItem(messaging.getUniqueId())), trashcan);
        // Polls until all four conditions hold together, so a view and its storage can't pass
        // while one of them still lags the other.
        HomeUser.waitFor(() -> HomeUser.shownIn(desktop.getView()).size() == 1
                && HomeUser.shownIn(stage.getView()).size() == 1
                && HomeUser.stored("desktop").equals(
                HomeUser.ids(desktop.getModel().getItems()))
                && HomeUser.stored("stage").equals(HomeUser.ids(stage.getModel().getItems())));

        // A folder goes only when the user confirms: cancelled, it is put back.
        user.drag(user.center(desktop.getView().getPageItem(tools.getUniqueId())), trashcan);
        confirm(user, AlertDialog.BUTTON_NEGATIVE);
        // No wait is needed here because confirm has already run the home for a while after the
        // click.
        assertTrue(HomeUser.shownIn(desktop.getView()).contains(tools));
        user.drag(user.center(desktop.getView().getPageItem(tools.getUniqueId())), trashcan);
        confirm(user, AlertDialog.BUTTON_POSITIVE);
        // The folder was the last desktop item, so an empty view and empty stored desktop data
        // show the confirmed delete reached both.
        HomeUser.waitFor(() -> HomeUser.shownIn(desktop.getView()).isEmpty()
                && HomeUser.stored("desktop").isEmpty());
    }

    /**
     * Pending fragment transactions are run first so the dialog added by the drop can be found by
     * its tag; without that the lookup can return null. The run after the click lets the home act
     * on the answer before the caller asserts.
     */
    private static void confirm(HomeUser user, int button) {
        user.activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) user.activity.getFragmentManager()
                .findFragmentByTag("folderDeleteDialog")).getDialog();
        dialog.getButton(button).performClick();
        HomeUser.run(1000);
    }
}
