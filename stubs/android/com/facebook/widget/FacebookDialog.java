/* Stand-in for the sharing service's SDK (not served): a share dialog gives a pending call. */
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;

public class FacebookDialog {
	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
	}

	public static class ShareDialogBuilder {
		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setName(String name) {
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}

	/**
	 * Shows nothing, where the SDK opens the share dialog; the builder's settings are dropped.
	 */
	public PendingCall present() {
		return new PendingCall();
	}
}
