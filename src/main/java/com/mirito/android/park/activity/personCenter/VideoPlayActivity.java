/*
 * Plays one video from the "video" extra with standard controls, pauses when the screen leaves the
 * foreground, and closes itself when playback ends.
 */
package com.mirito.android.park.activity.personCenter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;

/**
 * 播放视频。extra video：本地路径或网址；播完关闭。
 */
public class VideoPlayActivity extends BaseActivity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
		String video = getIntent().getStringExtra("video");
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		if (video != null && video.contains("://")) {
			videoView.setVideoURI(Uri.parse(video));
		} else {
			videoView.setVideoPath(video);
		}
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.start();
	}

	@Override
	protected void onPause() {
		// Pausing here keeps playback from continuing in the background; nothing resumes it
		// automatically on return.
		videoView.pause();
		super.onPause();
	}
}
