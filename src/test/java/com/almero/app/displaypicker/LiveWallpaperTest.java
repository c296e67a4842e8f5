/*
 * Tests of the live wallpaper tab. The `open` helper resets app state for a device model, installs
 * the `LiveWallpaperApps` set, launches `FragmentTabsPager`, turns the pager to its second page
 * and waits for background work before handing back that page's list. The tests check three
 * things: the rows and their order, the Maps row that depends on the model, and the preview round
 * trip. A tap starts a preview for result. A cancelled result leaves the picker open, while an OK
 * result sets a result, broadcasts `ACTION_LIVEWALL_SELECTED` and finishes.
 */
package com.almero.app.displaypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import standin.LiveWallpaperApps;

/** The Live wallpaper tab, with the phone's live wallpaper apps. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    /**
     * Reset and install come before launch, so the list is built from that model and app set. The
     * wait comes after the page switch, because every caller reads the adapter straight away.
     */
    private static ListView open(String model) throws Exception {
        AppState.reset(model);
        LiveWallpaperApps.install();
        FragmentTabsPager a = AppState.launch(new Intent()).get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        AppState.awaitBackground();
        return ((ListFragment) AppState.page(a, 1)).getListView();
    }

    /**
     * Renders a new row with no view to reuse and reads its `title_author` text. The tests read a
     * row's other fields the same way.
     */
    private static String label(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title_author)).getText().toString();
    }

    @Test
    public void listsTheMakersFirstEachBlockByLabel() throws Exception {
        ListView list = open("unknown");
        // Maps is left out on this model
        assertEquals(3, list.getAdapter().getCount());
        // Rows run by label: Aquarium, Clock, Plain colour.
        assertEquals("Aquarium", label(list, 0));
        assertEquals("Clock", label(list, 1));
        assertEquals("Plain colour", label(list, 2));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fish swim across the home screen", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable());
        // no thumbnail of its own: the placeholder at thumbnail size
        ImageView placeholder = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.thumbnail);
        // The placeholder bitmap is as wide as the `live_wallpaper_thumbnail_width` dimension in
        // pixels, so it is sized to the thumbnail slot.
        int width = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.live_wallpaper_thumbnail_width);
        assertEquals(width, ((BitmapDrawable) placeholder.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void mapsShowsWhereNoFilterIsSet() throws Exception {
        ListView list = open("IM-A830K");
        assertEquals(4, list.getAdapter().getCount());
        // With Maps shown, label order puts it between Clock and Plain colour, at index 2 of 4.
        assertEquals("Maps", label(list, 2));
    }

    @Test
    public void tapPreviewsAndAConfirmedPreviewCloses() throws Exception {
        ListView list = open("unknown");
        FragmentTabsPager a = (FragmentTabsPager) list.getContext();
        // Clicks position 1, which is Clock in the three-row list of this model.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The tap starts an activity for result. The preview intent carries the wallpaper's
        // component as a parcelable extra and its package as a separate string extra.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.almero.wallpaper.intent.action.SET_PREVIEW", asked.intent.getAction());
        Intent wallpaper = asked.intent.getParcelableExtra("android.live_wallpaper.intent");
        assertEquals("com.example.clock.ClockWallpaper", wallpaper.getComponent().getClassName());
        assertEquals("com.example.clock", asked.intent.getStringExtra("android.live_wallpaper.package"));

        // A cancelled preview must not close the picker.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());

        // The same request is answered again, this time with OK. The picker sets its result, and
        // the latest broadcast carries the same action.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("ACTION_LIVEWALL_SELECTED", shadowOf(a).getResultIntent().getAction());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("ACTION_LIVEWALL_SELECTED", sent.get(sent.size() - 1).getAction());
        assertTrue(a.isFinishing());
    }
}
