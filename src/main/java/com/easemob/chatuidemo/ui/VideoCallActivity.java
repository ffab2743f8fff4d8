/*
 * Supplies CallActivity with the video call layout, its display name and the string
 * "is_video_call", the same key ChatRowVoiceCall reads to choose the video icon.
 */
package com.easemob.chatuidemo.ui;

import com.mirito.android.park.R;

/**
 * 视频通话
 */
public class VideoCallActivity extends CallActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.em_activity_video_call;
	}

	@Override
	protected String getCallName() {
		return "视频通话";
	}

	@Override
	protected String getCallAttribute() {
		return "is_video_call";
	}
}
