/*
 * Stand-in for the sharing service's SDK (not served): a local session that opens with the
 * permissions asked and reports each state change to its callback and to those added to it.
 */
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
	private static Session activeSession;
	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private StatusCallback callback;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens and calls back before returning, whatever allowLoginUI is; the SDK opens only from a
	 * cached token or its login screen, and calls back later.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		setActiveSession(session);
		session.open(new ArrayList<String>(), callback);
		return session;
	}

	public void openForPublish(OpenRequest request) {
		open(request.permissions, request.callback);
	}

	/**
	 * Grants the permissions at once, with no login screen, reporting OPENED_TOKEN_UPDATED before
	 * returning.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void addCallback(StatusCallback added) {
		if (!callbacks.contains(added)) {
			callbacks.add(added);
		}
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	private void open(List<String> asked, StatusCallback callback) {
		this.callback = callback;
		permissions.addAll(asked);
		changeState(SessionState.OPENED);
	}

	private void changeState(SessionState newState) {
		state = newState;
		if (callback != null) {
			callback.call(this, newState, null);
		}
		for (StatusCallback added : new ArrayList<StatusCallback>(callbacks)) {
			added.call(this, newState, null);
		}
	}
}
