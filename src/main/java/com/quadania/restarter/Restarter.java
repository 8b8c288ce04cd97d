/*
 * Defers a restart of the running process through flags kept in the private "restarter"
 * preferences. Request methods set a flag, and Restart or RestartFast later check it, clear it and
 * end the process with SIGKILL. Restart waits for a blocking dialog first, while RestartFast acts
 * at once. RestartFast also marks "restarting", so showRestartingMsg, called in the next process,
 * can show the saved message once. Every write uses commit, which is synchronous, so flags reach
 * storage before the process is killed.
 */
package com.quadania.restarter;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class Restarter {
	
	/**
	 * Sentinel meaning no message: showRestartingMsg shows no toast when the stored message equals
	 * it.
	 */
	private final static String RESTARTING_MSG_DEFAULT="__";
	private final static String RESTART_DIALOG_MSG=
			"The application will be restarted in order to apply the change(s)";
	
	public static void RequestRestart (Context ctx) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("restarter",Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean("restart_app",true);
		edit.commit();
	}
	
	public static void RequestRestartWithMsg (Context ctx) {
		RequestRestartWithMsg(ctx, RESTARTING_MSG_DEFAULT);
	}
	
	/**
	 * Uses a separate flag from RequestRestart, and CancelRestart clears only the other one, so a
	 * request made here is not cancelled by it.
	 */
	public static void RequestRestartWithMsg (Context ctx , String msg) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("restarter", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean("restart_app_two", true);
		edit.putString("restart_msg_two", msg);
		edit.commit();

	}
	
	public static void CancelRestart (Context ctx) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("restarter",Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean("restart_app",false);
		edit.commit();
	}
	
	public static void Restart (Context ctx) {
		
		
		SharedPreferences prefs = ctx.getSharedPreferences("restarter",Context.MODE_PRIVATE);
		if (prefs.getBoolean("restart_app",false) 
			|| prefs.getBoolean("restart_app_two",false) ) {
		
			// clear
			Editor edit = prefs.edit();
			// Both flags are cleared before the dialog so a failure below, which is only logged,
			// does not make the restart run again later.
			edit.putBoolean("restart_app",false);
			edit.putBoolean("restart_app_two",false);
			edit.commit();
			
			// alert
			try {
				// Showing a dialog needs an Activity context; with another context show fails and
				// the exception is logged below.
				AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ctx);
			    dlgAlert.setMessage(RESTART_DIALOG_MSG);
			    dlgAlert.setTitle("Restart required");            
			    dlgAlert.setPositiveButton("OK", 
			        new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		// Runs on the UI thread, pausing it 400 ms before the process kills
			    		// itself; no shutdown code runs after the signal.
			    		SystemClock.sleep(400);
			    		android.os.Process.sendSignal(android.os.Process.myPid(),Process.SIGNAL_KILL);
			    	}
			    });
			    // Not cancelable, so OK is the only way out of the dialog, and it kills the
			    // process.
			    dlgAlert.setCancelable(false);
			    
			    AlertDialog dlg = dlgAlert.create();
			    dlg.show();
			    
			}
			catch (Exception e) {
				Log.e ("xperia_xhome", "Cannot restart application",e);
			}
		}
	}
	
	public static void RestartFast (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("restarter",Context.MODE_PRIVATE);
		if (prefs.getBoolean("restart_app",false) 
			|| prefs.getBoolean("restart_app_two",false) ) {
		
			// clear
			Editor edit = prefs.edit();
			edit.putBoolean("restart_app",false);
			edit.putBoolean("restart_app_two",false);
			// Only this path sets "restarting", so the message is shown after RestartFast but not
			// after Restart.
			edit.putBoolean("restarting",true);
			edit.commit();
			
			int pid = getPidByPackageName(ctx, "com.sonyericsson.advancedwidget.onoffx");
			// -1 means no running process has that name, so no other process is signaled.
			if (pid !=-1 ) {
				Process.sendSignal(pid, Process.SIGNAL_KILL);
			}
			Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);

		}
	}
		
	public static void restartFaster() {
		Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
	}
	
	public static void showRestartingMsg (Context ctx) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("restarter",Context.MODE_PRIVATE);
		if (!prefs.getBoolean("restarting",false)) {
			return;
		}
		// Example: RequestRestartWithMsg(ctx, "Saved") followed by RestartFast stores "Saved"; the
		// next call here shows it once as a toast and resets the message to "__", so later calls
		// show nothing.
		String msg = prefs.getString("restart_msg_two", RESTARTING_MSG_DEFAULT);
		
		// clear
		Editor edit = prefs.edit();
		edit.putBoolean("restarting",false);
		edit.putString("restart_msg_two", RESTARTING_MSG_DEFAULT);
		edit.commit();

		if (!msg.equals(RESTARTING_MSG_DEFAULT)) {
			Toast t = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
			t.show();
		}
		
	}
	
	public static boolean isRestartRequested (Context ctx) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("restarter",Context.MODE_PRIVATE);
		return prefs.getBoolean("restart_app",false) 
			|| prefs.getBoolean("restart_app_two",false);
	}
	
	public static void RequestCui (Context ctx) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("restarter",Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean("restart_showCui",true);
		edit.commit();
	}
	
	public static void showCui (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("restarter",Context.MODE_PRIVATE);
		if (prefs.getBoolean("restart_showCui",false)) {

			// clear
			Editor edit = prefs.edit();
			edit.putBoolean("restart_showCui",false);
			edit.commit();
			
			
			Runnable run = new Runnable() {
				public void run() {
				}
			};
			
			Handler h = new Handler();
			h.postDelayed(run, 1500);
		}
		
	}
	
	private static int getPidByPackageName(Context ctx, String pName) {
		
		int iRes = -1;
		if (pName != null) {
			ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> rList = am.getRunningAppProcesses();
			
			// Scans running processes and returns the pid of the first exact name match, or -1 if
			// none match or pName is null.
			for (int i = 0; i < rList.size(); i++) {
				
				if (rList.get(i).processName.equals(pName)) {
					iRes = rList.get(i).pid;
					break;
				}
				
			}
		}
		
		return iRes;
	}
}
