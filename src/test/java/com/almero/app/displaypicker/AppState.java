/*
 * Test helper shared by the screen tests. reset puts the app's statics, the device model and the
 * external storage back before each launch, and launch starts the main screen and waits for its
 * tabs and background work. The other helpers wait for thumbnails, read tab titles and find pager
 * pages. Waiting is done by polling: the main looper is idled in small steps, and background
 * threads are detected from live stack traces and the AsyncTask pool. Each wait is capped, so a
 * stuck task fails the test instead of hanging it.
 */
package com.almero.app.displaypicker;

import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.Device;

/**
 * The app's statics outlive a test in the sandbox: this puts them back to their first values,
 * sets the device model and gives the external storage its size before each launch.
 */
final class AppState {
    private AppState() {}

    static void reset(String model) {
        ShadowBuild.setModel(model);
        // Model's static flag survives between tests like the other statics, so it is cleared once
        // the new model is set.
        ReflectionHelpers.setStaticField(Model.class, "mLoaded", false);

        DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_EF48;
        DPVariables.THEME_CHOICE = DPVariables.THEME_WHITE;
        DPVariables.TABICON_CHOICE = DPVariables.TABICON_VISIBLE;
        DPVariables.LAUNCH_CHOICE = DPVariables.LAUNCH_DEFAULT;
        DPVariables.SIMPLE_CALLING_CHOICE = DPVariables.SIMPLE_CALLING_TWOMORE;
        DPVariables.DISPLAY_NOCONTENTS_CHOICE = DPVariables.DISPLAY_NOCONTENTS_ICON_DISABLE;
        DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_NONE;
        DPVariables.TABTEXT_SIZE_CHOICE = DPVariables.TABTEXT_SIZE_DEFAULT;
        DPVariables.BACKTOUCH_CHOICE = DPVariables.BACKTOUCH_DISABLE;
        DPVariables.PATTERN_WALLPAPER_CHOICE = DPVariables.PATTERN_WALLPAPER_DISABLE;
        DPVariables.MODE_CALLBY_POPUP_DALG = 0;
        DPVariables.GALLERY_HIDE = false;
        DPVariables.EXTENSION_ENTER_GALLERY_GATE = false;
        DPVariables.DIRECT_SET_DEFAULTWALLPAPER = false;
        DPVariables.DEFWALL_USE_LONGTHUMB = false;
        DPVariables.BACKGROUND_COLOR_CHOICE_EF63 = false;
        DPVariables.HIDE_GALLERYTAB_WHEN_GALLERYSECRETED = false;
        DPVariables.HIDE_LIVETAB_WHEN_HOMEANDLOCK = false;
        DPVariables.CHANGE_SETTING_RULE_TO_BROADCAST = true;
        DPVariables.DEF_CREATE_DESTROY_COUNT = 0;
        DPVariables.APPS_CREATE_DESTROY_COUNT = 0;
        DPVariables.GALLERY_CREATE_DESTROY_COUNT = 0;
        DownloadWallpaperSupport.mAdapter = null;

        PatternConst.mItemList = null;
        PatternConst.mPatternAdapter = null;
        PatternConst.PATTERN_CURRENT_THUMB_COUNT = 6;
        PatternConst.PATTERN_ENTER_SAVING_PROC = false;
        PatternConst.mInSelectAll = false;

        // PatternConst keeps the storage path of the first test; the host makes a new one each test.
        File storage = new File(PatternConst.EX_MEM_PATH);
        // Removes files an earlier test left under that path before the shadow environment points
        // at it again.
        deleteTree(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Device.install();
    }

    static void deleteTree(File f) {
        // listFiles is null for a plain file or a missing path, which ends the recursion. Children
        // are deleted first because a directory must be empty to be deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    static ActivityController<FragmentTabsPager> launch(Intent intent) {
        // setup runs create, start and resume and makes the activity visible.
        ActivityController<FragmentTabsPager> c = Robolectric.buildActivity(FragmentTabsPager.class, intent).setup();
        // models that hide a secret gallery build their tabs once the secret-apps query answers
        TabWidget tabs = (TabWidget) c.get().findViewById(android.R.id.tabs);
        // At most 500 steps of 10 ms, about five seconds of looper time. The real sleep lets the
        // query's thread answer between steps.
        for (int i = 0; i < 500 && tabs.getTabCount() == 0; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            sleep(10);
        }
        awaitBackground();
        return c;
    }

    /** Opens three screens on the given page and closes the first two; returns the one left. */
    static FragmentTabsPager lastOfThree(Intent intent, int page) {
        List<ActivityController<FragmentTabsPager>> screens = new ArrayList<ActivityController<FragmentTabsPager>>();
        for (int i = 0; i < 3; i++) {
            screens.add(launch(intent));
            ((ViewPager) screens.get(i).get().findViewById(R.id.pager)).setCurrentItem(page);
            awaitBackground();
        }
        // Destroy follows pause and stop, the order a real screen goes through.
        screens.get(0).pause().stop().destroy();
        screens.get(1).pause().stop().destroy();
        return screens.get(2).get();
    }

    /** Waits until no thread runs the app's code (the default-pattern copy, loaders) and runs what they posted. */
    static void awaitBackground() {
        // Three rounds, because idling the main looper at the end of a round can hand more work to
        // background threads, which the next round then waits for.
        for (int round = 0; round < 3; round++) {
            long end = System.currentTimeMillis() + 5000;
            // gives a task that was just handed to an executor the time to start
            sleep(50);
            // Stops waiting once no other thread has an app frame on its stack and the AsyncTask
            // pool is idle, or after five seconds.
            while ((appThreadRunning() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0)
                    && System.currentTimeMillis() < end) {
                sleep(10);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Runs the grid's loaders until every cell shows a bitmap of the thumbnail size (the loading
     * placeholder is smaller), for five seconds of the device's time at most; true if they all do.
     */
    static boolean loadThumbnails(GridView grid) {
        int width = grid.getResources().getDimensionPixelSize(R.dimen.thumbnail_image_width);
        for (int round = 0; round < 50; round++) {
            if (thumbnailsLoaded(grid, width)) {
                return true;
            }
            awaitBackground();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // One last check after the fiftieth wait, so the loads of the final round count.
        return thumbnailsLoaded(grid, width);
    }

    private static boolean thumbnailsLoaded(GridView grid, int width) {
        // With no children the loop never runs and the grid counts as loaded.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView image = (ImageView) grid.getChildAt(i).findViewById(R.id.ImageItem);
            if (((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != width) {
                return false;
            }
        }
        return true;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private static boolean appThreadRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // The calling test thread is skipped; it always has app frames, since this class is in
            // the app's package.
            if (t.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith("com.almero.app.displaypicker")) {
                    return true;
                }
            }
        }
        return false;
    }

    static List<String> tabTitles(FragmentTabsPager a) {
        TabWidget w = (TabWidget) a.findViewById(android.R.id.tabs);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < w.getTabCount(); i++) {
            titles.add(((TextView) w.getChildTabViewAt(i).findViewById(R.id.group_title)).getText().toString());
        }
        return titles;
    }

    static Fragment page(FragmentTabsPager a, int position) {
        // FragmentPagerAdapter tags each page's fragment this way. A page the pager has not built
        // yet gives null, which is why tests move the pager before reading far pages.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }
}
