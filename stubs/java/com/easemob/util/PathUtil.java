// Stand-in for the chat SDK's PathUtil: where the chat keeps its files on the device.
package com.easemob.util;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {

	private static final PathUtil INSTANCE = new PathUtil();

	public static PathUtil getInstance() {
		return INSTANCE;
	}

	/** The directory for the chat's pictures (video thumbnails among them), made when missing. */
	public File getImagePath() {
		File dir = new File(EMChat.getInstance().getAppContext().getFilesDir(), "chat/image");
		dir.mkdirs();
		return dir;
	}
}
