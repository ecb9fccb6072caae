/*
 * Registers empty shadows for TabActivity, TabHost and TabHost.TabSpec. Because they define no
 * implementation methods, Robolectric runs the framework code of these classes unchanged. Tab
 * hosts and tab widgets then come from the inflated layout, so nested and tablet tab hosts each
 * keep their own tabs.
 */
package com.ralvoria.mary;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabActivity shadow answers getTabHost with a new TabHost outside the layout,
 * and its TabHost shadow only lists the tabs and answers every TabHost's getTabWidget with the
 * activity's android:id/tabs. These empty shadows (named in robolectric.properties) let the real
 * classes run, as on a device: the game detail's nested tabHost2 and the tablet's gallery tabs.
 */
public final class RealTabShadows {

	private RealTabShadows() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
