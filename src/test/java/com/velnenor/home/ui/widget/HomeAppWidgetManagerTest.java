/*
 * Checks how HomeAppWidgetManager binds provider widgets, with Robolectric's app widget shadows
 * standing in for the system. A test host with a fixed next id is placed in the host factory's
 * static field only while the manager or home is built, then cleared. The first test reads the
 * host view and error view from page item views built by WidgetItemViewCreator. The second adds a
 * widget to the desktop and counts advance calls across pause and resume. The third follows the
 * bind permission screen and then the provider's configure screen, checking that registration is
 * reported only after both return OK.
 */
package com.velnenor.home.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Advanceable;

import com.sonyericsson.home.widget.HomeAppWidgetHostView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.flix.util.Worker;
import com.velnenor.home.HomeUser;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.WidgetItem;
import com.velnenor.home.desktop.Desktop;
import com.velnenor.home.presenter.resource.AppWidgetResourceLoader;
import com.velnenor.home.presenter.view.WidgetErrorView;
import com.velnenor.home.presenter.view.WidgetItemViewCreator;
import com.velnenor.home.ui.pageview.PageItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * App widgets are bound to an id, shown in a host view, replaced by an error view on failure,
 * and advanced while the home shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAppWidgetManagerTest {

    private static final String PKG = "com.example.clock";
    private static final String CLS = PKG + ".ClockProvider";
    /**
     * Used both as the provider's auto advance view id and as the counter view's id, so the host
     * finds the counter as the view to advance.
     */
    private static final int ADVANCE_VIEW_ID = 0x10;

    @Test
    public void boundWidgetGetsHostViewAndFailedOneAnErrorView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(PKG, CLS);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        widgets.addInstalledProvider(info);
        widgets.setAllowedToBindAppWidgets(true);
        // The factory's test hook hands the manager a host whose next id the test chooses.
        HomeAppWidgetHost host = new HomeAppWidgetHost(activity, 1);
        // Makes the next allocated id 7, which the assertions below expect.
        shadowOf(host).setAppWidgetIdToAllocate(7);
        // Set only while the manager is constructed and reset to null after, so hosts built later
        // are not this test host.
        ReflectionHelpers.setStaticField(HomeAppWidgetHostFactory.class,
                "sInjectedTestAppWidgetHost", host);
        HomeAppWidgetManager manager = new HomeAppWidgetManager(activity.getApplicationContext(),
                new Worker());
        ReflectionHelpers.setStaticField(HomeAppWidgetHostFactory.class,
                "sInjectedTestAppWidgetHost", null);
        // Code that asks the factory for the manager now gets this one.
        HomeWidgetManagerFactory.setHomeAppWidgetManagerInstance(manager);
        Scene scene = new Scene();
        scene.setContext(activity);

        int id = manager.registerAppWidgetIdSync(PKG, CLS);
        assertEquals(7, id);
        PageItemView view = createView(scene, manager, id);
        HomeAppWidgetHostView hostView =
                (HomeAppWidgetHostView) find(view, ViewWrapper.class).getView();
        assertEquals(id, hostView.getAppWidgetId());
        assertSame(hostView, manager.getRegisteredAppWidget(id, PKG, CLS).getAppWidgetHostView());
        assertNull(find(view, WidgetErrorView.class));

        // Binding refused: no id, and the view shows the error instead of a widget.
        widgets.setAllowedToBindAppWidgets(false);
        // With binding refused, registration returns 0 instead of an id; the view made for 0 has
        // no wrapped host view and a visible error view.
        assertEquals(0, manager.registerAppWidgetIdSync(PKG, CLS));
        PageItemView failed = createView(scene, manager, 0);
        assertNull(find(failed, ViewWrapper.class));
        assertTrue(find(failed, WidgetErrorView.class).isSetToVisible());
    }

    @Test
    public void widgetAdvancesWhileTheHomeIsResumedAndNotWhilePaused() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(PKG, CLS);
        info.autoAdvanceViewId = ADVANCE_VIEW_ID;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.addInstalledProvider(info);
        widgets.setAllowedToBindAppWidgets(true);
        // Robolectric's host shows none of the provider's views: the host view gets the
        // provider's advanceable view here.
        AdvanceCounter counter = new AdvanceCounter(app);
        // The host adds the counter to each view it creates, so the counter sits inside the
        // widget's host view.
        HomeAppWidgetHost host = new HomeAppWidgetHost(app, 1) {
            @Override
            protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
                    AppWidgetProviderInfo appWidget) {
                AppWidgetHostView view = super.onCreateView(context, appWidgetId, appWidget);
                view.addView(counter);
                return view;
            }
        };
        shadowOf(host).setAppWidgetIdToAllocate(7);
        ReflectionHelpers.setStaticField(HomeAppWidgetHostFactory.class,
                "sInjectedTestAppWidgetHost", host);
        // The home is built while the test host is injected, so its manager uses that host and
        // allocates id 7.
        HomeUser user = new HomeUser();
        ReflectionHelpers.setStaticField(HomeAppWidgetHostFactory.class,
                "sInjectedTestAppWidgetHost", null);
        Desktop desktop = user.activity.getTestHelper().getDesktop();
        WidgetItem item = new WidgetItem(HomeWidgetManagerFactory
                .getHomeAppWidgetManagerInstance().registerAppWidgetIdSync(PKG, CLS), CLS, PKG);
        item.setPageViewName("desktop");
        item.setLocation(new ItemLocation(desktop.getModel().getHomePageId(), 0, 0, 1, 1));
        assertTrue(desktop.getModel().addItemToDesktop(item));
        // Advancing can only be counted once the counter is attached.
        HomeUser.waitFor(() -> counter.getParent() != null);

        // Each 20500 run yields one advance; the 40500 run while paused would allow two, but the
        // count must stay at 1, and resuming brings it to 2.
        HomeUser.run(20500);
        assertEquals(1, counter.advances);
        user.controller.pause();
        HomeUser.run(40500);
        assertEquals(1, counter.advances);
        user.controller.resume();
        HomeUser.run(20500);
        assertEquals(2, counter.advances);
    }

    @Test
    public void widgetBoundThroughThePermissionScreenIsConfiguredBeforeItIsAdded() {
        HomeUser user = new HomeUser();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(PKG, CLS);
        info.configure = new ComponentName(PKG, PKG + ".Configure");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(user.activity));
        widgets.addInstalledProvider(info);
        widgets.setAllowedToBindAppWidgets(false);
        HomeAppWidgetManager manager = HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
        // The id to allocate is set on the manager's private host field, read by reflection
        // because this home was built without injection.
        shadowOf((AppWidgetHost) ReflectionHelpers.getField(manager, "mHomeAppWidgetHost"))
                .setAppWidgetIdToAllocate(7);
        final int[] registered = {0};
        manager.registerAppWidgetAsync(PKG, CLS,
                new HomeAppWidgetManager.AppWidgetRegisteredCallback() {
                    public void onAppWidgetRegistered(ComponentName name, int appWidgetId) {
                        registered[0] = appWidgetId;
                    }
                    public void onAppWidgetRegistrationFailed(boolean cancelled) { }
                }, new Handler(Looper.getMainLooper()));
        // With binding not allowed, the async register starts the bind screen for a result; the
        // test waits for that request.
        HomeUser.waitFor(() -> shadowOf(user.activity).peekNextStartedActivityForResult() != null);

        // The user allows the bind; the provider's configure screen comes next.
        Intent bind = shadowOf(user.activity).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.getAction());
        int id = bind.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        // Binds the id in the shadow before returning OK, as the system would after the user
        // grants it.
        widgets.bindAppWidgetId(id, info.provider);
        shadowOf(user.activity).receiveResult(bind, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        HomeUser.run(500);
        // Still 0 after the bind result: a provider with a configure activity is registered only
        // after that screen returns.
        assertEquals(0, registered[0]);
        Intent configure = shadowOf(user.activity).getNextStartedActivityForResult().intent;
        assertEquals(info.configure, configure.getComponent());

        shadowOf(user.activity).receiveResult(configure, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        HomeUser.run(500);
        // The callback gets the id from the bind intent once configuration returns OK.
        assertEquals(id, registered[0]);
    }

    /** An advanceable view of a widget, as a provider's flipper or stack is. */
    private static class AdvanceCounter extends View implements Advanceable {

        int advances;

        AdvanceCounter(Context context) {
            super(context);
            setId(ADVANCE_VIEW_ID);
        }

        @Override
        public void advance() {
            advances++;
        }

        /**
         * Advanceable requires this hook; the counter needs nothing from it.
         */
        @Override
        public void fyiWillBeAdvancedByHostKThx() {
        }
    }

    /**
     * Builds a page item view for the widget id with the resource the app widget loader gives for
     * that item; id 0 yields the error case.
     */
    private static PageItemView createView(Scene scene, HomeAppWidgetManager manager, int id) {
        WidgetItem item = new WidgetItem(id, CLS, PKG);
        return new WidgetItemViewCreator(manager).createPageItemView(item,
                new AppWidgetResourceLoader().getResource(scene.getContext(), item, null), scene,
                null);
    }

    /**
     * Looks at direct children only and returns the first of the type, or null; deeper descendants
     * are never found.
     */
    private static <T> T find(Component parent, Class<T> type) {
        for (int i = 0; i < parent.getNbrChildren(); i++) {
            if (type.isInstance(parent.getChild(i))) {
                return type.cast(parent.getChild(i));
            }
        }
        return null;
    }
}
