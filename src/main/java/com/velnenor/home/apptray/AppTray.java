package com.velnenor.home.apptray;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.quadania.launcher.R;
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
import com.velnenor.home.statistics.StatisticsManager;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.storage.StorageManager;
import com.velnenor.home.transfer.TransferHandler;

/**
 * The application tray consists of the model, adapter, sorter, etc.
 */
public class AppTray extends LifeCycleBase {

    private AppTrayModel mAppTrayModel;
    private AppTraySorter mAppTraySorter;
    private AppTrayAdapter mAppTrayAdapter;
    private AppTrayDrawerAdapter mAppTrayDrawerAdapter;
    private AppTrayPresenter mAppTrayPresenter;
    private AppTrayView mAppTrayView;
    private AppTrayDrawerView mAppTrayDrawerView;
    private final Scene mScene;
    private AppTrayDropZonePresenter mDropZonePresenter;
    private AppTrayDropZoneView mDropZoneView;
    private Context mApplicationContext;

    /**
     * AppTray constructor.
     *
     * @param scene Flix scene, needed to get resources.
     * @param applicationContext Application context.
     */
    public AppTray(Scene scene, Context applicationContext) {
        mScene = scene;
        mApplicationContext = applicationContext;
    }

    /**
     * Creates the AppTrayView.
     *
     * @param resourceHandler Handler for getting resources, needed for the
     *            sorter.
     * @param packageHandler Handler for getting package information, needed
     *            for the sorter.
     * @param grid Grid with page config.
     * @return AppTrayView.
     */
    public AppTrayView createAppTrayView(ResourceHandler resourceHandler,
            PackageHandler packageHandler, Grid grid) {
        // The drawer view must exist before AppTrayView, which receives it in its constructor.
        mAppTrayDrawerView = new AppTrayDrawerView(mScene);
        mAppTrayView = new AppTrayView(mScene, grid, mAppTrayDrawerView);
        // The sorter needs the model and presenter, so createModel and createAppTrayPresenter must
        // have run before this method.
        createAppTraySorter(resourceHandler, packageHandler);
        return mAppTrayView;
    }

    /**
     * Initialize the AppTrayView.
     */
    public void initializeView() {
        // Requires createAppTrayPresenter and createAppTrayAdapter to have run first; both fields
        // are used directly.
        mAppTrayView.addItemClickListener(mAppTrayPresenter);
        mAppTrayView.setAdapter(mAppTrayAdapter);

        mAppTrayPresenter.setView(mAppTrayView);
        mAppTrayPresenter.setAdapter(mAppTrayAdapter);
        mAppTrayView.addPageViewGroupListener(mAppTrayPresenter);

        mAppTrayDrawerAdapter = new AppTrayDrawerAdapter(mScene.getContext(), mAppTrayModel);
        mAppTrayDrawerView.setAdapter(mAppTrayDrawerAdapter);
        mAppTrayDrawerView.setListener(mAppTrayPresenter);
        // The drawer adapter observes the model so it updates when the model changes.
        mAppTrayModel.addModelObserver(mAppTrayDrawerAdapter);
        mAppTrayPresenter.setDrawerAdapter(mAppTrayDrawerAdapter);

    }

    /**
     * Updates the configuration for the app tray.
     */
    public void updateConfiguration() {
        Resources res = mScene.getContext().getResources();
        Grid newGrid = AppTrayPresenter.createAppTrayGrid(res);
        // The page capacity is a static value shared by all models, e.g. 4 columns by 5 rows gives
        // 20 items per page.
        AppTrayModel.setMaxPageItemCount(newGrid.getNumCols() * newGrid.getNumRows());
        mAppTrayPresenter.updateConfiguration(newGrid);
        mAppTrayAdapter.updateConfiguration(newGrid);
        mAppTrayView.updateConfiguration(newGrid);
        mDropZoneView.updateConfiguration();
    }

    /**
     * @param resourceHandler Handler for initiating items.
     * @param packageHandler Handler for initiating items.
     * @param folderManager Manager for initiating items.
     * @param badgeManager Manager for initiating items.
     * @param storage Interface for retrieving some data.
     * @param statManager Statistic manager.
     * @param grid Grid of the view.
     * @return The app tray model.
     * @see AppTrayModel#AppTrayModel
     */
    public AppTrayModel createModel(ResourceHandler resourceHandler,
            PackageHandler packageHandler, FolderManager folderManager,
            BadgeManager badgeManager, Storage storage, StatisticsManager statManager,
            Grid grid) {

        // A Handler on the main looper lets the model post results back to the UI thread from
        // whatever thread creates it.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        mAppTrayModel = new AppTrayModel(
                mApplicationContext,
                uiHandler,
                storage,
                packageHandler,
                resourceHandler,
                statManager,
                badgeManager,
                folderManager);

        // Set before load() so the loaded items are paged with this grid's capacity.
        AppTrayModel.setMaxPageItemCount(grid.getNumCols() * grid.getNumRows());
        mAppTrayModel.load();

