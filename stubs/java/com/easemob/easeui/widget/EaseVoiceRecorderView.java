// Stand-in for the chat UI kit's press-to-talk recorder view (not available here): records a voice
// file with Android's MediaRecorder while the talk button is held, and hands path and length (s) to the callback.
package com.easemob.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class EaseVoiceRecorderView extends FrameLayout {

	public interface EaseVoiceRecorderCallback {
		void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
	}

	private final TextView hint;
	private MediaRecorder recorder;
	private File file;
	private long startTime;

	public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hint = new TextView(context);
		hint.setGravity(Gravity.CENTER);
		hint.setTextColor(Color.WHITE);
		hint.setBackgroundColor(0x99000000);
		hint.setPadding(40, 40, 40, 40);
		addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setVisibility(View.INVISIBLE);
	}

	/** Press: start recording; slide above the button: release cancels; release: stop and hand over the file. */
	public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			startRecording();
			return true;
		case MotionEvent.ACTION_MOVE:
			hint.setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
			return true;
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			if (event.getY() < 0) {
				discardRecording();
			} else {
				int length = stopRecording();
				if (length < 1) {
					discardFile();
					Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
				} else if (callback != null) {
					callback.onVoiceRecordComplete(file.getAbsolutePath(), length);
				}
			}
			return true;
		default:
			v.setPressed(false);
			discardRecording();
			return false;
		}
	}

	private void startRecording() {
		discardRecording();
		File dir = new File(getContext().getFilesDir(), "voice");
		dir.mkdirs();
		file = new File(dir, "voice" + System.currentTimeMillis() + ".amr");
		try {
			file.createNewFile();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder = null;
			Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		hint.setText("手指上滑，取消发送");
		setVisibility(View.VISIBLE);
	}

	/** Stops the recorder; returns the length in seconds, 0 when nothing was recorded. */
	private int stopRecording() {
		setVisibility(View.INVISIBLE);
		if (recorder == null) {
			return 0;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped too early: nothing usable was written
			startTime = SystemClock.elapsedRealtime();
		}
		recorder.release();
		recorder = null;
		return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
	}

	private void discardRecording() {
		if (recorder != null) {
			stopRecording();
			discardFile();
		}
		setVisibility(View.INVISIBLE);
	}

	private void discardFile() {
		if (file != null) {
			file.delete();
		}
	}
}
