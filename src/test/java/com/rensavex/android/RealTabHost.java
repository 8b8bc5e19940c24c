/*
 * Shadows TabHost and its TabSpec without overriding any method, so Robolectric runs both classes'
 * own framework code.
 */
package com.rensavex.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and makes no tab views; this one lets
 * TabHost and TabSpec run their own code, so tabs get their views as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
