/*
 * Voice counterpart: gives CallActivity the voice call layout, its name and "is_voice_call";
 * ChatRowVoiceCall checks only the video key, so any record without that key gets the voice icon.
 */
package com.easemob.chatuidemo.ui;

import com.mirito.android.park.R;

/**
 * 语音通话
 */
public class VoiceCallActivity extends CallActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.em_activity_voice_call;
	}

	@Override
	protected String getCallName() {
		return "语音通话";
	}

	@Override
	protected String getCallAttribute() {
		return "is_voice_call";
	}
}
