// Stand-in for xUtils 2's BitmapLoadFrom (not served): where a bitmap came from (the stand-in always loads the URI).
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
