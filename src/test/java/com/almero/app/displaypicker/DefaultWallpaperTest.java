/*
 * Checks the default-wallpaper page, page 0 of the main screen, against a wallpaper chooser app
 * the tests install. It covers how many wallpapers the page lists, what a tap sends for each
 * launch action, and that the page survives other screens closing. Each test resets the app
 * through AppState, launches and taps a grid cell. It then reads what came out: a broadcast, the
 * activity result, or the intent the screen started for a result, which the test can answer to
 * finish the exchange.
 */
package com.almero.app.displaypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.almero.app.displaypicker.thumbnail.ThumbnailListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import standin.Device;
import standin.SecretAppsProvider;
import standin.WallpaperChooserApp;

/** The Wallpaper tab and the all-apps page, fed by the wallpaper chooser app. */
@RunWith(RobolectricTestRunner.class)
public class DefaultWallpaperTest {

    private static GridView grid(FragmentTabsPager a) {
        return (GridView) AppState.page(a, 0).getView().findViewById(R.id.ThumbnailListView);
    }

    private static void tap(GridView grid, int position) {
        // The position doubles as the row id. The clicked view is the grid child at that index,
        // which matches the item only while the grid shows from item 0.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static FragmentTabsPager launch(Intent intent) {
        AppState.reset("unknown");
        WallpaperChooserApp.install();
        return AppState.launch(intent).get();
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Broadcasts pile up in the application's shadow, so the newest one is the reaction to the
        // last tap.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void tabShowsTheChoosersWallpapersWithTheirThumbnails() {
        FragmentTabsPager a = launch(new Intent());
        GridView grid = grid(a);
        // The installed chooser supplies three wallpapers, and all three fit on screen as grid
        // children.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, grid.getChildCount());
        assertTrue(AppState.loadThumbnails(grid));
    }

    @Test
    public void withoutTheChooserTheTabIsEmpty() {
        AppState.reset("unknown");
        FragmentTabsPager a = AppState.launch(new Intent()).get();
        ThumbnailListView grid = (ThumbnailListView) grid(a);
        assertEquals(null, grid.getAdapter());
        assertFalse(a.isFinishing());
    }