        return mAppTrayModel;
    }

    /**
     * @param transferHandler Transfer handler
     * @param folderManager Folder manager
     * @param packageHandler Package handler
     * @param grid Grid
     * @param dialogHandler Dialog handler
     * @param intentHandler Intent handler
     * @param itemCreator Item creator
     * @return The app tray presenter.
     * @see AppTrayPresenter#AppTrayPresenter
     */
    public AppTrayPresenter createAppTrayPresenter(TransferHandler transferHandler,
            FolderManager folderManager, PackageHandler packageHandler,
            IntentHandler intentHandler, Grid grid,
            DialogHandler dialogHandler, ItemCreator itemCreator) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // mDropZonePresenter and mAppTrayModel are passed as they are now, so
        // createAppTrayDropZonePresenter and createModel must be called first.
        mAppTrayPresenter = new AppTrayPresenter(
                mScene,
                mAppTrayModel,
                StorageManager.getStatistics(mApplicationContext,packageHandler),
                transferHandler,
                folderManager,
                packageHandler,
                intentHandler,
                grid,
                mDropZonePresenter,
                dialogHandler,
                itemCreator,
                uiHandler);
        // Request code used when launching the uninstall activity
        intentHandler.addActivityResultListener(
                10,
                mAppTrayPresenter);

        return mAppTrayPresenter;
    }

    /**
     * @return App tray drop zone view.
     * @see AppTrayDropZoneView#AppTrayDropZoneView
     */
    public AppTrayDropZoneView createAppTrayDropZoneView() {
        mDropZoneView = new AppTrayDropZoneView(mScene,
                R.id.dropzone, R.id.dropzone_droparea);
        return mDropZoneView;
    }

    /**
     * @return App tray drop zone presenter.
     * @see AppTrayDropZonePresenter#AppTrayDropZonePresenter
     */
    public AppTrayDropZonePresenter createAppTrayDropZonePresenter() {
        mDropZonePresenter = new AppTrayDropZonePresenter(mScene, mDropZoneView);
        return mDropZonePresenter;
    }

    /**
     * @param grid Grid
     * @return App tray adapter
     * @see AppTrayAdapter#AppTrayAdapter
     */
    public AppTrayAdapter createAppTrayAdapter(Grid grid) {
        // Reads mAppTrayPresenter, so the presenter must be created before the adapter.
        mAppTrayAdapter = new AppTrayAdapter(mScene, mAppTrayModel, grid, mAppTrayPresenter);
        return mAppTrayAdapter;
    }

    @Override
    public void onDestroy() {
        // Every component is dereferenced without checks, so all create and initialize steps must
        // have run before destruction.
        mAppTrayModel.onDestroy();
        mAppTrayPresenter.onDestroy();
        mAppTraySorter.onDestroy();
        mAppTrayDrawerAdapter.onDestroy();
        mAppTrayDrawerView.onDestroy();
        // Clearing the adapter and removing the presenter as listener leaves the view holding no
        // reference to them.
        mAppTrayView.setAdapter(null);
        mAppTrayView.removeItemClickLister(mAppTrayPresenter);
        mAppTrayView.removePageViewGroupListener(mAppTrayPresenter);
        mDropZonePresenter.onDestroy();
        mDropZoneView.onDestroy();
    }

    @Override
    public void onPause() {
        mAppTrayPresenter.onPause();
    }

    @Override
    public void onResume() {
        mAppTrayPresenter.onResume();
    }

    @Override
    public void onDetach() {
        // Only this callback tolerates the view not having been created.
        if (mAppTrayView != null) {
            mAppTrayView.onDetach();
        }
    }

    /**
     * This method should be called on back press.
     *
     * @return True if the event is consumed.
     * @see AppTrayPresenter#onBackButtonPressed()
     */
    public boolean onBackButtonPressed() {
        return mAppTrayPresenter.onBackButtonPressed();
    }

    /**
     * @return The app tray view.
     */
    public AppTrayView getView() {
        return mAppTrayView;
    }

    /**
     * @return The app tray drawer view.
     */
    public AppTrayDrawerView getAppTrayDrawerView() {
        return mAppTrayDrawerView;
    }
    /**
     * @return The app tray drop zone view.
     */
    public AppTrayDropZoneView getAppTrayDropZoneView() {
        return mDropZoneView;
    }

    /**
     * @return The app tray presenter.
     * @see AppTrayPresenter#AppTrayPresenter
     */
    public AppTrayPresenter getPresenter() {
        return mAppTrayPresenter;
    }

    /**
     * Prepare to close the app tray folders.
     */
    public void onPrepareClose() {
        mAppTrayPresenter.closeFolders();
    }

    /**
     * Close the app tray.
     */
    public void onClose() {
        mAppTrayPresenter.close();
    }

    public void closeAppTrayDrawer() {
        mAppTrayView.closeAppTrayDrawer(false);
    }

    private void createAppTraySorter(
            ResourceHandler resourceHandler,
            PackageHandler packageHandler) {
        // mAppTrayAdapter is passed as it is now; if createAppTrayAdapter has not yet run, the
        // sorter gets null.
        mAppTraySorter = new AppTraySorter(mApplicationContext,
                mAppTrayModel,
                mAppTrayAdapter,
                resourceHandler,
                packageHandler);
        mAppTrayPresenter.setSorter(mAppTraySorter);
        mAppTrayModel.addModelObserver(mAppTraySorter);
    }
}
