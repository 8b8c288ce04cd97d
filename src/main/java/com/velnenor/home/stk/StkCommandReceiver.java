/*
 * Filters broadcasts down to STK SET_UP_MENU commands and passes just the menu title to
 * StkCommandService, which stores it off the receiver's thread.
 */
package com.velnenor.home.stk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.internal.telephony.cat.AppInterface;
import com.android.internal.telephony.cat.CatCmdMessage;
import com.android.internal.telephony.cat.Menu;

/**
 * This is a receiver for Broadcast Intent actions from the stk package for listening to
 * menu command information.
 *
 */
public class StkCommandReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("android.intent.action.stk.command".equals(action)) {
            handleCommandMessage(context, intent);
        }
    }

    private void handleCommandMessage(Context context, Intent intent) {
        CatCmdMessage cmdMsg = intent.getParcelableExtra("STK CMD");
        // A missing extra, any other command type, or a command without a menu all end here with
        // nothing started.
        if (cmdMsg != null && cmdMsg.getCmdType() == AppInterface.CommandType.SET_UP_MENU) {
            Menu menu = cmdMsg.getMenu();
            if (menu != null) {
                // Only the title travels in the intent, under the key StkManager defines.
                Intent stkIntent = new Intent(context, StkCommandService.class)
                        .putExtra(StkManager.SET_UP_MENU_TITLE, menu.title);
                context.startService(stkIntent);
            }
        }
    }

}
