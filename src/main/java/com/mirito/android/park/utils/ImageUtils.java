/*
 * Starts the gallery picker and the crop screen, and turns a returned image Uri into a local file
 * path. The usual order is: call selectPicture, then in onActivityResult for code 17 or 34 pass
 * data.getData() to cropPicture or getPath. The crop result then arrives with code 51. The single
 * instance holds no state, so it can be shared freely.
 */
package com.mirito.android.park.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 从相册选图、裁剪图片。结果回到调用者的onActivityResult：
 * 选图 17（4.4及以上）或 34（4.4以下），data.getData()为所选图片；裁剪 51，"data"为裁剪后的Bitmap。
 */
public class ImageUtils {

	/** 4.4及以上系统选图 */
	public static final int SELECT_PIC_KITKAT = 17;
	/** 4.4以下系统选图 */
	public static final int SELECT_PIC = 34;
	/** 裁剪 */
	public static final int CROP_PIC = 51;

	private static ImageUtils instance;

	/**
	 * Synchronized lazy creation, so threads that call this for the first time at the same moment
	 * still get one instance.
	 */
	public static synchronized ImageUtils getInstance() {
		if (instance == null) {
			instance = new ImageUtils();
		}
		return instance;
	}

	/** 打开相册选一张图片 */
	public void selectPicture(Activity activity) {
		// From KitKat on, the document picker is used and it returns a document Uri. getPath
		// handles that form through DocumentsContract. Older systems use GET_CONTENT, which
		// usually returns a media content Uri instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(intent, SELECT_PIC_KITKAT);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, SELECT_PIC);
		}
	}

	/** 把图片裁剪成正方形，裁剪结果以Bitmap放在"data"里返回 */
	public void cropPicture(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Lets the activity that receives the crop request read a content Uri it could not
		// otherwise open.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// return-data puts the cropped 200x200 Bitmap itself into the result extra "data" instead
		// of writing a file. That is why the size is kept small.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, CROP_PIC);
	}

	/** 图片Uri对应的本地文件路径，找不到时为null */
	public String getPath(Context context, Uri uri) {
		// A file Uri already carries its path, so no query is needed.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, uri)) {
			// A document id has the form "type:rest", for example "image:42". split[1] is the part
			// after the colon. An id with no colon makes split[1] throw
			// ArrayIndexOutOfBoundsException.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// The volume part, split[0], is ignored, so the relative path is always placed
				// under the primary external storage directory.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// For media documents, split[1] is the row _ID in the external images table. For
				// example, "image:42" looks up _ID 42.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			// Document Uris from any other provider give null.
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	/**
	 * Asks for the single DATA column and returns the first row's value. It returns null when the
	 * query gives no cursor or no rows. The finally block closes the cursor on every path,
	 * including the early return. If the provider lacks the column, getColumnIndexOrThrow throws.
	 */
	private String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
