package com.velnenor.home.apptray;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchableArea;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.home.apptray.AppTrayDrawerAdapter.AppTrayDrawerItemData;

/**
 * App tray drawer component
 */
public class AppTrayDrawerView extends Component {

    private AppTrayDrawerListener mListener;
    private ListView mListView;
    private ViewWrapper mViewWrapper;
    private AppTrayDrawerAdapter mAdapter;

    /**
     * Constructor
     * @param scene Scene to attach the view
     */
    public AppTrayDrawerView(Scene scene) {
        super(scene);

        // The component id lets other code find the drawer in the scene graph.
        setId(R.id.app_tray_drawer);
        setCullingEnabled(true);
    }

    /**
     * Should be called when view is totally removed
     */
    public void onDestroy() {
        // The listener and adapter are dropped here, so the click and touch callbacks become
        // no-ops after destroy.
        mListener = null;
        mAdapter = null;
    }

    /**
     * Sets listener for this component
     * @param listener App tray drawer listener
     */
    public void setListener(AppTrayDrawerListener listener) {
        mListener = listener;
    }

    /**
     * Sets adapter for this component
     * @param adapter App tray drawer adapter
     */
    public void setAdapter(AppTrayDrawerAdapter adapter) {
        // The adapter must be set before initialize(), because initialize() passes it to the
        // ListView.
        mAdapter = adapter;
    }

    /**
     * Initializes the view
     * @param width Width for the drawer component
     * @param height Height for the drawer component
     * @param listWidth List width for the list view
     */
    public void initialize(float width, float height, float listWidth) {
        setSize(width, height);
        Context context = getScene().getContext();
        Drawable drawableBg = context.getResources().getDrawable(R.drawable.drawer_bg);
        Drawable drawableDivider = context.getResources().getDrawable(R.drawable.drawer_list_divider);

        mListView = new ListView(context);
        mListView.setBackground(drawableBg);
        mListView.setDivider(drawableDivider);
        // Left padding of width minus listWidth pushes the list to the right edge; for example, a
        // width of 400 and a listWidth of 300 gives 100 px of padding.
        mListView.setPadding(Math.round(width - listWidth), 0, 0, 0);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long duration) {
                // The adapter is checked here because onDestroy() may have cleared it while the
                // ListView still exists.
                if (mAdapter != null) {
                    Object item = mAdapter.getItem(position);
                    // The listener is copied to a local so that a concurrent onDestroy() cannot
                    // null it between the check and the call.
                    AppTrayDrawerListener listener = mListener;
                    if (listener != null && item instanceof AppTrayDrawerItemData) {
                        listener.onAppTrayDrawerItemClicked((AppTrayDrawerItemData)item);
                    }
                }
            }
        });

        // The ListView is wrapped in a FrameLayout before it is handed to the ViewWrapper.
        FrameLayout dummyWrapperView = new FrameLayout(context);
        dummyWrapperView.addView(mListView);
        mViewWrapper = new ViewWrapper(getScene(), dummyWrapperView, width, height) {
            @Override
            public boolean onTouch(int action, boolean touchingInside, float x, float y,
                    MotionEvent event) {
                super.onTouch(action, touchingInside, x, y, event);
                // Every touch is reported as handled, so touches never pass through the drawer
                // area.
                boolean isTouchHandled = true;
                // A release outside the list, within the touch slop, is a click outside it.
                if (action == TouchableArea.TOUCH_RELEASE && !touchingInside
                        && isWithinTouchSlop()) {
                    AppTrayDrawerListener listener = mListener;
                    if (listener != null) {
                        listener.onClickedOutsideAppTrayDrawer();
                    }
                }
                return isTouchHandled;
            }
        };
        // With touches tracked from outside the bounds, presses outside the list still reach
        // onTouch and can trigger onClickedOutsideAppTrayDrawer.
        mViewWrapper.setTrackTouchFromOutside(true);

        addChild(mViewWrapper);

    }

    /**
     * Should be called when drawer size is changed
     * @param width New width
     * @param height New height
     * @param listWidth New list width
     */
    public void onDrawerSizeChanged(float width, float height, float listWidth) {
        setSize(width, height);
        // The wrapper is resized together with the component, and the padding is recomputed so the
        // list stays right-aligned.
        mViewWrapper.setSize(width, height);

        mListView.setPadding(Math.round(width - listWidth), 0, 0, 0);
    }

    /**
     * Retrieve view wrapper for this component
     * @return View wrapper for this component
     */
    public ViewWrapper getViewWrapper() {
        return mViewWrapper;
    }

    /**
     * Should be called when visibility of this component has changed
     * @param visibility Visibility changed between 0.0f-1.0f
     */
    public void notifyVisibilityChanged(float visibility) {
        // The listener is copied to a local so a concurrent onDestroy() cannot null it between the
        // check and the call.
        AppTrayDrawerListener listener = mListener;
        if (listener != null) {
            listener.onAppTrayDrawerVisibilityChanged(visibility);
        }
    }

}
