package com.velnenor.home.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.velnenor.flix.ShadowCamera;
import com.velnenor.home.HomeUser;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.desktop.Desktop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The stage of the first run, tapped and dropped on as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageJobsTest {

    /**
     * Short component form: a leading dot is relative to the package, so PeopleActivity resolves
     * to com.android.contacts.activities.PeopleActivity.
     */
    private static final String[] APPS = {"com.android.dialer/.DialtactsActivity",
            "com.android.contacts/.activities.PeopleActivity",
            "com.android.messaging/.ui.conversationlist.ConversationListActivity",
            "com.android.browser/.BrowserActivity", "com.android.deskclock/.DeskClock",
            "com.android.calculator2/.Calculator"};

    @Test
    public void tapLaunchesAndDropTakesFreeSlotButFullStageRefuses() {
        HomeUser user = new HomeUser(APPS);
        Stage stage = user.activity.getTestHelper().getStage();
        Desktop desktop = user.activity.getTestHelper().getDesktop();
        Item contacts = at(stage, 1);
        Item browser = at(stage, 3);

        Application app = RuntimeEnvironment.getApplication();

        // Contacts is tapped first and the browser second; the asserts below read them in reverse.
        user.tap(user.center(stage.getView().getPageItem(contacts.getUniqueId())));
        user.tap(user.center(stage.getView().getPageItem(browser.getUniqueId())));
        // The shadow hands back the started activities last first.
        assertEquals("com.android.browser",
                shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(new ComponentName("com.android.contacts",
                "com.android.contacts.activities.PeopleActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());

        // The first run's stage is full: the tools folder of the desktop can't go on an app.
        Item tools = desktop.getModel().getItemAtLocation(new ItemLocation(2, 3, 3, 1, 1));
        user.drag(user.center(desktop.getView().getPageItem(tools.getUniqueId())),
                user.center(stage.getView().getPageItem(contacts.getUniqueId())));
        // The refused drop leaves the folder on the desktop and contacts in slot 1.
        assertTrue(desktop.getModel().getItems().contains(tools));
        assertEquals(contacts, at(stage, 1));

        // The browser goes to the desktop, and the folder takes its slot.
        user.drag(user.center(stage.getView().getPageItem(browser.getUniqueId())),
                user.point(desktop.getView().findPage(2), 0.4f, 0.4f));
        // The free slot is the cell right of the messaging app.
        user.drag(user.center(desktop.getView().getPageItem(tools.getUniqueId())),
                user.point(stage.getView().getPageItem(at(stage, 2).getUniqueId()), 1.5f, 0.5f));

        // The stage keeps a copy of the folder, made on a worker; the desktop lets it go.
        HomeUser.waitFor(() -> at(stage, 3) instanceof FolderItem
                && stage.getView().getPageItem(at(stage, 3).getUniqueId()) != null);
        // Four shown on the stage: the folder has taken the browser's place.
        assertEquals(4, HomeUser.shownIn(stage.getView()).size());
        assertFalse(HomeUser.shownIn(desktop.getView()).contains(tools));
        assertTrue(HomeUser.packagesShownIn(desktop.getView()).contains("com.android.browser"));
        // Storage is written asynchronously, so the test waits until both pages' stored ids match
        // their models.
        HomeUser.waitFor(() -> HomeUser.stored("stage").equals(
                HomeUser.ids(stage.getModel().getItems()))
                && HomeUser.stored("desktop").equals(HomeUser.ids(desktop.getModel().getItems())));
    }

    /**
     * The stage is a single page, addressed by page 0 and a position.
     */
    private static Item at(Stage stage, int position) {
        return stage.getModel().getItemAtLocation(new ItemLocation(0, position));
    }
}
