/*
 * Assembles the desktop from a model, a presenter, an adapter and a view, and forwards lifecycle,
 * back and home events to the presenter. The parts are built by separate calls that must come in
 * order: createModel, then createPresenter, which hands the model to the presenter and subscribes
 * the adapter to it, then createView and initializeView, which connect the view to the presenter
 * and adapter. The scene and application context given to the constructor are shared by every part
 * created here. onDestroy undoes the wiring of initializeView.
 */
package com.velnenor.home.desktop;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.grid.Grid;
import com.velnenor.home.DialogHandler;
import com.velnenor.home.IntentHandler;
import com.velnenor.home.LifeCycleBase;
import com.velnenor.home.badge.BadgeManager;
import com.velnenor.home.data.ItemCreator;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.shortcut.ShortcutManager;
import com.velnenor.home.statistics.StatisticsManager;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.transfer.TransferHandler;
import com.velnenor.home.ui.widget.HomeWidgetManagerFactory;

/**
 * (Facade) Represents the desktop components (MVP).
 */
public class Desktop extends LifeCycleBase {

    /**
     * Application context passed to the model, presenter and adapter and used to look up the
     * wallpaper manager; updateConfiguration reads resources from the scene's context instead.
     */
    private final Context mApplicationContext;

    private final Scene mScene;

    /**
     * These four stay null until their create methods run; only onDetach checks for null, so the
     * other lifecycle and button methods must not be called before creation.
     */
    private DesktopAdapter mDesktopAdapter;

    private DesktopModel mDesktopModel;

    private DesktopPresenter mDesktopPresenter;

    private DesktopView mDesktopView;

    /**
     * Constructor.
     */
    public Desktop(Scene scene, Context applicationContext) {
        mScene = scene;
        mApplicationContext = applicationContext;
    }

    /**
     * Destroys the model, then the presenter, then clears every listener and the adapter set in
     * initializeView, so the view's links to the presenter and adapter are dropped.
     */
    @Override
    public void onDestroy() {
        // Teardown model
        mDesktopModel.onDestroy();

        // Teardown presenter
        mDesktopPresenter.onDestroy();

        // Teardown view
        mDesktopView.setResizableFrameListener(null);
        mDesktopView.setSelectHomePageListener(null);
        mDesktopView.setDeletePageListener(null);
        mDesktopView.setAdapter(null);

        // Remove the presenter listeners from the view
        mDesktopView.removeItemClickLister(mDesktopPresenter);
        mDesktopView.removeInteractionListener(mDesktopPresenter);
        mDesktopView.removePageViewGroupListener(mDesktopPresenter);
        mDesktopView.removeTouchListener(mDesktopPresenter);
        mDesktopView.removeSelectionListener(mDesktopPresenter);
    }

    @Override
    public void onStart() {
        mDesktopPresenter.onStart();
    }

    @Override
    public void onStop() {
        mDesktopPresenter.onStop();
    }

    @Override
    public void onPause() {
        mDesktopPresenter.onPause();
        // Widget auto-advance on the shared app widget manager is turned off while paused and back
        // on in onResume.
        HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance().enableAutoAdvance(false);
    }

    @Override
    public void onResume() {
        mDesktopPresenter.onResume();
        HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance().enableAutoAdvance(true);
    }

    @Override
    public void onDetach() {
        if (null != mDesktopView) {
            mDesktopView.onDetach();
        }
    }

    public DesktopView getView() {
        return mDesktopView;
    }

    /**
     * Get the presenter.
     * @return the presenter.
     */
    public DesktopPresenter getPresenter() {
        return mDesktopPresenter;
    }

    /**
     * Get the model.
     * @return the model.
     */
    public DesktopModel getModel() {
        return mDesktopModel;
    }

    /**
     * Pass the back button event to the presenter.
     * @return true if handled.
     */
    public boolean backButtonPressed() {
        return mDesktopPresenter.backButtonPressed();
    }

    /**
     * Pass the home button event to the presenter.
     */
    public void homeButtonPressed() {
        mDesktopPresenter.homeButtonPressed();
    }

    /**
     * Create the model.
     */
    public void createModel(PackageHandler packageHandler, ResourceHandler resourceHandler,
            Storage storage, FolderManager folderManager, BadgeManager badgeManager,
            ShortcutManager shortcutManager) {
        // The model gets a Handler on the main looper, so work it posts through that handler runs
        // on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        mDesktopModel = new DesktopModel(mApplicationContext, handler, storage, packageHandler,
                resourceHandler, badgeManager, folderManager, shortcutManager);
        // Loading starts here, before createPresenter registers the adapter as the model's
        // observer.
        mDesktopModel.load();
    }

    /**
     * Create the presenter.
     * @return the presenter.
     */
    public DesktopPresenter createPresenter(
            PackageHandler packageHandler,
            ResourceHandler resourceHandler,
            StatisticsManager statManager,
            TransferHandler tranferHandler,
            Grid grid,
            Component cuiLayer,
            DialogHandler dialogHandler,
            ItemCreator creator,
            IntentHandler intentHandler) {
        mDesktopPresenter = new DesktopPresenter(mApplicationContext, WallpaperManager
                .getInstance(mApplicationContext), mDesktopModel, statManager, mScene,
                resourceHandler, tranferHandler, packageHandler, grid, cuiLayer, dialogHandler,
                creator, intentHandler);
        // The presenter receives activity results for request code 20 from the intent handler.
        intentHandler.addActivityResultListener(20, mDesktopPresenter);
        // The adapter is built after the presenter because the presenter is the listener passed to
        // every page item view it creates; the presenter and the model both then hold it.
        mDesktopAdapter = new DesktopAdapter(mScene,
                mApplicationContext, mDesktopModel, mDesktopPresenter);
        mDesktopPresenter.setAdapter(mDesktopAdapter);
        // Fails with a NullPointerException if createModel has not run, since mDesktopModel is
        // still null.
        mDesktopModel.addModelObserver(mDesktopAdapter);
        return mDesktopPresenter;
    }

    /**
     * Create the view.
     * @return the view.
     */
    public DesktopView createView(Resources res) {
        // The grid comes from the presenter's static factory, so both this and updateConfiguration
        // derive it from resources the same way.
        Grid grid = DesktopPresenter.createDesktopGrid(res);
        mDesktopView = new DesktopView(mScene, grid);
        return mDesktopView;
    }

    /**
     * Initialize the desktop view.
     */
    public void initializeView() {
        mDesktopView.addItemClickListener(mDesktopPresenter);
        mDesktopView.addInteractionListener(mDesktopPresenter);
        mDesktopView.addPageViewGroupListener(mDesktopPresenter);
        mDesktopView.addTouchListener(mDesktopPresenter);
        mDesktopView.addSelectionListener(mDesktopPresenter);
        mDesktopView.setSelectHomePageListener(mDesktopPresenter);
        mDesktopView.setDeletePageListener(mDesktopPresenter);
        mDesktopView.setResizableFrameListener(mDesktopPresenter);
        // The adapter is attached last, after the presenter knows the view and all listeners are
        // registered.
        mDesktopPresenter.setView(mDesktopView);
        mDesktopView.setAdapter(mDesktopAdapter);
    }

    /**
     * To be called upon a resource configuration change.
     */
    public void updateConfiguration() {
        // A fresh grid is derived from current resources and given to the presenter first, then
        // the view.
        Resources res = mScene.getContext().getResources();
        Grid grid = DesktopPresenter.createDesktopGrid(res);
        mDesktopPresenter.updateConfiguration(grid);
        mDesktopView.updateConfiguration(grid);
    }

}
