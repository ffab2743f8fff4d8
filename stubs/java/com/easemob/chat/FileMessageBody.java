// Stand-in for the chat SDK's FileMessageBody: a message that carries a local file.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {

	protected final String fileName;
	protected final String localUrl;

	FileMessageBody(File file) {
		fileName = file.getName();
		localUrl = file.getAbsolutePath();
	}

	public String getFileName() {
		return fileName;
	}

	/** The file's path on this device. */
	public String getLocalUrl() {
		return localUrl;
	}
}
