/*
 * Tests of the static pattern rules in `PatternConst` and `PatternUtil`, run with no screen. They
 * cover checked counts and select-all mode over the shared `PatternConst.mItemList`, where indexes
 * 0 to 8 never count, and tiling a unit bitmap to a given size. They also cover gathering pattern
 * thumb files from several folders into one list sorted by name.
 */
package com.almero.app.displaypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/** The rules under the pattern screens: selection around the nine defaults, tiling and file order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * `mItemList` and `mInSelectAll` are static and live across tests in the same run, so each
     * test replaces them before use.
     */
    private static void items(int count) {
        PatternConst.mItemList = new ArrayList<PatternSupport.ItemInfo>();
        for (int i = 0; i < count; i++) {
            PatternConst.mItemList.add(new PatternSupport.ItemInfo());
        }
        PatternConst.mInSelectAll = false;
    }

    @Test
    public void selectionLeavesTheNineDefaultsOut() {
        items(12);
        // With 12 items only indexes 9, 10 and 11 count, so checking 10 gives 1.
        assertEquals(1, PatternConst.setChecked(10, true));
        assertFalse(PatternConst.inSelectAllMode());
        // a default never counts, even if checked
        assertEquals(1, PatternConst.setChecked(3, true));
        PatternConst.setChecked(9, true);
        // The count is now 9, 10 and 11, which is 3 of 3 user items. That turns select-all mode
        // on, and unchecking 9 drops the count to 2 and turns it off.
        assertEquals(3, PatternConst.setChecked(11, true));
        assertTrue(PatternConst.inSelectAllMode());
        assertEquals(2, PatternConst.setChecked(9, false));
        assertFalse(PatternConst.inSelectAllMode());

        PatternConst.selectAll();
        assertEquals(3, PatternConst.getCheckedCount());
        assertTrue(PatternConst.inSelectAllMode());
        // `selectAll` checks only indexes 9 to 11, so index 8 stays unchecked.
        assertFalse(PatternConst.mItemList.get(8).checked);
        PatternConst.deselectAll();
        assertEquals(0, PatternConst.getCheckedCount());
        assertFalse(PatternConst.inSelectAllMode());
        // Index 3 was checked earlier and `deselectAll` leaves it so, even though the count is 0.
        assertTrue("defaults are left alone", PatternConst.mItemList.get(3).checked);
    }

    @Test
    public void tilingCoversTheSizeWithATileInTheCentre() {
        Bitmap unit = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        unit.eraseColor(Color.RED);
        unit.setPixel(0, 0, Color.BLUE);
        // A 10x10 red unit with one blue corner pixel, tiled out to 20x25.
        Bitmap out = PatternUtil.getUserSizeWallpaper(RuntimeEnvironment.getApplication(), unit, 20, 25);
        assertEquals(20, out.getWidth());
        assertEquals(25, out.getHeight());
        // the centre tile starts at (20/2 - 5, 25/2 - 5)
        assertEquals(Color.BLUE, out.getPixel(5, 7));
        // With integer halves the centre tile starts at (20/2 - 5, 25/2 - 5) = (5, 7). The next
        // tile's corner is 10 pixels on, at (15, 17).
        assertEquals(Color.BLUE, out.getPixel(15, 17));
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 25; y++) {
                // Every pixel is fully opaque, so the tiles cover the whole output with no gaps.
                assertTrue("covered at " + x + "," + y, Color.alpha(out.getPixel(x, y)) == 255);
            }
        }
        assertTrue("the unit is used up", unit.isRecycled());
        // A null unit with a zero width gives null.
        assertNull(PatternUtil.getUserSizeWallpaper(RuntimeEnvironment.getApplication(), null, 0, 25));
    }

    @Test
    public void patternFilesAreFilteredAndSortedByNameAcrossFolders() throws Exception {
        File defaults = tmp.newFolder("default");
        File custom = tmp.newFolder("custom");
        new File(defaults, "pattern_thumb_08.jpg").createNewFile();
        new File(custom, "pattern_thumb_1700000000000.jpg").createNewFile();
        new File(custom, "PATTERN_thumb_02.jpg").createNewFile();
        new File(custom, "pattern_thumb_03.JPG").createNewFile();
        new File(custom, "pattern_thumb_00.jpg").createNewFile();
        // The missing third folder is skipped. `PATTERN_thumb_02.jpg` and `pattern_thumb_03.JPG`
        // are left out, so the prefix and extension match is case sensitive.
        File[] found = PatternUtil.getPatternFiles(new String[] {defaults.getPath(), custom.getPath(), tmp.getRoot() + "/missing"});
        assertEquals(3, found.length);
        // Sorting is by name across both folders, so 00 from custom comes before 08 from default.
        // The ordering is by string: "08" < "17..." because '0' < '1'.
        assertEquals("pattern_thumb_00.jpg", found[0].getName());
        assertEquals("pattern_thumb_08.jpg", found[1].getName());
        assertEquals("pattern_thumb_1700000000000.jpg", found[2].getName());
        // A folder with no matching files gives null, not an empty array.
        assertNull(PatternUtil.getPatternFiles(new String[] {tmp.newFolder("empty").getPath()}));
    }
}
