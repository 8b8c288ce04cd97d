/*
 * Static helpers grouped into nested classes that wrap Android calls for the launcher. Several
 * hide the API 17 (JELLY_BEAN_MR1) boundary: they use the newer call when it exists and a fallback
 * or no-op otherwise. Others read the auto-rotate setting, open the system uninstall screen for a
 * package, and insert a launcher-settings entry into an app tray drawer menu map. None of the
 * helpers keep state, so they can be called in any order.
 */
package com.quadania.launcher;

import android.net.Uri;

public class Proxy {
	public static void launcher() {
	}
	public static class Display {
		
		public static void getRealSize(android.view.Display disp, android.graphics.Point outSize) {			
			// On API 17 and later getRealSize reports the full display including system decoration
			// areas; older devices get getSize, which leaves those areas out, so callers may see a
			// smaller size there.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				disp.getRealSize(outSize);
			} else {
				disp.getSize(outSize);
			}				
		}
		
		
	}
	
	public static class Configuration {
		
		public static int getLayoutDirection(android.content.res.Configuration cfg) {
	        int iRes = android.view.View.LAYOUT_DIRECTION_LTR;
	        
	        // Below API 17 there is no layout direction, so View.LAYOUT_DIRECTION_LTR is returned
	        // and old devices always report left-to-right.
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            iRes = cfg.getLayoutDirection();
	        }
	        return iRes;
		}
		
		public static void setLayoutDirection(android.widget.TextView view, int direction) {
			// Below API 17 the call is skipped and the view keeps whatever direction it already
			// had.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				view.setLayoutDirection(direction);
			}
		}
		
        public static boolean getAutoRotate(android.content.Context ctx, android.content.res.Resources res) {

            boolean defValue, ret;

            // The resource value is only the default, used when no "autoRotate" entry has been
            // saved in the preferences file read on the next line.
            defValue = res.getBoolean(R.bool.autoRotate);
            ret = ctx.getSharedPreferences("com.quadania.launcher_preferences", android.content.Context.MODE_PRIVATE).getBoolean("autoRotate", defValue);
            return ret;
        }
		
		
	}
	
	public static class Uninstaller {
        public static void UninstallPackage(android.content.Context ctx, String packageName) {
            
            android.content.Intent unInstallIntent = new android.content.Intent("android.intent.action.UNINSTALL_PACKAGE", getPackageUri(packageName));
            // NEW_TASK lets a non-activity context start the uninstaller; EXCLUDE_FROM_RECENTS
            // keeps its screen out of the recent tasks list.
            unInstallIntent.setFlags(
                      android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP 
                    | android.content.Intent.FLAG_ACTIVITY_NEW_TASK 
                    | android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    );
            
            startActivitySafely(ctx, unInstallIntent);
            
       }

       // Return a package URI for uninstalling a package
       private static Uri getPackageUri(String packageName) {
           return Uri.parse("package:" + packageName);
       }

       // Starts an activity safely without throwing any exceptions.
       private static void startActivitySafely(android.content.Context ctx, android.content.Intent intent) {
           // Any exception, such as no activity handling the intent, is printed and dropped, so
           // callers get no signal that the uninstaller did not open.
           try {
               ctx.startActivity(intent);
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
    
    }
	
	
	public static class AppTrayDrawer {
		
		public static java.lang.String getConfigureTitle() {
			return "CONFIGURE";
		
		}
		
		/**
		 * Builds a one-item list under the localized configure title; put replaces any list
		 * already stored under that title, so calling twice still leaves a single entry.
		 */
		public static void addLauncherSettings(android.content.res.Resources res, java.util.Map<java.lang.String, java.util.List<com.velnenor.home.apptray.AppTrayDrawerAdapter.AppTrayDrawerItemData>> menu) {
	        int iIconDimen = res.getDimensionPixelSize(R.dimen.apptray_drawer_icon_width);
            android.graphics.drawable.Drawable icon = res.getDrawable(R.drawable.homescreen_application_launcher);
            // A drawable needs bounds before it can be drawn; here it is a square as wide as the
            // drawer icon dimension.
            icon.setBounds(0, 0, iIconDimen, iIconDimen);
	        
			java.lang.String cat = res.getString(R.string.app_tray_drawer_configure_title);
			java.lang.String item = res.getString(R.string.app_tray_drawer_list_item_launcher_settings);
			
			android.content.Intent intent = new android.content.Intent();
			intent.setClassName(
			        "com.quadania.launcher",
			        "com.quadania.xperia.home.preferences.Preferences");
			intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);		
			
			java.util.ArrayList<com.velnenor.home.apptray.AppTrayDrawerAdapter.AppTrayDrawerItemData> 
				items = new java.util.ArrayList<com.velnenor.home.apptray.AppTrayDrawerAdapter.AppTrayDrawerItemData>();
			items.add(new com.velnenor.home.apptray.AppTrayDrawerAdapter.AppTrayDrawerItemData (
			        item, 
    	            icon, 
    	            null, 
    	                com.velnenor.home.apptray.AppTrayDrawerLoadHelper.AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_GET_APP_1, 
    	                intent, null, null));
			menu.put(cat, items);			
			
		}
		
		
	}

}
