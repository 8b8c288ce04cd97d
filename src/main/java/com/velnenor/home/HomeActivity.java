package com.velnenor.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;

import com.quadania.launcher.Proxy;
import com.quadania.launcher.R;
import com.quadania.xperia.home.preferences.PulseService;
import com.velnenor.flix.debug.FlixUsageWarnings;
import com.velnenor.flix.debug.Logx;
import com.velnenor.home.statistics.TrackingUtil;

import java.util.Locale;

/**
 * The Activity launched from the operating system. This Activity is kept as
 * clean as possible in order for Home to be hosted by other containers.
 */
public class HomeActivity extends Activity implements HomeDialogFragment.HomeDialogFragmentEventListener {

    /**
     * Marks the Activity as being run from within tests.
     */
    public static final String EXTRA_TEST_MODE =
            "com.velnenor.home.intent.extra.TEST_MODE";

    private static final String HOME_FRAGMENT_TAG = "HomeFragment";

    private static final String INSTANCE_STATE_CONFIGURATION = "instance_state_configuration";

    private HomeFragment mHomeFragment;
    private TestHelper mTestHelper;
    private static Thread.UncaughtExceptionHandler
        defaultUncaughtExceptionHandler;

    private Configuration mCurrentConfiguration;
    static long sDebugStartTime;

    static {
        FlixUsageWarnings.setEnabled(true);
    }

    public HomeActivity() {
        Logx.setLogTag("Home");
        Logx.setPrefix("###");
        // The previous default handler is captured only once per process, so recreating the
        // Activity never wraps one of its own delegating handlers and recurses.
        if (defaultUncaughtExceptionHandler == null) {
            defaultUncaughtExceptionHandler = Thread
               .getDefaultUncaughtExceptionHandler();
        }
        // Every new instance installs a fresh handler, but each one only forwards to the handler
        // captured first.
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                defaultUncaughtExceptionHandler
                    .uncaughtException(thread, ex);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Compared with the configuration saved in the Bundle to tell whether locale or font scale
        // changed while the Activity was gone. A copy, as the resources change their own in place.
        mCurrentConfiguration = new Configuration(getResources().getConfiguration());
        sDebugStartTime = System.nanoTime();

        TrackingUtil.setContext(getApplicationContext());
        startService(new Intent(this, PulseService.class));

        // If config changed we want to create a new HomeFragment allowing
        // resources to be reloaded. This could happen at language or font
        // change.
        if (hasConfigChanged(savedInstanceState)) {
            mHomeFragment = replaceCurrentHomeFragment();
        } else {

            // After a plain recreation, the retained HomeFragment is found by tag and reused; a
            // new one is added only on first launch.
            FragmentManager fm = getFragmentManager();
            mHomeFragment = (HomeFragment) fm.findFragmentByTag(HOME_FRAGMENT_TAG);
            if (mHomeFragment == null) {
                mHomeFragment = new HomeFragment();
                fm.beginTransaction().add(mHomeFragment, HOME_FRAGMENT_TAG).commit();
            }

            // Wallpaper dimensions are suggested only on this path, never when the fragment is
            // replaced.
            updateWallpaperDimensions();
        }
    }

    /**
     * The old fragment is removed, and gone, before the new one is added: its onDestroy clears
     * the process-wide registrations that the new one's onCreate makes. At most one fragment is
     * under HOME_FRAGMENT_TAG.
     */
    private HomeFragment replaceCurrentHomeFragment() {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        HomeFragment old = (HomeFragment) fm.findFragmentByTag(HOME_FRAGMENT_TAG);
        if (old != null) {
            ft.remove(old).commit();
            fm.executePendingTransactions();
            ft = fm.beginTransaction();
        }

        HomeFragment newFragment = new HomeFragment();
        ft.add(newFragment, HOME_FRAGMENT_TAG)
          .commit();
        return newFragment;
    }

