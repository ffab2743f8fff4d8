// Stand-in for the image library's BitmapUtils: only used as the type of an unused field.
package com.lidroid.xutils;

public class BitmapUtils {
}
