/*
 * A null path, a path that does not exist, or a directory all give false.
 */
package com.mirito.android.park.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/** 文件是否已存在(下载过的附件不再下载) */
	public static boolean fileIsExists(String path) {
		return path != null && new File(path).isFile();
	}
}
