package com.velnenor.home.stage;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.flix.components.Scene;
import com.velnenor.grid.Grid;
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

/**
 * Entry point, coordinator for the stage. Holds stage's view (StageView) and is responsible for
 * initiating the stage.
 */
public class Stage extends LifeCycleBase {

    private StageView mStageView;
    private StageAdapter mStageAdapter;
    private StageModel mStageModel;
    private final Scene mScene;
    private Context mApplicationContext;
    private StagePresenter mStagePresenter;

    /**
     * @param scene The {@link Scene flix Scene} used to render the view.
     * @param applicationContext context used for creating the StagePresenter
     */
    public Stage(Scene scene, Context applicationContext) {
        mScene = scene;
        mApplicationContext = applicationContext;
    }

    @Override
    public void onDestroy() {
        // Assumes createModel and createPresenter have both run; onDestroy before either would
        // dereference a null model or presenter.
        mStageModel.onDestroy();
        mStagePresenter.onDestroy();
        // Detaches the presenter registered as click listener in initializeView, so the view stops
        // calling into a destroyed presenter.
        mStageView.removeItemClickLister(mStagePresenter);
    }

    @Override
    public void onDetach() {
        // The view exists only after createStageView, so a detach before that is a no-op.
        if (mStageView != null) {
            mStageView.onDetach();
        }
    }

    /**
     * Create the Stage view using the provided grid.
     * @param res The current resources
     * @param grid The current grid
     * @return The newly created view
     */
    public StageView createStageView(Resources res, Grid grid) {
        // Replaces any earlier view; the presenter and adapter keep the old one until
        // initializeView runs again.
        mStageView = new StageView(mScene, grid);
        return mStageView;
    }

    /**
     * Get the Stage view.
     * @return the view on this stage.
     */
    public StageView getView() {
        return mStageView;
    }

    /**
     * Get the model for this stage
     * @return the stage model
     */
    public StageModel getModel() {
        return mStageModel;
    }

    /**
     * Should be called when Model has been loaded. Sets the presenter as controller
     * for this view. Sets the adapter for this view. Needs a loaded model to work properly.
     */
    public void initializeView() {
        // Requires createStageView and createPresenter to have run first, since the view,
        // presenter and adapter are all used here.
        mStageView.addItemClickListener(mStagePresenter);
        mStagePresenter.setView(mStageView);
        mStageView.setAdapter(mStageAdapter);
    }

    /**
     * Creates the model on this stage
     * @param packageHandler The package handler
     * @param resourceHandler The resource handler
     * @param storage The storage
     * @param folderManager The folder manager
     * @param badgeManager The badge manager
     * @param shortcutsManager The shortcut manager
     */
    public void createModel(PackageHandler packageHandler, ResourceHandler resourceHandler,
            Storage storage, FolderManager folderManager, BadgeManager badgeManager,
            ShortcutManager shortcutsManager) {
        // Model callbacks are posted through a main-looper handler so model listeners run on the
        // UI thread whatever thread invoked them.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mStageModel = new StageModel(
                mainThreadHandler, storage, packageHandler, resourceHandler, badgeManager,
                folderManager);
        // Loading starts right away, so the presenter created later may observe a model that is
        // still empty.
        mStageModel.load();
    }

    /**
     * Creates a presenter and an adapter on this stage
     * @param packageHandler The package handler
     * @param statManager The statistics manager
     * @param grid The current grid
     * @param transferHandler The transfer handler
     * @param itemCreator The item creator
     * @return Created presenter
     */
    public StagePresenter createPresenter(PackageHandler packageHandler,
            StatisticsManager statManager, Grid grid, TransferHandler transferHandler,
            ItemCreator itemCreator) {
        // Must be called after createModel, since the presenter and adapter are built around
        // mStageModel.
        mStagePresenter = new StagePresenter(
                mApplicationContext, mScene, mStageModel, statManager, grid, transferHandler,
                itemCreator);
        mStageAdapter = new StageAdapter(mStageModel, mScene, mStagePresenter, grid);
        mStagePresenter.setAdapter(mStageAdapter);
        // Registering the adapter as observer lets model changes reach the view through
        // notifyContentChanged and notifyPageItemChanged.
        mStageModel.addModelObserver(mStageAdapter);
        return mStagePresenter;
    }

    /**
     * Get the presenter on this stage
     * @return the presenter
     */
    public StagePresenter getPresenter() {
        return mStagePresenter;
    }

    /**
     * Updates all instances in this stage with the new configuration and the new grid.
     */
    public void updateConfiguration() {
        Resources res = mScene.getContext().getResources();
        // The grid is rebuilt from current resources so an orientation change yields new row and
        // column counts; all three parts must receive the same grid.
        Grid grid = StagePresenter.createStageGrid(res);

        mStageView.updateConfiguration(grid);
        mStageAdapter.updateConfiguration(grid);
        mStagePresenter.updateConfiguration(grid);
    }
}
