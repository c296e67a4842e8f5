/*
 * The start command: opens the picker under Robolectric the way a user or a calling app opens
 * it, on a phone with the stand-ins of stubs/ installed (wallpaper chooser, live wallpapers, the
 * photos of stubs/apps/photos in the media store, set-wallpaper apps, secret-apps settings),
 * prints its tabs and what the current tab shows, and saves a screenshot to target/start.png.
 * Options (all optional): -Dmodel=Build.MODEL, -Daction=launch action, -Dmenu=selected_menu
 * extra, -Dtab=index of the tab to show, -Dsecret=comma-separated packages listed as secret.
 *   mvn -q test -Dtest=Start -Dmodel=IM-A880S
 */
package standin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.almero.app.displaypicker.FragmentTabsPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowBuild.setModel(System.getProperty("model", "unknown"));
        Device.install();
        WallpaperChooserApp.install();
        LiveWallpaperApps.install();
        MediaStoreProvider.install(new File("stubs/apps/photos"));
        SetWallpaperApps.install(true);
        String secret = System.getProperty("secret", "");
        SecretAppsProvider.install(secret.isEmpty() ? new String[0] : secret.split(","));

        Intent intent = new Intent(System.getProperty("action"));
        String menu = System.getProperty("menu");
        if (menu != null) {
            intent.putExtra("selected_menu", Integer.parseInt(menu));
        }
        FragmentTabsPager picker = Robolectric.buildActivity(FragmentTabsPager.class, intent).setup().get();
        // some models build their tabs only once the secret-apps query answers
        settle();
        ViewPager pager = (ViewPager) picker.findViewById(com.almero.app.displaypicker.R.id.pager);
        pager.setCurrentItem(Integer.parseInt(System.getProperty("tab", "0")));
        settle();

        TabWidget tabs = (TabWidget) picker.findViewById(android.R.id.tabs);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(com.almero.app.displaypicker.R.id.group_title)).getText().toString());
        }
        System.out.println("Tabs: " + titles + (picker.findViewById(com.almero.app.displaypicker.R.id.tabscroll).getVisibility() == View.VISIBLE ? "" : " (tab strip hidden)"));
        System.out.println("Current tab: " + titles.get(pager.getCurrentItem()));
        android.support.v4.app.Fragment current = picker.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        View page = current == null ? null : current.getView();
        System.out.println("It shows: " + (page == null ? "nothing" : describe(page)));

        View root = picker.findViewById(android.R.id.content).getRootView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /** Lets the app's loaders run for two seconds of the device's time. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            // Unlike on a phone, the main looper's clock moves only here, by 100 ms a step; the
            // sleeps give background threads real time to post their results.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static String describe(View v) {
        List<String> parts = new ArrayList<String>();
        collect(v, parts);
        return parts.isEmpty() ? "an empty page" : String.join("; ", parts);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            out.add(list.getClass().getSimpleName() + " of " + list.getCount() + " items");
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add("\"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
