/*
 * Holds a widget's id, provider class name and package as fixed values, reports itself as a widget
 * and has no launch intent. The nested factory turns a WidgetInfo into a storage Node and back
 * again. When a node holds no name, the class name is looked up by widget id from the platform's
 * AppWidgetManager.
 */
package com.sonyericsson.home.data;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

/**
 * Represent info about widget and it can be put in the database.
 */
public class WidgetInfo extends Info {

    private final int widgetId;
    private final String packageName;
    /**
     * May be null; createNode then leaves the "name" attribute out of the node.
     */
    private final String name;

    /**
     * @param id
     *            the id of widget
     * @param name
     *            the name of widget
     * @param packageName
     *            package name of application that has widget
     */
    public WidgetInfo(int id, String name, String packageName) {
        widgetId = id;
        this.packageName = packageName;
        this.name = name;
    }

    /**
     * @return True
     */
    @Override
    public boolean isWidget() {
        return true;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    public int getWidgetId() {
        return widgetId;
    }

    /**
     * Used for storing WidgetInfo objects in the database.
     */
    public static class WidgetInfoFactory extends NodeFactory {
        private Context context;

        public WidgetInfoFactory(Context context) {
            this.context = context;
        }

        private String getProviderClassName(int appWidgetId) {
            // If the manager has no provider info for this id, this initial value is returned
            // unchanged.
            String className = "";
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(
                    appWidgetId);
            if (info != null) {
                className = info.provider.getClassName();
            }
            return className;
        }

        @Override
        public Node createNode(Object object) {
            WidgetInfo info = (WidgetInfo) object;
            Node node = new Node();
            // Every node is written with version 1; createObject never reads it back.
            node.putInt("version", 1);
            node.putInt("id", info.widgetId);
            node.putString("package_name", info.packageName);
            // A null name is not stored, so reading the node back takes the provider lookup path
            // in createObject.
            if (info.name != null) {
                node.putString("name", info.name);
            }
            return node;
        }

        @Override
        public Object createObject(Node node) {
            // A node with no "id" attribute reads as widget id 0, which then also drives the
            // provider lookup.
            int widgetId = node.getInt("id", 0);
            String packageName = node.getAttribute("package_name");
            String classname = node.getAttribute("name");
            // Fills in the provider class from the live widget binding for this id, so the result
            // depends on the widget still being registered.
            if (classname == null) {
                classname = getProviderClassName(widgetId);
            }

            return new WidgetInfo(widgetId, classname, packageName);
        }
    }
}
