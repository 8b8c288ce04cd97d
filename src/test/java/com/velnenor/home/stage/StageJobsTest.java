package com.velnenor.home.stage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velnenor.home.HomeUser;
import com.velnenor.home.data.Item;
import com.velnenor.home.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StageJobsTest {

    static boolean trace(com.velnenor.flix.components.Component to, android.view.MotionEvent ev, String ind) {
        for (int i = to.getNbrChildren() - 1; i >= 0; i--) {
            com.velnenor.flix.components.Component c = to.getChild(i);
            if (c.isSetToVisible()) {
                if (trace(c, ev, ind + " ")) { System.out.println(ind + "<- " + c.getName() + " " + c.getClass().getName()); return true; }
            }
        }
        if (to instanceof com.velnenor.flix.components.Scene.Touchable.Dispatcher) System.out.println(ind + "DISPATCHER " + to.getClass());
        if (to instanceof com.velnenor.flix.components.Scene.Touchable) {
            boolean r = ((com.velnenor.flix.components.Scene.Touchable) to).onTouchEvent(ev);
            if (r) { System.out.println(ind + "CONSUMED by " + to.getName() + " " + to.getClass().getName()); }
            return r;
        }
        return false;
    }

    @Test
    public void explore() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace(System.out));
        HomeUser user = new HomeUser("com.android.dialer/.DialtactsActivity",
                "com.android.contacts/.activities.PeopleActivity",
                "com.android.messaging/.ui.conversationlist.ConversationListActivity",
                "com.android.browser/.BrowserActivity");
        Stage stage = user.activity.getTestHelper().getStage();
        for (Item item : stage.getModel().getItems()) {
            System.out.println("STAGE " + item + " " + item.getLocation() + " view " + stage.getView().getPageItem(item.getUniqueId()));
        }
        System.out.println("stored " + StorageManager.getStorage(user.activity).getPageViewItems("stage"));
        Item second = stage.getModel().getItemAtLocation(new com.velnenor.home.data.ItemLocation(0, 0));
        float[] at = user.center(stage.getView().getPageItem(second.getUniqueId()));
        System.out.println("at " + at[0] + "," + at[1] + " view " + user.mainView.getWidth() + "x" + user.mainView.getHeight());
        try { java.lang.reflect.Field f = com.velnenor.flix.components.Scene.class.getDeclaredField("mTouchEnabled"); f.setAccessible(true); System.out.println("touchEnabled " + f.get(user.mainView.getScene())); } catch (Exception e) { throw new RuntimeException(e); }
        com.velnenor.flix.components.Component hit = stage.getView().getPageItem(second.getUniqueId());
        System.out.println("parent chain:"); for (com.velnenor.flix.components.Component c = hit; c != null; c = c.getParent()) System.out.println("  " + c.getName() + " vis=" + c.isVisible()+ " " + c.getClass().getSimpleName());
        for (int i = 0; i < user.mainView.getChildCount(); i++) { android.view.View v = user.mainView.getChildAt(i); System.out.println("CHILD " + v + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight()); }
        long t0 = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent ev = android.view.MotionEvent.obtain(t0, t0, 0, at[0], at[1], 0);
        trace(user.mainView.getScene(), ev, "");
        user.tap(at);
        System.out.println("STARTED0 " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((com.velnenor.home.ui.pageview.PageItemView) hit).getButton().onClick(0, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("STARTED " + started);
    }
}
