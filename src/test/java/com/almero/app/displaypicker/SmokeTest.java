package com.almero.app.displaypicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.widget.TabWidget;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        FragmentTabsPager a = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
        TabWidget w = (TabWidget) a.findViewById(android.R.id.tabs);
        for (int i = 0; i < w.getTabCount(); i++)
            System.out.println("TAB " + ((TextView) w.getChildTabViewAt(i).findViewById(R.id.group_title)).getText());
    }
}