    @Test
    public void tapForSimpleHomeSendsTheIndex() {
        FragmentTabsPager a = launch(new Intent("ACTION_SIMPLEHOME_BG"));
        tap(grid(a), 1);
        assertEquals("ACTION_SIMPLEHOME_BG_CHANGED", lastBroadcast().getAction());
        assertEquals(1, lastBroadcast().getIntExtra("SELECTED_DEFAULT_IMAGE_IDX", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapForSettingsReturnsAndBroadcastsTheIndex() {
        FragmentTabsPager a = launch(new Intent("ACTION_SETTING_BG").putExtra("selected_menu", 102));
        tap(grid(a), 2);
        // A settings launch both returns its choice to the caller and broadcasts it, carrying the
        // caller's selected_menu value back unchanged.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("ACTION_DEFAULTWALL_SELECTED", shadowOf(a).getResultIntent().getAction());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("DEFWALL_SEL_IDX", -1));
        assertEquals("ACTION_DEFAULTWALL_SELECTED", lastBroadcast().getAction());
        assertEquals(102, lastBroadcast().getIntExtra("selected_menu", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapOnPlainLaunchAsksTheChooser() {
        FragmentTabsPager a = launch(new Intent());
        tap(grid(a), 1);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SET_WALLPAPER, asked.intent.getAction());
        assertEquals("com.almero.wallpaperchooser.WallpaperChooser", asked.intent.getComponent().getClassName());
        assertEquals(1, asked.intent.getIntExtra("com.almero.app.DisplayPicker", -1));

        // A cancelled reply leaves the screen open, so the same screen can ask the chooser again
        // below.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());

        tap(grid(a), 0);
        asked = shadowOf(a).getNextStartedActivityForResult();
        // The chooser's reply decides the index. Cell 0 was tapped, yet the 2 from
        // IMAGE_SELECTED_IDX is what gets returned and broadcast.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("IMAGE_SELECTED_IDX", 2));
        assertEquals("ACTION_DEFAULTWALL_SELECTED", shadowOf(a).getResultIntent().getAction());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("DEFWALL_SEL_IDX", -1));
        assertEquals(2, lastBroadcast().getIntExtra("DEFWALL_SEL_IDX", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void smartCoverUsesItsOwnListAndBroadcast() {
        FragmentTabsPager a = launch(new Intent("ACTION_CALLBY_SMCOVER"));
        // The smart-cover launch lists two wallpapers instead of three and asks the chooser with
        // its own action.
        assertEquals(2, grid(a).getAdapter().getCount());
        tap(grid(a), 1);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("ACTION_CALLBY_SMCOVER", asked.intent.getAction());
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("IMAGE_SELECTED_IDX", 1));
        assertEquals("ACTION_SMCOVERBG_CHANGED", lastBroadcast().getAction());
        assertEquals(1, lastBroadcast().getIntExtra("DEFWALL_SEL_IDX", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void longThumbnailModelsAskTheChooserDirectly() {
        AppState.reset("IM-A910S");
        // The secret-apps provider is installed because this model builds its tabs only once that
        // query answers.
        SecretAppsProvider.install();
        WallpaperChooserApp.install();
        FragmentTabsPager a = AppState.launch(new Intent()).get();
        // wall_03 has no long thumbnail
        assertEquals(2, grid(a).getAdapter().getCount());
        tap(grid(a), 1);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("almero.intent.action.DIRECT_SET_WALLPAPER", asked.getAction());
        assertEquals("com.almero.wallpaperchooser.DirectAssign", asked.getComponent().getClassName());
        assertEquals(1, asked.getIntExtra("com.almero.app.DisplayPicker", -1));
    }

    @Test
    public void allAppsPageListsTheBuiltInBackgroundsFirst() {
        FragmentTabsPager a = launch(new Intent("ACTION_CALLBY_ALLAPPS"));
        GridView grid = grid(a);
        // Three built-in backgrounds come before the chooser's three, so tapped position 4 is the
        // chooser's second wallpaper. DATA_DEFWALLNUM reports the built-in count, 3.
        assertEquals(3 + 3, grid.getAdapter().getCount());
        tap(grid, 4);
        assertEquals("ACTION_APPSBG_CHANGED", lastBroadcast().getAction());
        assertEquals(4, lastBroadcast().getIntExtra("DATA_INDEX", -1));
        assertEquals(3, lastBroadcast().getIntExtra("DATA_DEFWALLNUM", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aChooserWithMoreThanThirtyWallpapersListsThemAll() {
        AppState.reset("unknown");
        Device.installPackage(WallpaperChooserApp.PACKAGE, "target/stubs/manywallpapers.apk");
        // The package installed here carries 31 wallpapers, one past thirty, and every one is
        // listed. The all-apps page adds its three built-ins, for 34.
        assertEquals(31, grid(AppState.launch(new Intent()).get()).getAdapter().getCount());
        assertEquals(31 + 3, grid(AppState.launch(new Intent("ACTION_CALLBY_ALLAPPS")).get()).getAdapter().getCount());
    }

    @Test
    public void theGridTellsItsListenersWhenItGainsFocus() {
        GridView grid = grid(launch(new Intent()));
        boolean[] focused = {false};
        // The flag lives in a one-element array because a lambda may only capture effectively
        // final locals.
        grid.setOnFocusChangeListener((v, hasFocus) -> focused[0] = hasFocus);
        assertTrue(grid.requestFocus());
        assertTrue(focused[0]);
    }

    @Test
    public void theScreenLeftOpenKeepsItsGridWhenTwoOthersClose() {
        AppState.reset("unknown");
        WallpaperChooserApp.install();
        FragmentTabsPager a = AppState.lastOfThree(new Intent(), 0);
        tap(grid(a), 1);
        // Position 1 still reaches the chooser as index 1 after the other two screens were
        // destroyed.
        assertEquals(1, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("com.almero.app.DisplayPicker", -1));

        // The state is reset and the chooser installed again before the all-apps half, since the
        // first half left the statics changed.
        AppState.reset("unknown");
        WallpaperChooserApp.install();
        a = AppState.lastOfThree(new Intent("ACTION_CALLBY_ALLAPPS"), 0);
        tap(grid(a), 4);
        assertEquals(4, lastBroadcast().getIntExtra("DATA_INDEX", -1));
    }
}
