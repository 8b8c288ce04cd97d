package com.sonyericsson.advancedwidget.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;

/**
 * The AdvWidget class is responsible for binding an AdvWidget to a widget host.
 * 
 * <b>Lifecycle overview:</b><br>
 * Functions are called in the following order: <br>
 * <i>constructor</i> <br>
 * init <br>
 * onCreate (<i>0..n times</i>) <br>
 * onStart (<i>0..n times</i>) <br>
 * onResume (<i>0..n times</i>) <br>
 * onFocus (<i>0..n times</i>) <br>
 * onDefocus (<i>0..n times</i>) <br>
 * onPause (<i>0..n times</i>) <br>
 * onStop (<i>0..n times</i>) <br>
 * onDestroy (<i>0..n times</i>) <br>
 * remove <br>
 * <i>when widget is removed and no longer referenced.</i> <br>
 * <br>
 * onMoved <br>
 * <i>always on the widget that is being moved on hosts that support that</i>
 */
public abstract class AdvWidget extends Stub {

    public final static int TYPE_UI = 0;
    public final static int TYPE_GL = 1;
    public final static int TYPE_WEB = 2;

    public final static int CONFIG_FAILED = -1;
    public final static int CONFIG_PENDING = 0;
    public final static int CONFIG_SUCCESS = 1;

    protected AdvWidget() {
    }

    private static final String TAG = "AdvWidget";

    private UUID mId;

    private int mType = TYPE_UI;

    /**
     * Returns the version of the framework.
     * 
     * @internal If adding functionality to the framework the version code
     *           needs to be increased.
     * @return the version of the framework.
     */
    public final int getFrameworkVersion() {
        // The host reads this value through the "getFrameworkVersion" call.
        return 768;
    }

    protected void setType(int type) {
        mType = type;
    }

    public void init(AdvWidgetHostProxy host) {
    }

    /**
     * Called when the widget is removed. Its stored configuration is deleted
     * afterwards.
     */
    public void remove() {
    }

    /**
     * Called to notify that the widget has moved
     */
    public void onMoved() {
    }

    /**
     * This is where the configuration or start of a fresh widget is initiated.
     * Remember to call onConfigured once the configuration process has been
     * completed.
     * 
     * @param emulatedContext
     *            ApplicationContext which can be used to find resources and
     *            utilities of the context of this Widget package (rather than
     *            the host, which you can otherwise use to create a widget).
     * @return One of the CONFIG_ values.
     */
    public int configure(android.content.Context emulatedContext) {
        return CONFIG_SUCCESS;
    }

    /**
     * This is where the customization of an already configured widget is
     * initiated. Typically this feature is used by some settings or
     * configuration preferences assiciated with your widget. You can opt out of
     * the support for this if you are unable to provide any meaningful settings
     * or if you user interface is already descriptive and simple.
     * 
     * @param settings
     *            The customization settings.
     * @return True if successful, otherwise false.
     */
    public boolean customize(Bundle settings) {
        return true;
    }
    
    /**
     * In case the configuration process has started but is still pending, this
     * function is called to notify the completion of it.
     * 
     * If the implementing did not override configure, then the value of
     * configResult is irrelevant.
     * 
     * @param configResult
     *            One of the CONFIG_ values.
     */
    public void onConfigured(int configResult) {
    }

    /**
     * Callback for when the user picked a widget package, and the widget
     * selection dialog closed.
     * @param result Result reported by the widget picker.
     */
    public void onWidgetPicked(int result) {
    }
    

    /**
     * One resume call should always initiate the widget to run at peak battery
     * usage. The checking from the host should only occur for onFocus and
     * onDefocus.
     * 
     * @internal The quantitative description can be used to differentiate
     *           between resumed and unresumed widgets.
     * @see onDefocus
     */
    public abstract void onResume();

    /**
     * One focus call should always guarantee following pause.
     * 
     * @internal The amount of focused widgets should be guaranteed 0 or 1.
     * @see onResume
     */
    public abstract void onFocus();

    /**
     * One defocus call should always guarantee following resume. Following a
     * focus call.
     * 
     * @internal The amount of focused widgets should be guaranteed 0 or 1.
     * @see onResume
     */
    public abstract void onDefocus();

    /**
     * One pause call should always guarantee following resume.
     * 
     * @internal The quantitative description can be used in conjunction with
     *           the resume in order to restrict non-important actions.
     * @see onResume
     */
    public abstract void onPause();

    public abstract void onStart();

    public abstract void onStop();

    /**
     * Always called once per widget. Always guaranteed to be called before any
     * UI related views are shown.
     */
    public abstract void onCreate(Context context);

    /**
     * Always called when a widget is permanently closed. Always guarantees that
     * any UI related activity is closed. Always guarantees to be called after
     * onCreate.
     * 
     * @internal The amount of widgets opened should be quantitatively paired
     *           with this function.
     */
    public abstract void onDestroy();

    /**
     * Should always return the content view.
     * 
     * @return the view to display.
     */
    public abstract View getContentView();

    /**
     * Get the spanX and spanY of the widget. In case of unsupported value, return 0
     * for that value.
     */
    public abstract int[] getSpanXY();

    /**
     * Returns a snapshot of the content view taken from its drawing cache.
     * 
     * @return the snapshot, or null if there is no content view.
     */
    public Bitmap getSnapshot() {
        View view = getContentView();
        if (view == null) {
            return null;
        } else {
            // Drawing cache is turned on and left on. The bitmap returned belongs to the view's
            // cache, not to the caller.
            view.setDrawingCacheEnabled(true);
            return view.getDrawingCache();
        }
    }

