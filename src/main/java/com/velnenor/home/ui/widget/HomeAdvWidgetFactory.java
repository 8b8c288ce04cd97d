package com.velnenor.home.ui.widget;

/**
 * Factory class for creating advanced widget instances
 */
public class HomeAdvWidgetFactory {

    private static HomeAdvWidget sInjectedTestAdvWidget = null;

    private HomeAdvWidgetFactory() {
    }

    /**
     * @param packageName the package name
     * @param className the class name
     * @return the advanced widget instance.
     */
    public synchronized static HomeAdvWidget createInstance(String packageName,
            String className) {
        // While a test widget is injected every call returns that same instance, ignoring the
        // arguments.
        if (sInjectedTestAdvWidget != null) {
            return sInjectedTestAdvWidget;
        } else {
            return new HomeAdvWidget(packageName, className);
        }
    }
}
