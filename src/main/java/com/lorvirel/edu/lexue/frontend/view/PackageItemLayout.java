/*
 * Relative layout item that shows its item_tag text only while it is selected and
 * setShowPriceTag(true) has been called, and hides it otherwise.
 */
package com.lorvirel.edu.lexue.frontend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirel.edu.lexue.frontend.dizi.R;

public class PackageItemLayout extends RelativeLayout{

	private boolean isShowPriceTag = false;

	private Context mContext;

	private TextView mTextView;

	public PackageItemLayout(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public PackageItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public PackageItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}

	public void setShowPriceTag(boolean isShow) {
		isShowPriceTag = isShow;
	}

	public boolean isShowPriceTag() {
		return isShowPriceTag;
	}

	private void initView(Context context){
		// This lookup may return null here, so dispatchSetSelected repeats it when mTextView is
		// still null.
		mTextView = (TextView)findViewById(R.id.item_tag);
	}

	@Override
	public void dispatchSetSelected(boolean selected) {
		// This view's own state is set first; super then passes the state on to the children.
		setSelected(selected);
		if (mTextView == null){
			mTextView = (TextView)findViewById(R.id.item_tag);
		}
		// INVISIBLE keeps the tag's space in the layout, so hiding it does not shift neighbours.
		if (selected && isShowPriceTag) {
			if (mTextView != null){
				mTextView.setVisibility(View.VISIBLE);
			}
		} else {
			if (mTextView != null){
				mTextView.setVisibility(View.INVISIBLE);
			}
		}
		super.dispatchSetSelected(selected);
	}
}
