package com.lorvirel.edu.tvplayer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：单行，文字一直滚动，不需要获得焦点
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A single line is needed for the marquee ellipsize to scroll.
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);//一直滚动
	}

	/**
	 * TextView only runs the marquee while it is focused, so it always reports focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
