/*
 * Checks which tabs the main screen builds for each device model and launch action. It also checks
 * that the tab strip and the pager follow each other, including across a recreate. Each launch
 * starts from AppState.reset, so the model and static choices of one launch never leak into the
 * next.
 */
package com.almero.app.displaypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The main screen: which tabs a launch builds, and tabs and pages kept in step. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabsPagerTest {

    private static Intent launchIntent(String action, int selectedMenu) {
        Intent intent = new Intent(action);
        // Zero stands for no extra, so a test cannot send selected_menu 0 itself.
        if (selectedMenu != 0) {
            intent.putExtra("selected_menu", selectedMenu);
        }
        return intent;
    }

    private static boolean stripShown(FragmentTabsPager a) {
        return a.findViewById(R.id.tabscroll).getVisibility() == View.VISIBLE;
    }

    @Test
    public void plainLaunchBuildsTheTabsOfTheModel() {
        AppState.reset("unknown");
        FragmentTabsPager a = AppState.launch(new Intent()).get();
        assertEquals(Arrays.asList("Wallpaper", "Live wallpaper", "Gallery", "Download"), AppState.tabTitles(a));
        assertTrue(stripShown(a));
        assertTrue(AppState.page(a, 0) instanceof DefaultWallSupport.DefaultWallFragment);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
        AppState.awaitBackground();
        // no photos and no set-wallpaper apps on this device
        assertTrue(AppState.page(a, 2) instanceof GallerySupport.NoGalleryFragment);
        assertTrue(AppState.page(a, 3) instanceof DownloadWallpaperSupport.NoDownloadFragment);

        // This model adds the Pattern tab at index 1, shifting the rest one place to the right.
        AppState.reset("IM-A880S");
        a = AppState.launch(new Intent()).get();
        assertEquals(Arrays.asList("Wallpaper", "Pattern", "Live wallpaper", "Gallery", "Download"), AppState.tabTitles(a));
        assertTrue(AppState.page(a, 1) instanceof PatternSupport);
    }

    @Test
    public void launchActionsAndPopupModeChooseTheTabs() {
        AppState.reset("unknown");
        FragmentTabsPager a = AppState.launch(launchIntent("ACTION_SETTING_BG", 0)).get();
        // A settings launch narrows the screen to two tabs and hides the strip.
        assertEquals(Arrays.asList("Wallpaper", "Gallery"), AppState.tabTitles(a));
        assertFalse(stripShown(a));

        AppState.reset("unknown");
        a = AppState.launch(launchIntent("ACTION_CALLBY_ALLAPPS", 0)).get();
        assertEquals(Arrays.asList("Wallpaper", "Gallery"), AppState.tabTitles(a));
        assertTrue(AppState.page(a, 0) instanceof AllappsSupport);
        // The theme is read through its windowShowWallpaper attribute, which must be true for the
        // all-apps launch. recycle hands the TypedArray back once it is read.
        TypedArray theme = a.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowShowWallpaper});
        assertTrue("AllAppsTheme", theme.getBoolean(0, false));
        theme.recycle();

        AppState.reset("IM-A880S");
        a = AppState.launch(launchIntent("ACTION_SIMPLEHOME_BG", 0)).get();
        assertEquals(Arrays.asList("Wallpaper", "Gallery"), AppState.tabTitles(a));

        AppState.reset("unknown");
        // No action, only selected_menu 104: three tabs, with Download left out and no strip.
        a = AppState.launch(launchIntent(null, 104)).get();
        assertEquals(Arrays.asList("Wallpaper", "Live wallpaper", "Gallery"), AppState.tabTitles(a));
        assertFalse(stripShown(a));
    }

    @Test
    public void tabsAndPagesStayInStep() {
        AppState.reset("unknown");
        ActivityController<FragmentTabsPager> c = AppState.launch(new Intent());
        FragmentTabsPager a = c.get();
        TabHost host = (TabHost) a.findViewById(android.R.id.tabhost);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);

        ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(1);
        assertEquals(1, host.getCurrentTab());
        assertTrue(host.getCurrentTabView().isSelected());

        // After recreate the controller holds a new activity, so the views are fetched again and
        // must show the restored tab 1.
        c.recreate();
        AppState.awaitBackground();
        a = c.get();
        assertEquals(1, ((TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
    }
}
