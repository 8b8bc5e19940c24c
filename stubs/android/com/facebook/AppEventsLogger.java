/* Stand-in for the sharing service's SDK (not served): app events are not logged. */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	public static void activateApp(Context context) {
	}
}
