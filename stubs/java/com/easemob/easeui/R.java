// Stand-in for the chat UI library's R: the names the chat screen uses, each equal to the app's own resource.
package com.easemob.easeui;

public final class R {

	public static final class id {
		public static final int top_txt1 = com.mirito.android.park.R.id.top_txt1;
		public static final int top_txt2 = com.mirito.android.park.R.id.top_txt2;
		public static final int top_txt3 = com.mirito.android.park.R.id.top_txt3;
		public static final int btn_layout = com.mirito.android.park.R.id.btn_layout;
	}

	public static final class string {
		public static final int attach_video = com.mirito.android.park.R.string.attach_video;
		public static final int attach_file = com.mirito.android.park.R.string.attach_file;
		public static final int attach_voice_call = com.mirito.android.park.R.string.attach_voice_call;
		public static final int attach_video_call = com.mirito.android.park.R.string.attach_video_call;
		public static final int not_connect_to_server = com.mirito.android.park.R.string.not_connect_to_server;
	}
}
