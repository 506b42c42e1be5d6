// Stand-in for xUtils 2's BitmapDisplayConfig (not served): handed to BitmapLoadCallBack.onLoadCompleted; the stand-in
// has no display options.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
