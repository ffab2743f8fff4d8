// Stand-in for the chat SDK's NormalFileMessageBody: a file sent as it is.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {

	private final long fileSize;

	public NormalFileMessageBody(File file) {
		super(file);
		fileSize = file.length();
	}

	public long getFileSize() {
		return fileSize;
	}
}
