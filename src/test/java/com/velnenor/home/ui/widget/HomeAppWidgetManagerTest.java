package com.velnenor.home.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;

import com.sonyericsson.home.widget.HomeAppWidgetHostView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.flix.util.Worker;
import com.velnenor.home.data.WidgetItem;
import com.velnenor.home.presenter.resource.AppWidgetResourceLoader;
import com.velnenor.home.presenter.view.WidgetErrorView;
import com.velnenor.home.presenter.view.WidgetItemViewCreator;
import com.velnenor.home.ui.pageview.PageItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** App widgets are bound to an id, shown in a host view, and replaced by an error view on failure. */
@RunWith(RobolectricTestRunner.class)
public class HomeAppWidgetManagerTest {

    private static final String PKG = "com.example.clock";
    private static final String CLS = PKG + ".ClockProvider";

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
        shadowOf(host).setAppWidgetIdToAllocate(7);
        ReflectionHelpers.setStaticField(HomeAppWidgetHostFactory.class,
                "sInjectedTestAppWidgetHost", host);
        HomeAppWidgetManager manager = new HomeAppWidgetManager(activity.getApplicationContext(),
                new Worker());
        ReflectionHelpers.setStaticField(HomeAppWidgetHostFactory.class,
                "sInjectedTestAppWidgetHost", null);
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
        assertEquals(0, manager.registerAppWidgetIdSync(PKG, CLS));
        PageItemView failed = createView(scene, manager, 0);
        assertNull(find(failed, ViewWrapper.class));
        assertTrue(find(failed, WidgetErrorView.class).isSetToVisible());
    }

    private static PageItemView createView(Scene scene, HomeAppWidgetManager manager, int id) {
        WidgetItem item = new WidgetItem(id, CLS, PKG);
        return new WidgetItemViewCreator(manager).createPageItemView(item,
                new AppWidgetResourceLoader().getResource(scene.getContext(), item, null), scene,
                null);
    }

    private static <T> T find(Component parent, Class<T> type) {
        for (int i = 0; i < parent.getNbrChildren(); i++) {
            if (type.isInstance(parent.getChild(i))) {
                return type.cast(parent.getChild(i));
            }
        }
        return null;
    }
}
