/*
 * Plays a user through a folder's life on the stage: dropping one app on another makes it, tapping
 * opens it, its header renames it, and dragging both apps out makes it go. HomeUser starts the
 * home with the given apps on the stage and sends the taps and drags. Storage lags the model, so
 * stored state is polled with waitFor.
 */
package com.velnenor.home.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.widget.EditText;

import com.velnenor.flix.ShadowCamera;
import com.velnenor.flix.components.Component;
import com.velnenor.home.HomeUser;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.desktop.Desktop;
import com.velnenor.home.stage.Stage;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Folders made, opened, renamed and emptied on the stage, as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderJobsTest {

    @Test
    public void appOnAppMakesFolderThatIsRenamedAndGoesAwayWhenEmptied() {
        HomeUser user = new HomeUser("com.android.dialer/.DialtactsActivity",
                "com.android.contacts/.activities.PeopleActivity");
        Stage stage = user.activity.getTestHelper().getStage();
        Desktop desktop = user.activity.getTestHelper().getDesktop();
        Storage storage = StorageManager.getStorage(user.activity);

        // The dialer, dropped on the contacts app, makes a folder of both in the contacts' slot.
        user.drag(center(user, stage, 0), center(user, stage, 1));
        // The model holds the folder before its view is made, so both are waited for.
        HomeUser.waitFor(() -> at(stage, 1) instanceof FolderItem
                && stage.getView().getPageItem(at(stage, 1).getUniqueId()) != null);
        FolderItem folder = (FolderItem) at(stage, 1);
        assertEquals("Folder", folder.getName());
        assertEquals(null, at(stage, 0));
        // Both apps are stored as the folder's contents once storage catches up.
        HomeUser.waitFor(() -> storage.getFolderItems(folder).size() == 2);

        user.tap(center(user, stage, 1));
        OpenFolderView open = HomeUser.find(user.mainView.getScene(), OpenFolderView.class);
        assertEquals(2, HomeUser.itemViews(open).size());
        Component header = HomeUser.find(open, OpenFolderHeaderView.class);
        rename(user, header, "Calls", AlertDialog.BUTTON_POSITIVE);
        // A rename given up keeps the name.
        rename(user, header, "", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Calls", folder.getName());
        HomeUser.waitFor(() -> "Calls".equals(storedName(folder)));
        // Back closes the open folder; the half second lets the closing finish before its
        // visibility is checked.
        user.activity.onBackPressed();
        HomeUser.run(500);
        assertFalse(open.isVisible());

        // Out of the open folder: contacts to the desktop, then the dialer to its old slot.
        user.tap(center(user, stage, 1));
        // The first item view of the open folder is the contacts app; dropping it on desktop page
        // 2 closes the folder.
        user.drag(user.center(HomeUser.itemViews(open).get(0)),
                user.point(desktop.getView().findPage(2), 0.4f, 0.4f));
        assertFalse(open.isVisible());
        assertTrue(HomeUser.packagesShownIn(desktop.getView()).contains("com.android.contacts"));
        HomeUser.waitFor(() -> storage.getFolderItems(folder).size() == 1);
        user.tap(center(user, stage, 1));
        // Half a view width left of the folder's view is the dialer's old slot, position 0.
        user.drag(user.center(HomeUser.itemViews(open).get(0)),
                user.point(stage.getView().getPageItem(folder.getUniqueId()), -0.5f, 0.5f));

        assertEquals("com.android.dialer", at(stage, 0).getPackageName());
        // With its last app taken out, the folder is gone from position 1.
        assertEquals(null, at(stage, 1));
        // Only the dialer's view stays, and the stored stage ids match the model's.
        HomeUser.waitFor(() -> HomeUser.shownIn(stage.getView()).size() == 1
                && HomeUser.stored("stage").equals(HomeUser.ids(stage.getModel().getItems())));
    }

    /** Taps the folder's name, types a name and leaves the dialog with the button. */
    private static void rename(HomeUser user, Component header, String name, int button) {
        user.tap(user.point(header, 0.3f, 0.5f));
        // The tap shows the dialog through a fragment transaction, which must run before the tag
        // lookup can find it.
        user.activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) user.activity.getFragmentManager()
                .findFragmentByTag("folderNameDialog")).getDialog();
        ((EditText) dialog.getCurrentFocus()).setText(name);
        dialog.getButton(button).performClick();
        // Lets the click's work on the main looper run before the caller checks the name.
        HomeUser.run(300);
    }

    /**
     * Reads the name stored for the folder from the stored stage items, matched by unique id; null
     * until the folder is stored.
     */
    private static String storedName(FolderItem folder) {
        for (Item item : StorageManager.getStorage(RuntimeEnvironment.getApplication())
                .getPageViewItems("stage")) {
            if (item.getUniqueId() == folder.getUniqueId()) {
                return ((FolderItem) item).getName();
            }
        }
        return null;
    }

    private static float[] center(HomeUser user, Stage stage, int position) {
        return user.center(stage.getView().getPageItem(at(stage, position).getUniqueId()));
    }

    /**
     * Stage items sit on page 0, addressed by position.
     */
    private static Item at(Stage stage, int position) {
        return stage.getModel().getItemAtLocation(new ItemLocation(0, position));
    }
}
