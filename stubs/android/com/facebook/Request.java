/*
 * Stand-in for the sharing service's SDK (not served): a post is kept in POSTED, where a test can
 * read it, and answered on the main thread with a new id, or with an error when the session is not
 * open.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {
	public static final List<Bundle> POSTED = new ArrayList<Bundle>();
	private final Session session;
	private Bundle parameters = new Bundle();
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	private Request(Session session, Callback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request(session, callback);
		request.parameters.putParcelable("picture", image);
		return request;
	}

	/**
	 * Ignores place and tags, which the SDK sends as the place's id and the tagged users' ids.
	 */
	public static Request newStatusUpdateRequest(Session session, String message, GraphPlace place,
			List<GraphUser> tags, Callback callback) {
		Request request = new Request(session, callback);
		request.parameters.putString("message", message);
		return request;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response;
				if (session == null || !session.isOpened()) {
					response = new Response(null, new FacebookRequestError("session is not open"));
				} else {
					POSTED.add(parameters);
					response = new Response(GraphObject.Factory.create("id", String.valueOf(POSTED.size())), null);
				}
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}
}
