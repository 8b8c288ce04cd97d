/*
 * Listens for SIM toolkit command broadcasts and forwards only menu setup commands. The command is
 * read from the "STK CMD" extra; when it is a SET_UP_MENU command carrying a menu, the menu title
 * is passed to StkCommandService in the "set_up_menu_title" extra.
 */
package com.sonyericsson.home.stk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.internal.telephony.cat.AppInterface;
import com.android.internal.telephony.cat.CatCmdMessage;
import com.android.internal.telephony.cat.Menu;

/**
 * Receives signals from the telephony service about menu setup.
 */
public class StkCommandReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("android.intent.action.stk.command".equals(intent.getAction())) {
            handleCommand(context, intent);
        }
    }

    private void handleCommand(final Context context, final Intent intent) {
        CatCmdMessage cmd = (CatCmdMessage) intent.getParcelableExtra("STK CMD");
        // Missing commands, other command types and commands without a menu start no service.
        if (cmd != null && cmd.getCmdType() == AppInterface.CommandType.SET_UP_MENU) {
            Menu menu = cmd.getMenu();
            if (menu != null) {
                Intent serviceIntent = new Intent(context, StkCommandService.class)
                        .putExtra("set_up_menu_title", menu.title);
                context.startService(serviceIntent);
            }
        }
    }
}
