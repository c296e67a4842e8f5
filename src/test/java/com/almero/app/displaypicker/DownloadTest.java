/*
 * Checks the download page, page 3 of the main screen, with set-wallpaper apps installed either
 * with or without a third-party one. The list shows only the other app, a tap starts that app's
 * picker, and an OK reply is passed on as a cropped image. Built-in apps alone give the
 * no-download page.
 */
package com.almero.app.displaypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import standin.SetWallpaperApps;

/** The Download tab, with the phone's set-wallpaper apps. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static FragmentTabsPager launch(boolean withThirdParty) {
        return launch("unknown", withThirdParty);
    }

    private static FragmentTabsPager launch(String model, boolean withThirdParty) {
        AppState.reset(model);
        SetWallpaperApps.install(withThirdParty);
        FragmentTabsPager a = AppState.launch(new Intent()).get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
        AppState.awaitBackground();
        return a;
    }

    @Test
    public void listsTheOtherAppsAndReturnsWhatTheChosenOneCrops() {
        FragmentTabsPager a = launch(true);
        ListView list = ((ListFragment) AppState.page(a, 3)).getListView();
        // One row even though several set-wallpaper apps are installed: the built-in ones are left
        // out.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Wallpaper Studio", ((TextView) row.findViewById(R.id.download_title1)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.download_icon)).getDrawable());

        list.performItemClick(row, 0, 0);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SetWallpaperApps.THIRD_PARTY + ".PickerActivity", asked.intent.getComponent().getClassName());
        // An OK reply with no data is enough: the screen returns ACTION_IMAGE_CROPPED, broadcasts
        // it and finishes.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("ACTION_IMAGE_CROPPED", shadowOf(a).getResultIntent().getAction());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("ACTION_IMAGE_CROPPED", sent.get(sent.size() - 1).getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void blackThemeTitlesTakeTheBlackListColour() {
        // This model selects the black theme, so the row's title must use the black list colour.
        FragmentTabsPager a = launch("PRESTO", true);
        ListView list = ((ListFragment) AppState.page(a, 3)).getListView();
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.download_title1);
        assertEquals(a.getColor(R.color.list_text_color_n_black), title.getCurrentTextColor());
    }

    @Test
    public void builtInAppsAloneGiveTheNoDownloadPage() {
        FragmentTabsPager a = launch(false);
        // The page fragment itself is the no-download one, and its text comes from the
        // no_download_wallpaper string.
        assertTrue(AppState.page(a, 3) instanceof DownloadWallpaperSupport.NoDownloadFragment);
        TextView text = (TextView) AppState.page(a, 3).getView().findViewById(R.id.no_download);
        assertEquals(a.getString(R.string.no_download_wallpaper), text.getText().toString());
    }
}
