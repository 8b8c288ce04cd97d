/*
 * Loads a widget class by its name through HomeAdvWidgetManager and follows the lifecycle calls,
 * the delayed configuration, registration by id and saved configuration. TestWidget logs each
 * callback into a static list and keeps its newest instance and the color it read in static
 * fields. The test uses these to reach the instance the manager built. Reporting success through
 * the host proxy completes the load. A second load with the same id must return the same object.
 * After a destroy, a fresh instance must read the color the first one saved.
 */
package com.velnenor.home.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sonyericsson.advancedwidget.framework.AdvWidget;
import com.sonyericsson.advancedwidget.framework.ConfigNode;
import com.velnenor.flix.util.Worker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** An advanced widget is loaded by class name and talks with its host only through the proxies. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdvWidgetManagerTest {

    /** Stands for a widget that another package ships; it finishes its configuration later. */
    public static class TestWidget extends AdvWidget {
        /**
         * Shared by every instance and never cleared; the exact order asserted below assumes it
         * starts empty.
         */
        static final List<String> CALLS = new ArrayList<>();
        static TestWidget sLast;
        static String sStoredColor;
        View mView;

        public TestWidget() {
            // Set in the constructor so the test can reach the object the manager built from the
            // class name.
            sLast = this;
        }

        /**
         * Returning pending holds the load until the host proxy's onConfigured is called.
         */
        @Override public int configure(Context context) { CALLS.add("configure"); return CONFIG_PENDING; }
        @Override public void onConfigured(int result) { CALLS.add("onConfigured " + result); }
        @Override public void onCreate(Context context) {
            CALLS.add("onCreate");
            mView = new View(context);
            // The color is read before it is written: the first instance reads null, and a later
            // instance reads the red saved here.
            ConfigNode config = getConfig(true);
            sStoredColor = config.getAttribute("color");
            config.setAttribute("color", "red");
            saveConfig(config);
        }
        @Override public void onStart() { CALLS.add("onStart"); }
        @Override public void onResume() { CALLS.add("onResume"); }
        @Override public void onFocus() { }
        @Override public void onDefocus() { }
        @Override public void onPause() { }
        @Override public void onStop() { }
        @Override public void onDestroy() { }
        @Override public View getContentView() { return mView; }
        @Override public int[] getSpanXY() { return new int[] {2, 1}; }
    }

    @Test
    public void widgetIsLoadedThroughProxiesAndHostCallsReachIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeAdvWidgetManager manager = new HomeAdvWidgetManager(activity, new Worker());
        UUID id = UUID.randomUUID();
        final HomeAdvWidget[] loaded = new HomeAdvWidget[1];
        manager.loadWidgetAsync(activity.getPackageName(), TestWidget.class.getName(), id,
                new HomeAdvWidgetManager.OnLoadListener() {
                    public void onAdvWidgetLoaded(HomeAdvWidget widget) { loaded[0] = widget; }
                    public void onAdvWidgetLoadingFailed() { }
                }, new Handler(Looper.getMainLooper()));
        // Waits until configure has run, at most 100 rounds of 20 ms, idling the main looper each
        // round so posted work runs.
        for (int i = 0; i < 100 && !TestWidget.CALLS.contains("configure"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pending configuration: the widget reports the result to its host later.
        assertEquals(null, loaded[0]);
        // The result goes through the host proxy as a real widget's would; the idle that follows
        // delivers the listener call on the main handler.
        TestWidget.sLast.getHostProxy().onConfigured(AdvWidget.CONFIG_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(loaded[0]);
        assertEquals(id, loaded[0].getHost().getId());
        assertSame(TestWidget.sLast.mView, loaded[0].getHostView().getChildAt(0));
        loaded[0].onResume();
        // The expected "onConfigured 1" holds only if CONFIG_SUCCESS is 1.
        assertEquals(List.of("onCreate", "configure", "onConfigured 1", "onStart", "onResume"),
                TestWidget.CALLS);

        // The configured widget is registered, so a later load gets the same instance.
        assertSame(loaded[0], manager.loadWidgetSync(activity.getPackageName(),
                TestWidget.class.getName(), id));

        // The widget's configuration is stored and read back by a later instance of the widget.
        assertEquals(null, TestWidget.sStoredColor);
        // After destroy and reset, loadWidgetSync builds a new TestWidget (replacing sLast);
        // initializeWidget runs its onCreate, which must read back the red.
        manager.destroyWidget(id);
        AdvWidget.reset_test(activity, false);
        assertTrue(manager.initializeWidget(
                manager.loadWidgetSync(activity.getPackageName(), TestWidget.class.getName(), id)));
        assertEquals("red", TestWidget.sStoredColor);
    }
}
