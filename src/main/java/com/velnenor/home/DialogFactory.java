package com.velnenor.home;

import android.app.DialogFragment;

/**
 * The Class DialogFactory.
 */
public class DialogFactory {

    /**
     * This is a single static reference. Every show call uses whichever fragment was set last, and
     * does nothing while it is null or not added.
     */
    private static HomeFragment sHomeFragment;

    /**
     * Sets the home fragment instance.
     *
     * @param homeFragment the new home fragment instance
     */
    public static void setHomeFragmentInstance(HomeFragment homeFragment) {
        sHomeFragment = homeFragment;
    }

    /** Action ID bundle key */
    public static final String ACTION_ID = "actionId";

    /** Title ID bundle key */
    public static final String TITLE_ID = "titleId";

    /** Application label bundle key */
    public static final String APP_LABEL = "appLabel";

    /** PackageName id bundle key */
    public static final String APP_PACKAGE_NAME = "applicationPackageName";

    /** Message bundle key */
    public static final String MESSAGE = "message";

    /** Indeterminate bundle key */
    public static final String INDETERMINATE = "indeterminate";

    /** Cancelable bundle key */
    public static final String CANCELABLE = "cancelable";

    /** Page index bundle key */
    public static final String PAGE_INDEX = "pageIndex";

    /**
     * Show the uninstall application dialog.
     *
     * @param tag the tag
     * @param actionId the action ID
     * @param applicationLabel the application label
     * @param applicationPackageName the application package name
     */
    public static void showUninstallApplicationDialog(String tag, int actionId, String applicationLabel,
            String applicationPackageName) {
        // When the fragment is absent or detached, the dialog is silently not shown.
        if (sHomeFragment != null && sHomeFragment.isAdded()) {
            UninstallApplicationDialogFragment dialog = UninstallApplicationDialogFragment
                    .newInstance(actionId, applicationLabel, applicationPackageName);
            dialog.show(sHomeFragment.getFragmentManager(), tag);
        }
    }

    /**
     * Show the delete page dialog.
     *
     * @param tag the tag
     * @param actionId the action ID
     * @param pageIndex the page index to delete
     */
    public static void showDeletePageDialog(String tag, int actionId, int pageIndex) {
        if (sHomeFragment != null && sHomeFragment.isAdded()) {
            DeletePageDialogFragment dialog = DeletePageDialogFragment
                    .newInstance(actionId, pageIndex);
            dialog.show(sHomeFragment.getFragmentManager(), tag);
        }
    }

    /**
     * Show progress dialog.
     *
     * @param tag the tag
     * @param message the message
     * @param indeterminate the indeterminate
     * @param cancelable the cancelable
     */
    public static void showProgressDialog(String tag, String message, boolean indeterminate, boolean cancelable) {
        if (sHomeFragment != null && sHomeFragment.isAdded()) {
            // The indeterminate and cancelable arguments are ignored. The dialog is always created
            // with true and false.
            ProgressDialogFragment dialog = ProgressDialogFragment
                    .newInstance(message, true, false);
            dialog.show(sHomeFragment.getFragmentManager(), tag);
        }
    }

    /**
     * Show the specified dialog.
     *
     * @param tag the tag
     * @param dialog the dialog
     */
    public static void showDialog(String tag, DialogFragment dialog) {
        // The dialog is not shown when the fragment is absent or detached, so a caller's dialog
        // instance may never appear.
        if (sHomeFragment != null && sHomeFragment.isAdded()) {
            dialog.show(sHomeFragment.getFragmentManager(), tag);
        }
    }
}
