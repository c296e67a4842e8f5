/*
 * Host (Robolectric) stand-in: an empty shadow of TabHost.TabSpec, the partner of PlatformTabHost,
 * so that the platform's own TabSpec builds the tabs.
 */
package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class PlatformTabSpec {
}