    /**
     * True only when a saved configuration exists and its locale or font scale differs from the
     * current one; a null Bundle or missing entry counts as unchanged.
     */
    private boolean hasConfigChanged(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Configuration configuration = (Configuration) savedInstanceState.getParcelable(
                    INSTANCE_STATE_CONFIGURATION);

            if (configuration != null && mCurrentConfiguration != null) {
                Locale oldLocale = configuration.locale;
                // Boxed to a Float so equals() can compare against the current float font scale.
                Float oldFontScale = configuration.fontScale;
                if (!oldLocale.equals(mCurrentConfiguration.locale)
                        || !oldFontScale.equals(mCurrentConfiguration.fontScale)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final String action = intent.getAction();
        if (Intent.ACTION_MAIN.equals(action) && mHomeFragment != null) {
            boolean fromHome = false;
            final int bringToFrontFlag = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
            // A Home press while already in front arrives without FLAG_ACTIVITY_BROUGHT_TO_FRONT,
            // so it is reported as fromHome; a relaunch from elsewhere carries the flag.
            if ((intent.getFlags() & bringToFrontFlag) != bringToFrontFlag) {
                fromHome = true;
            }
            mHomeFragment.onHomeButtonPressed(fromHome);
        }
    }

    @Override
    public void onBackPressed() {
        if (mHomeFragment != null) {
            mHomeFragment.onBackButtonPressed();
        }
    }

    /**
     * Provides some methods to be used from tests.
     * @return A test helper.
     */
    public TestHelper getTestHelper() {

        // Created lazily and kept, so it stays bound to the fragment present on first call even if
        // that fragment is later replaced.
        if (mTestHelper == null) {
            mTestHelper = new TestHelper(mHomeFragment);
        }

        return mTestHelper;
    }

    @Override
    public void onDialogButtonClicked(int actionCode, Bundle data) {
        if (mHomeFragment != null) {
            mHomeFragment.onDialogButtonClicked(actionCode, data);
        }
    }

    @Override
    public void onDialogFragmentCreated(HomeDialogFragment dialogFragment) {
        if (mHomeFragment != null) {
            mHomeFragment.onDialogFragmentCreated(dialogFragment);
        }
    }

    @Override
    public void onDialogFragmentDestroyed(HomeDialogFragment dialogFragment) {
        if (mHomeFragment != null) {
            mHomeFragment.onDialogFragmentDestroyed(dialogFragment);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A copy is saved so that hasConfigChanged can compare against it after recreation.
        outState.putParcelable(INSTANCE_STATE_CONFIGURATION, new Configuration(
                mCurrentConfiguration));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Prevent onConfigurationChanged to trigger any action
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Called without a null check, so mHomeFragment is expected to be set by onCreate before
        // any focus change.
        mHomeFragment.setFocused(hasFocus);
    }

    /**
     * Suggest the desired dimensions for the wallpaper. This will only work if
     * the system uses a scrolling wallpaper.
     */
    @SuppressLint("NewApi")
    protected void updateWallpaperDimensions() {
        Point outSize = new Point();
        Display d = getWindowManager().getDefaultDisplay();
        Proxy.Display.getRealSize(d, outSize);

        // The height is always the longest display side; the width depends on
        // the screen size.
        int max = Math.max(outSize.x, outSize.y);
        int min = Math.min(outSize.x, outSize.y);
        int w;
        int h = max;
        if (getResources().getBoolean(R.bool.is_large_screen)) {
            w = (int) (max * 1.5f);
        } else {
            w = min * 2;
        }

        final int dimensionWidth = w;
        final int dimensionHeight = h;
        // The suggestion runs on its own thread rather than on the calling UI thread.
        Thread setWallpaperDimensionThread = new Thread("setWallpaperDimension") {

            @Override
            public void run() {
                WallpaperManager.getInstance(getApplicationContext())
                        .suggestDesiredDimensions(dimensionWidth, dimensionHeight);
            }
        };

        setWallpaperDimensionThread.start();
    }
}