    public Activity getActivity() {
        return mActivity.get();
    }
    
    public AdvWidgetHostProxy getHostProxy() {
        return mHostProxy;
    }

    private Context mContext;
    private static ConfigNode sConfig;

    /**
     * sConfig must already be loaded (restoreConfig runs on onCreate) before this is called, or
     * findConfig fails on a null root. A new node is attached to sConfig but not written to disk.
     */
    protected static ConfigNode getConfig(UUID uuid, boolean create) {
        ConfigNode ret = findConfig(uuid);
        if (ret == null && create) {
            ret = new ConfigNode("widget", sConfig);
            ret.setAttribute("uuid", uuid.toString());
        }
        return ret;
    }

    protected ConfigNode getConfig(boolean create) {
        return getConfig(mId, create);
    }

    // Associate with widget
    protected void saveConfig(ConfigNode data) {
        data.setAttribute("uuid", mId.toString());
        ConfigNode oldData = findConfig(mId);
        if (oldData != null) {
            sConfig.removeChild(oldData);
        }
        sConfig.addChild(data);
        saveConfig(mContext);
    }

    /**
     * This returns 1 before any config is loaded. After that it counts every stored widget node,
     * across all instances that share the static sConfig.
     */
    protected int getInstanceCount() {
        if (sConfig == null) {
            return 1;
        } else {
            return sConfig.getChildCount();
        }
    }

    /**
     * The config file is loaded once per process and shared by all instances. An unreadable or
     * missing file starts an empty "widgetconfig" root. A widget seen for the first time gets a
     * node, and it is saved at once.
     */
    private static void restoreConfig(Context context, UUID id) {
        if (sConfig == null) {
            // Load the config file
            File dir = context.getDir("files", Context.MODE_PRIVATE);
            File f = new File(dir, "config");
            sConfig = ConfigNode.readDocument(f);
            if (sConfig == null) {
                sConfig = new ConfigNode("widgetconfig", null);
            }
        }

        if (findConfig(id) == null) {
            getConfig(id, true);
            saveConfig(context);
        }
    }

    /**
     * This is a linear search by uuid string. It returns null when no child matches.
     */
    private static ConfigNode findConfig(UUID id) {
        String sid = id.toString();
        for (int i = 0; i < sConfig.getChildCount(); ++i) {
            ConfigNode child = sConfig.getChild(i);
            if (sid.equals(child.getAttribute("uuid"))) {
                return child;
            }
        }
        return null;
    }

    private static void saveConfig(Context context) {
        File dir = context.getDir("files", Context.MODE_PRIVATE);
        File f = new File(dir, "config");
        sConfig.writeDocumentTo(f);
    }


    
    
    @Override
    protected Object call(String function, Object param) {
        Object ret = null;

        if ("init".equals(function)) {
            Map<String, Object> comm = (Map<String, Object>) param;
            mHostProxy = new AdvWidgetHostProxy(comm);
            mHostProxy.setId(mId);
            init(mHostProxy);
        } else if ("remove".equals(function)) {
            remove();
            // The widget's own remove() runs before its stored node is deleted and the file
            // rewritten.
            if (sConfig != null) {
                sConfig.removeChild(findConfig(mId));
                if (mContext != null) {
                    saveConfig(mContext);
                }
            }
        } else if ("onCreate".equals(function)) {
            // This context is kept for later saves. saveConfig(ConfigNode) needs onCreate to have
            // run first.
            mContext = (Context) param;
            restoreConfig(mContext, mId);
            onCreate(mContext);

        } else if ("onDestroy".equals(function)) {
            onDestroy();

        } else if ("onFocus".equals(function)) {
            onFocus();

        } else if ("onDefocus".equals(function)) {
            onDefocus();

        } else if ("onResume".equals(function)) {
            onResume();

        } else if ("onPause".equals(function)) {
            onPause();

        } else if ("onStart".equals(function)) {
            onStart();

        } else if ("onStop".equals(function)) {
            onStop();

        } else if ("onMoved".equals(function)) {
            onMoved();

        } else if ("getContentView".equals(function)) {
            ret = getContentView();

        } else if ("getSpanXY".equals(function)) {
        	ret = getSpanXY();

        } else if ("configure".equals(function)) {
            ret = configure((Context) param);
        } else if ("customize".equals(function)) {
            ret = customize((Bundle) param);
        } else if ("onConfigured".equals(function)) {
            onConfigured((Integer) param);
        } else if ("onWidgetPicked".equals(function)) {
        	onWidgetPicked((Integer) param);
        } else if ("setId".equals(function)) {
            mId = (UUID) param;
        } else if ("getSnapshot".equals(function)) {
            ret = getSnapshot();
        } else if ("getType".equals(function)) {
            ret = mType;
        } else if ("setActivity".equals(function)) {
            mActivity = new WeakReference<Activity>((Activity) param);
        } else if ("getFrameworkVersion".equals(function)) {
            ret = getFrameworkVersion();
        } else {
            Log.e(TAG, "Unknown function: " + function);
        }
        return ret;
    }
    
    private WeakReference<Activity> mActivity;

    private AdvWidgetHostProxy mHostProxy;

    /**
     * This drops the in-memory config, so the next restoreConfig reloads from disk, or from
     * nothing if the file was deleted.
     */
    public static void reset_test(Context context, boolean removeFile) {
        sConfig = null;
        if (removeFile) {
            File dir = context.getDir("files", Context.MODE_PRIVATE);
            File f = new File(dir, "config");
            boolean fileDeleted = f.delete();
            if (!fileDeleted) {
                Log.w(TAG, "Deleting file " + f.getName() + " failed");
            }
        }
    }

}
