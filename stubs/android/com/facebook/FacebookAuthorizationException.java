/* Stand-in for the sharing service's SDK (not served). */
package com.facebook;

/**
 * Extends RuntimeException directly, where the SDK's class extends FacebookException.
 */
public class FacebookAuthorizationException extends RuntimeException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
