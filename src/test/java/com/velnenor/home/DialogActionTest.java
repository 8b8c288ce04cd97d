/*
 * Checks that a dialog button's action code reaches only the listener registered for that code,
 * with the dialog's data, and that a Home intent closes an open dialog without calling any
 * listener.
 */
package com.velnenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Dialog buttons reach the listener of their action code through HomeActivity and HomeFragment. */
@RunWith(RobolectricTestRunner.class)
public class DialogActionTest {

    private static final String TAG = "deletePage";

    @Test
    public void buttonReachesOnlyItsListenerAndHomeKeyClosesDialogWithoutAction() {
        HomeActivity activity = new HomeUser().activity;
        List<String> calls = new ArrayList<>();
        // Listeners are registered on the dialog handler of the home fragment's main view.
        DialogHandler handler = activity.getTestHelper().getHomeFragment().getMainView().mDialogHandler;
        handler.addDialogActionListener(1001,
                (code, data) -> calls.add(code + " page " + data.getInt(DialogFactory.PAGE_INDEX)));
        handler.addDialogActionListener(1002, (code, data) -> calls.add("other " + code));

        // Shows the delete-page dialog for action 1001 and page 3.
        DialogFactory.showDeletePageDialog(TAG, 1001, 3);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(TAG);
        ((AlertDialog) fragment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the 1001 listener ran, and it got page 3 from the dialog's data.
        assertEquals(List.of("1001 page 3"), calls);

        DialogFactory.showDeletePageDialog(TAG, 1002, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(TAG));
        // Home is pressed while the dialog is up, delivered as a new MAIN/HOME intent.
        activity.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        shadowOf(Looper.getMainLooper()).idle();
        // Applies the dismissal at once, so the fragment is gone before the check.
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag(TAG));
        // The 1002 listener was never called.
        assertEquals(1, calls.size());
    }
}
