// Stand-in for the chat SDK's VideoMessageBody: a video file with its thumbnail and length.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {

	private final String thumbnailUrl;
	private final int length;

	/** length in seconds */
	public VideoMessageBody(File videoFile, String thumbPath, int length) {
		super(videoFile);
		this.thumbnailUrl = thumbPath;
		this.length = length;
	}

	/** The thumbnail's path on this device. */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public int getLength() {
		return length;
	}
}
