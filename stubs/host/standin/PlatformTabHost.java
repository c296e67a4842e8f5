/*
 * Host (Robolectric) stand-in: an empty shadow of TabHost. Robolectric's own TabHost shadow keeps
 * its own tab list and puts the indicators outside the TabWidget; with this one listed in
 * robolectric.properties the platform's TabHost runs as on a device.
 */
package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class PlatformTabHost extends ShadowViewGroup {
}
