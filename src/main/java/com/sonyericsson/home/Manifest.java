/*
 * Holds permission names as string constants: two shortcut permissions under the Android launcher
 * namespace and two badge permissions under this package's own namespace.
 */
package com.sonyericsson.home;

/**
 * Class containing manifest specifics such as custom permissions.
 */
public final class Manifest {

    public static final class permission {

        /**
         * Both shortcut names use the com.android.launcher prefix rather than this package's
         * prefix, unlike the badge permissions below.
         */
        public static final String INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";

        public static final String UNINSTALL_SHORTCUT = "com.android.launcher.permission.UNINSTALL_SHORTCUT";

        public static final String BROADCAST_BADGE = "com.sonyericsson.home.permission.BROADCAST_BADGE";

        public static final String RECEIVE_BADGE = "com.sonyericsson.home.permission.RECEIVE_BADGE";
    }
}
