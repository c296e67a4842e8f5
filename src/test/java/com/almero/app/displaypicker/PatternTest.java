/*
 * Tests of pattern wallpapers on the `IM-A880S` model, driven through `FragmentTabsPager`'s second
 * page, the `PatternEditor` it starts and the `PatternDelete` screen reached from the options
 * menu. The helpers write user patterns straight into the custom folders, open the tab, tap grid
 * cells and collect broadcast actions. After each tap the tests wait on `AppState.awaitBackground`
 * before checking the results. They check what a tap produces for each caller: the wallpaper for a
 * plain launch, or a file of the requested size at the intent's data Uri plus a broadcast for the
 * other callers. They also check the editor's choices and save rules, the cap on user patterns and
 * delete mode's selection and file removal.
 */
package com.almero.app.displaypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.SystemWallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Pattern wallpapers on a pattern model: the tab, the editor and delete mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternTest {
    private Application app;

    @Before
    public void setUp() {
        // The model is set before each test, ahead of any launch.
        AppState.reset("IM-A880S");
        app = RuntimeEnvironment.getApplication();
    }

    private static File[] files(String dir) {
        // `listFiles` gives null for a folder that does not exist yet. An empty array lets the
        // tests count files before anything is written.
        File[] f = new File(dir).listFiles();
        return f == null ? new File[0] : f;
    }

    /** A user pattern as the editor leaves it: a thumb and an image under custom/. */
    private static void addUserPattern(long id) throws Exception {
        // The same 20x10 bitmap is written as both the thumb and the image. The prefix is chosen
        // by whether the folder name ends in "thumb".
        Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF336699);
        for (String dir : new String[] {PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB, PatternConst.PATTERN_DIR_PATH_CUSTOM_IMAGE}) {
            // The custom folders may not exist before the first pattern is written.
            new File(dir).mkdirs();
            String prefix = dir.endsWith("thumb") ? "pattern_thumb_" : "pattern_image_";
            try (FileOutputStream out = new FileOutputStream(dir + "/" + prefix + id + ".jpg")) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    private static ActivityController<FragmentTabsPager> openPatternTab(Intent intent) {
        // The intent decides which caller the tab acts for. A plain `new Intent()` is the ordinary
        // launch.
        ActivityController<FragmentTabsPager> c = AppState.launch(intent);
        ((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(1);
        // Called after the switch to page 1, so the grid is filled before it is returned.
        AppState.awaitBackground();
        return c;
    }

    private static GridView grid(FragmentTabsPager a) {
        return (GridView) AppState.page(a, 1).getView().findViewById(R.id.thumb_view);
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Taps start work the tests check right after (files, wallpaper, results), so the helper
        // waits for it.
        AppState.awaitBackground();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        // Actions come in the order they were sent and include everything since the last
        // `clearBroadcastIntents`.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    private Uri output(String name) {
        // A file Uri in the app's cache dir, passed as intent data to say where the picked image
        // goes.
        return Uri.fromFile(new File(app.getCacheDir(), name));
    }

    @Test
    public void firstRunCopiesTheDefaultsOnce() {
        ActivityController<FragmentTabsPager> c = openPatternTab(new Intent());
        // The first open fills both default folders with nine files.
        assertEquals(9, files(PatternConst.PATTERN_DIR_PATH_DEFAULT_IMAGE).length);
        assertEquals(9, files(PatternConst.PATTERN_DIR_PATH_DEFAULT_THUMB).length);
        assertTrue(broadcasts().contains("ACTION_PATTERN_FIRSTLOADING_DONE"));
        // With no user patterns the grid has 9 cells: the create tile plus the eight defaults 01
        // to 08 seen in the next test.
        assertEquals(9, grid(c.get()).getAdapter().getCount());
        c.pause().stop().destroy();

        // The first launch is fully torn down. Its broadcasts are cleared and one default's
        // modified time is saved, so the second launch can be shown to neither broadcast again nor
        // rewrite the file.
        long stamp = new File(PatternConst.PATTERN_DIR_PATH_DEFAULT_IMAGE, "pattern_image_03.jpg").lastModified();
        shadowOf(app).clearBroadcastIntents();
        AppState.launch(new Intent());
        assertFalse(broadcasts().contains("ACTION_PATTERN_FIRSTLOADING_DONE"));
        assertEquals(stamp, new File(PatternConst.PATTERN_DIR_PATH_DEFAULT_IMAGE, "pattern_image_03.jpg").lastModified());
    }

    @Test
    public void tabShowsCreateTileThenDefaultsThenUserPatterns() throws Exception {
        addUserPattern(1700000000000L);
        GridView grid = grid(openPatternTab(new Intent()).get());
        // Nine cells without user patterns, plus one user pattern, gives 10.
        assertEquals(10, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        // Cell 0 is the create tile: its create view is shown and its thumbnail is hidden.
        assertEquals(View.VISIBLE, first.findViewById(R.id.create_new).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.thumb_image).getVisibility());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, second.findViewById(R.id.thumb_image).getVisibility());
        // Item names drop the `pattern_thumb_` prefix. Defaults sit at 1 to 8 and user patterns
        // follow at 9.
        assertEquals("01.jpg", PatternConst.mItemList.get(1).name);
        assertEquals("08.jpg", PatternConst.mItemList.get(8).name);
        assertEquals("1700000000000.jpg", PatternConst.mItemList.get(9).name);
    }

    @Test
    public void tapOnPlainLaunchSetsTheWallpaper() {
        FragmentTabsPager a = openPatternTab(new Intent()).get();
        tap(grid(a), 3);
        Bitmap wallpaper = SystemWallpaper.current();
        assertNotNull(wallpaper);
        int w = app.getResources().getDisplayMetrics().widthPixels;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        // The wallpaper is twice the short side wide and the long side high. For example, a
        // 480x800 display gives 960x800.
        assertEquals(2 * Math.min(w, h), wallpaper.getWidth());
        assertEquals(Math.max(w, h), wallpaper.getHeight());
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapForAllAppsWritesTheSizeAsked() {
        Uri out = output("allapps.jpg");
        // All-apps callers pass the target size as extras and the output place as the intent's
        // data.
        Intent intent = new Intent("ACTION_CALLBY_ALLAPPS", out).putExtra("allappsbg_width", 300).putExtra("allappsbg_height", 200);
        FragmentTabsPager a = openPatternTab(intent).get();
        tap(grid(a), 2);
        Bitmap written = BitmapFactory.decodeFile(out.getPath());
        assertEquals(300, written.getWidth());
        assertEquals(200, written.getHeight());
        // The file decodes at exactly 300x200, and the all-apps change is broadcast.
        assertTrue(broadcasts().contains("ACTION_APPSBG_CHANGED"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapForSmartCoverClosesAfterItsDelay() {
        Uri out = output("cover.jpg");
        // The smart cover caller uses the same size extras as all-apps but its own action and
        // broadcast.
        Intent intent = new Intent("ACTION_CALLBY_SMCOVER", out).putExtra("allappsbg_width", 120).putExtra("allappsbg_height", 90);
        FragmentTabsPager a = openPatternTab(intent).get();
        tap(grid(a), 2);
        assertEquals(120, BitmapFactory.decodeFile(out.getPath()).getWidth());
        assertTrue(broadcasts().contains("ACTION_SMCOVERBG_CHANGED"));
        // Unlike the other callers, this one does not finish at once. It finishes only once 600 ms
        // of main-looper time has passed.
        assertFalse(a.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapForLockScreenReturnsAFullSizeImage() {
        Uri out = output("lock.jpg");
        // The lock screen caller passes `selected_menu` and no size extras.
        Intent intent = new Intent("ACTION_SETTING_BG", out).putExtra("selected_menu", 103);
        FragmentTabsPager a = openPatternTab(intent).get();
        tap(grid(a), 4);
        int w = app.getResources().getDisplayMetrics().widthPixels;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap written = BitmapFactory.decodeFile(out.getPath());
        // With no size given, the file is the full display in portrait: short side by long side.
        assertEquals(Math.min(w, h), written.getWidth());
        assertEquals(Math.max(w, h), written.getHeight());
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("ACTION_IMAGE_CROPPED", shadow.getResultIntent().getAction());
        // The latest broadcast repeats the result action and echoes `selected_menu`, 103, back.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("ACTION_IMAGE_CROPPED", sent.getAction());
        assertEquals(103, sent.getIntExtra("selected_menu", 0));
        assertTrue(a.isFinishing());
    }

    private static ShadowActivity.IntentForResult openEditor(FragmentTabsPager a) {
        // Tapping cell 0, the create tile, starts `PatternEditor` for result. The returned request
        // is later used to feed the editor's result back to the tab.
        tap(grid(a), 0);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PatternEditor.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static View stripItem(ViewGroup strip, int index) {
        // The strip's first child holds one container per item, and the clickable view is each
        // container's first child.
        return ((ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(index)).getChildAt(0);
    }

    private static int previewColor(PatternEditor e) {
        // The preview's background is a `ColorDrawable`, and its colour is the one currently
        // chosen.
        return ((ColorDrawable) e.findViewById(R.id.pattern_preview).getBackground()).getColor();
    }

    @Test
    public void editorMakesAPatternThatBecomesTheWallpaper() {
        FragmentTabsPager a = openPatternTab(new Intent()).get();
        ShadowActivity.IntentForResult started = openEditor(a);
        PatternEditor e = Robolectric.buildActivity(PatternEditor.class, started.intent).setup().get();
        PatternPreview preview = (PatternPreview) e.findViewById(R.id.pattern_preview);

        Drawable before = preview.getDrawable();
        // Picking strip item 3 swaps the preview's drawable and sets the colour to entry 2 of the
        // default colour table.
        stripItem((ViewGroup) e.findViewById(R.id.pattern_scroll), 3).performClick();
        assertNotEquals(before, preview.getDrawable());
        assertEquals(PatternConst.PATTERN_DEFTHUMB_DEF_COLOR_RGB[2], previewColor(e));

        ((SeekBar) e.findViewById(R.id.seek)).setProgress(100);
        // Seek progress 100 gives a pattern width of 1.5 times the thumb width.
        assertEquals(1.5f * PatternConst.PATTERN_THUMB_WIDTH, preview.getPatternWidth(), 0.01f);

        ((ViewGroup) e.findViewById(R.id.default_color_select)).getChildAt(4).performClick();
        // Default colour button 4 sets `PATTERN_TABLE_03[4]`, replacing the strip's colour.
        assertEquals(PatternConst.PATTERN_TABLE_03[4], previewColor(e));

        PatternPalette palette = (PatternPalette) e.findViewById(R.id.pattern_palette);
        long now = SystemClock.uptimeMillis();
        // A down touch at (300, 100) on the palette is enough to pick. The preview then takes the
        // palette's saturation value.
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        assertNotEquals(PatternConst.PATTERN_TABLE_03[4], previewColor(e));
        assertEquals(palette.getSaturValue(), previewColor(e));

        e.findViewById(R.id.confirm_button_right).performClick();
        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // The saved pattern's id comes back as `UNIQUE_ID`. Both files are named from it under the
        // custom folders.
        long id = shadowOf(e).getResultIntent().getLongExtra("UNIQUE_ID", 0);
        assertTrue(new File(PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB, "pattern_thumb_" + id + ".jpg").length() > 0);
        File image = new File(PatternConst.PATTERN_DIR_PATH_CUSTOM_IMAGE, "pattern_image_" + id + ".jpg");
        // The image is saved at the chosen pattern width, cut to an int.
        assertEquals((int) preview.getPatternWidth(), BitmapFactory.decodeFile(image.getPath()).getWidth());

        // The editor's OK result is handed to the tab with the original request. The tab then sets
        // the wallpaper in the background and finishes.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        AppState.awaitBackground();
        assertNotNull(SystemWallpaper.current());
        assertTrue(a.isFinishing());
    }

    @Test
    public void editorLeftButtonReturnsNothing() {
        FragmentTabsPager a = openPatternTab(new Intent()).get();
        PatternEditor e = Robolectric.buildActivity(PatternEditor.class, openEditor(a).intent).setup().get();
        e.findViewById(R.id.confirm_button_left).performClick();
        assertTrue(e.isFinishing());
        // The left button cancels and writes nothing to the custom folders.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
        assertEquals(0, files(PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB).length);
    }

    @Test
    public void editorRefusesToSaveOnAFullCard() {
        FragmentTabsPager a = openPatternTab(new Intent()).get();
        PatternEditor e = Robolectric.buildActivity(PatternEditor.class, openEditor(a).intent).setup().get();
        // 9 MB free
        ShadowStatFs.registerStats(new File(PatternConst.EX_MEM_PATH), 1 << 20, 2304, 2304);
        // `ShadowStatFs` uses 4096-byte blocks, so 2304 free blocks come to 9 × 1024 × 1024 bytes.
        // At that size, confirming shows `unable_storage`, keeps the editor open and writes no
        // file.
        e.findViewById(R.id.confirm_button_right).performClick();
        assertEquals(app.getString(R.string.unable_storage), ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        assertEquals(0, files(PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB).length);

        // once there is room again, the next tap saves
        Device.install();
        // The editor checks free space again on each confirm rather than once, so the second tap
        // saves and finishes.
        e.findViewById(R.id.confirm_button_right).performClick();
        assertTrue(e.isFinishing());
        assertEquals(1, files(PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB).length);
    }

    @Test
    public void paletteStillPicksAfterItIsReattached() {
        FragmentTabsPager a = openPatternTab(new Intent()).get();
        PatternEditor e = Robolectric.buildActivity(PatternEditor.class, openEditor(a).intent).setup().get();
        PatternPalette palette = (PatternPalette) e.findViewById(R.id.pattern_palette);
        // The colour before any pick, compared after the palette is taken out and put back at the
        // same index.
        int before = previewColor(e);
        ViewGroup parent = (ViewGroup) palette.getParent();
        int index = parent.indexOfChild(palette);
        parent.removeView(palette);
        parent.addView(palette, index);
        long now = SystemClock.uptimeMillis();
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        assertNotEquals(before, previewColor(e));
        // The touch still reaches the preview after the palette is detached and reattached.
        assertEquals(palette.getSaturValue(), previewColor(e));
    }

    @Test
    public void noMorePatternsPastFifty() throws Exception {
        // 42 user patterns on top of the defaults reach the cap.
        for (int i = 0; i < 42; i++) {
            addUserPattern(1700000000000L + i);
        }
        FragmentTabsPager a = openPatternTab(new Intent()).get();
        tap(grid(a), 0);
        // At the cap, the create tile shows `nomore_create_user_pattern` and starts nothing.
        assertEquals(app.getString(R.string.nomore_create_user_pattern), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void menuMadeOnTheFirstTabOffersDeleteOnThePatternTab() throws Exception {
        addUserPattern(1700000000001L);
        FragmentTabsPager a = AppState.launch(new Intent()).get();
        Menu menu = optionsMenu(a);
        // A menu built and prepared on the first tab hides delete mode.
        assertFalse(menu.findItem(R.id.menu_delete_mode).isVisible());
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        // Preparing the same menu again on the pattern tab shows delete mode. Visibility is set
        // when the menu is prepared, not when it is built.
        AppState.awaitBackground();
        a.onPreparePanel(0, null, menu);
        assertTrue(menu.findItem(R.id.menu_delete_mode).isVisible());
    }

    /** The options menu as the window builds and prepares it when it is first opened. */
    private static Menu optionsMenu(FragmentTabsPager a) {
        // `PopupMenu` serves only to supply an empty `Menu`. It is filled and prepared in the
        // window's order, create then prepare, with panel 0.
        Menu menu = new PopupMenu(a, a.findViewById(R.id.pager)).getMenu();
        a.onCreatePanelMenu(0, menu);
        a.onPreparePanel(0, null, menu);
        return menu;
    }

    private ActivityController<PatternDelete> enterDeleteMode(FragmentTabsPager a) {
        Menu menu = optionsMenu(a);
        assertTrue(menu.findItem(R.id.menu_delete_mode).isVisible());
        a.onMenuItemSelected(0, menu.findItem(R.id.menu_delete_mode));
        // Posted main-thread work runs first, so the delete activity's start can be read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(PatternDelete.class.getName(), started.getComponent().getClassName());
        // `PatternDelete` is built from the intent the tab started, which joins the tab and the
        // delete screen only through that intent.
        return Robolectric.buildActivity(PatternDelete.class, started).setup();
    }

    @Test
    public void deleteModeRemovesTheCheckedPatterns() throws Exception {
        addUserPattern(1700000000001L);
        addUserPattern(1700000000002L);
        FragmentTabsPager a = openPatternTab(new Intent()).get();
        ActivityController<PatternDelete> c = enterDeleteMode(a);
        PatternDelete d = c.get();
        GridView g = (GridView) d.findViewById(R.id.thumb_view);
        Button title = (Button) d.getActionBar().getCustomView().findViewById(R.id.selection_menu);
        View delete = d.findViewById(R.id.confirm_button_right);
        // Delete mode lists only the two user patterns, not the defaults or the create tile.
        assertEquals(2, g.getAdapter().getCount());
        assertEquals("0 selected", title.getText().toString());
        assertFalse(delete.isEnabled());

        // An item click with a null view still toggles the check.
        g.performItemClick(null, 1, 1);
        assertEquals("1 selected", title.getText().toString());
        assertTrue(delete.isEnabled());

        title.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem all = popup.getMenu().findItem(R.id.action_select_all);
        // Select all toggles. The first press checks both items and retitles the entry
        // `deselect_all`, and the second press clears them.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(all);
        assertEquals("2 selected", title.getText().toString());
        assertEquals(app.getString(R.string.deselect_all), all.getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(all);
        assertEquals("0 selected", title.getText().toString());
        assertFalse(delete.isEnabled());

        // Position 0 is the pattern ending in 001.
        g.performItemClick(null, 0, 0);
        delete.performClick();
        assertTrue(d.isFinishing());
        // Files are checked only after the delete screen is destroyed and background work is
        // drained.
        c.pause().stop().destroy();
        AppState.awaitBackground();
        assertFalse(new File(PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB, "pattern_thumb_1700000000001.jpg").exists());
        assertTrue(new File(PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB, "pattern_thumb_1700000000002.jpg").exists());
        // The tab is back to 9 cells plus the one pattern left.
        assertEquals(10, grid(a).getAdapter().getCount());
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingDeleteModeKeepsEverything() throws Exception {
        addUserPattern(1700000000001L);
        FragmentTabsPager a = openPatternTab(new Intent()).get();
        PatternDelete d = enterDeleteMode(a).get();
        ((GridView) d.findViewById(R.id.thumb_view)).performItemClick(null, 0, 0);
        // The close button leaves delete mode even with an item checked.
        d.getActionBar().getCustomView().findViewById(R.id.actionbar_x_inner_button).performClick();
        assertTrue(d.isFinishing());
        AppState.awaitBackground();
        // No delete broadcast is sent, and the one pattern's thumb and image are both still there.
        assertFalse(broadcasts().contains("ACTION_PATTERN_DELETE_THUMB"));
        assertEquals(2, files(PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB).length + files(PatternConst.PATTERN_DIR_PATH_CUSTOM_IMAGE).length);
    }
}
