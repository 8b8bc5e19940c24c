/* Stand-in for the sharing service's SDK (not served). */
package com.facebook;

/**
 * Extends RuntimeException directly, where the SDK's class extends FacebookException.
 */
public class FacebookOperationCanceledException extends RuntimeException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
