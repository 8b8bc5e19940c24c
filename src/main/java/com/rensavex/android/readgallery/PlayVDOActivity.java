/*
 * Screen that plays the URI passed as the "videolink" extra in a VideoView, with standard media
 * controls attached, and starts playback as soon as it is created.
 */
package com.rensavex.android.readgallery;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rensavex.android.R;

/**
 * Plays the gallery page's video link (extra "videolink") with media controls.
 */
public class PlayVDOActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_vdo);

		VideoView video = (VideoView) findViewById(R.id.video_panel);
		// The controller adds play, pause and seek controls over the video.
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("videolink")));
		// start() can be called before the video is prepared; VideoView then plays once it is
		// ready.
		video.start();
	}
}
