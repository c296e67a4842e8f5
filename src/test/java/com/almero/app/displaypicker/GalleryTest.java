/*
 * Checks the gallery page against a media store the tests fill with small JPEG files in a
 * temporary folder. It covers the order and look of the thumbnails, what a tap starts for each
 * launch action and model, and when the gallery tab is hidden. Photos are written before the store
 * is installed and the screen launched. Each test then moves the pager to the gallery tab, waits
 * for the loaders and taps a cell.
 */
package com.almero.app.displaypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import standin.MediaStoreProvider;
import standin.SecretAppsProvider;

/** The Gallery tab, with the phone's media store, and the secret-gallery check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * A fresh folder for each test, deleted afterwards, so photos never carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File photos;

    @Before
    public void setUp() throws Exception {
        photos = tmp.newFolder("photos");
    }

    /** A 20x40 photo, red on the left and blue on the right, taken at the given time. */
    private void photo(String name, long taken, int exifOrientation) throws Exception {
        // Left half red, right half blue, so a pixel check can tell whether the image was turned
        // and which part the square crop kept.
        Bitmap b = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 40; y++) {
                b.setPixel(x, y, x < 10 ? Color.RED : Color.BLUE);
            }
        }
        File f = new File(photos, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 100 keeps JPEG noise small, though red() still allows for some.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Orientation 0 means no tag; other values are written into the saved file's EXIF.
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        // Set last because writing the EXIF rewrites the file and would move its modified time. In
        // these tests, a later time means a newer photo.
        f.setLastModified(taken);
    }

    private FragmentTabsPager launch(String model, Intent intent) {
        AppState.reset(model);
        MediaStoreProvider.install(photos);
        return AppState.launch(intent).get();
    }

    private static GridView openGallery(FragmentTabsPager a, int tab) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(tab);
        AppState.awaitBackground();
        return (GridView) AppState.page(a, tab).getView().findViewById(R.id.ThumbnailListView);
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static Uri uri(int id) {
        // Content URI of the store's image with that row id.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    private static boolean red(int pixel) {
        // Uses thresholds instead of equality, since JPEG shifts the colours slightly.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void photosShowNewestFirstCroppedAndTurned() throws Exception {
        photo("a.jpg", 1000000L, 0);
        photo("b.jpg", 3000000L, ExifInterface.ORIENTATION_ROTATE_90);
        photo("c.jpg", 2000000L, 0);
        FragmentTabsPager a = launch("unknown", new Intent());
        // For this model, tab 2 is Gallery: Wallpaper, Live wallpaper, Gallery, Download.
        GridView grid = openGallery(a, 2);
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(AppState.loadThumbnails(grid));
        int side = a.getResources().getDimensionPixelSize(R.dimen.thumbnail_image_width);
        Bitmap newest = ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.ImageItem)).getDrawable()).getBitmap();
        Bitmap next = ((BitmapDrawable) ((ImageView) grid.getChildAt(1).findViewById(R.id.ImageItem)).getDrawable()).getBitmap();
        // The thumbnail is a square of the thumbnail width, so the 20x40 photo is cropped.
        assertEquals(side, newest.getWidth());
        assertEquals(side, newest.getHeight());
        // b.jpg, turned a quarter clockwise: its red left half is now on top
        assertTrue(red(newest.getPixel(side * 3 / 4, 2)));
        // c.jpg as it is: blue on the right
        assertTrue(!red(next.getPixel(side * 3 / 4, 2)));

        tap(grid, 0);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_ATTACH_DATA, asked.getAction());
        assertEquals("com.android.gallery3d.app.Wallpaper", asked.getComponent().getClassName());
        // uri(2) is b.jpg, the newest, at position 0. Its 90 degree EXIF turn is passed on as the
        // rotate extra.
        assertEquals(uri(2), asked.getData());
        assertEquals(90, asked.getIntExtra("rotate", 0));
    }

    @Test
    public void theScreenLeftOpenKeepsItsGalleryWhenTwoOthersClose() throws Exception {
        photo("a.jpg", 2000000L, 0);
        AppState.reset("unknown");
        MediaStoreProvider.install(photos);
        // All three screens were moved to the gallery tab before two of them were closed.
        FragmentTabsPager a = AppState.lastOfThree(new Intent(), 2);
        tap(openGallery(a, 2), 0);
        // With one photo, the row id is 1.
        assertEquals(uri(1), shadowOf(a).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void aTapOnSomethingElseThanAnImageStartsNothing() throws Exception {
        photo("a.jpg", 2000000L, 0);
        File notes = new File(photos, "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        // This is the newest file, so it takes position 0, the cell tapped.
        notes.setLastModified(3000000L);
        FragmentTabsPager a = launch("unknown", new Intent());
        GridView grid = openGallery(a, 2);
        // The result is ignored: the bad file never gets a thumbnail-sized bitmap, so the wait
        // would report false.
        AppState.loadThumbnails(grid);
        tap(grid, 0);
        assertEquals(a.getString(R.string.couldnot_load), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void forSimpleHomeTheCropIsSizedAndTheChoiceBroadcast() throws Exception {
        photo("a.jpg", 2000000L, 0);
        Uri out = Uri.fromFile(new File(tmp.getRoot(), "out.jpg"));
        // The data URI reappears as the crop's EXTRA_OUTPUT, and the two extras as its size.
        Intent launch = new Intent("ACTION_SIMPLEHOME_BG", out).putExtra("allappsbg_width", 300).putExtra("allappsbg_height", 500);
        FragmentTabsPager a = launch("unknown", launch);
        // Here the gallery is tab 1, right after Wallpaper.
        GridView grid = openGallery(a, 1);
        AppState.loadThumbnails(grid);
        tap(grid, 0);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.gallery3d.app.CropImage", asked.intent.getComponent().getClassName());
        assertEquals(300, asked.intent.getIntExtra("outputX", 0));
        assertEquals(500, asked.intent.getIntExtra("aspectY", 0));
        assertEquals(out, asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Two broadcasts follow the reply, in order: first the chosen image's URI, then
        // ACTION_IMAGE_CROPPED.
        assertEquals("ACTION_SIMPLEHOME_BG_CHANGED", sent.get(sent.size() - 2).getAction());
        assertEquals(uri(1).toString(), sent.get(sent.size() - 2).getStringExtra("SELECTED_IMAGE_URI"));
        assertEquals("ACTION_IMAGE_CROPPED", sent.get(sent.size() - 1).getAction());
        assertEquals("ACTION_IMAGE_CROPPED", shadowOf(a).getResultIntent().getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void galleryGateModelsPutAGalleryTileFirst() throws Exception {
        photo("a.jpg", 2000000L, 0);
        AppState.reset("IM-A910S");
        SecretAppsProvider.install();
        MediaStoreProvider.install(photos);
        FragmentTabsPager a = AppState.launch(new Intent("ACTION_SETTING_BG")).get();
        GridView grid = openGallery(a, 2);
        // One photo plus a leading gallery tile.
        assertEquals(2, grid.getAdapter().getCount());
        tap(grid, 0);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        // Tile 0 opens the gallery app to pick any image instead of setting a photo.
        assertEquals("com.android.gallery3d.app.Gallery", asked.getComponent().getClassName());
    }

    @Test
    public void withoutPhotosTheNoGalleryPageShows() {
        FragmentTabsPager a = launch("IM-A880S", new Intent());
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
        AppState.awaitBackground();
        View page = AppState.page(a, 3).getView();
        assertEquals(a.getString(R.string.no_gallery_wallpaper), ((android.widget.TextView) page.findViewById(R.id.no_gallery)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_icon_gallery).getVisibility());
    }

    @Test
    public void aSecretGalleryHidesTheTabOutsideSecretMode() {
        // without the secret-apps provider nothing is hidden
        AppState.reset("IM-A910S");
        FragmentTabsPager a = AppState.launch(new Intent()).get();
        assertTrue(AppState.tabTitles(a).contains("Gallery"));

        AppState.reset("IM-A910S");
        // Listing the gallery package among the provider's secret apps hides the tab, whatever
        // other packages are listed.
        SecretAppsProvider.install("com.example.notes", "com.android.gallery3d");
        a = AppState.launch(new Intent()).get();
        assertEquals(Arrays.asList("Wallpaper", "Pattern", "Live wallpaper", "Download"), AppState.tabTitles(a));

        AppState.reset("IM-A910S");
        SecretAppsProvider.install("com.android.gallery3d");
        ShadowSystemProperties.override("persist.sky.kg.secretmode", "1");
        a = AppState.launch(new Intent()).get();
        // Put back right after the launch, so later launches see secret mode off.
        ShadowSystemProperties.override("persist.sky.kg.secretmode", "0");
        assertTrue(AppState.tabTitles(a).contains("Gallery"));

        AppState.reset("IM-A910S");
        SecretAppsProvider.install("com.example.notes");
        a = AppState.launch(new Intent()).get();
        assertTrue(AppState.tabTitles(a).contains("Gallery"));
    }
}
