/*
 * Inflates the video list grid item into this LinearLayout and toggles the holder's selection
 * marker whenever selection is dispatched.
 */
package com.lorvirel.edu.tvplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvirel.edu.tvplayer.R;
import com.lorvirel.edu.tvplayer.adapter.RecommendAdapter;

public class RecommendItemLayout extends LinearLayout {
	private Context mContext;
	private RecommendAdapter.ViewHolder viewHolder;

	public RecommendItemLayout(Context context, RecommendAdapter.ViewHolder view) {
		super(context);
		this.mContext = context;
		// dispatchSetSelected depends on this holder, and only this constructor sets it.
		this.viewHolder = view;
		initView(context);
	}
	
	public RecommendItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.edu_tvplayer_videolist_gv_item, this, true);
	}
	
	@Override
	public void dispatchSetSelected(boolean selected) {
	    setSelected(selected);
	    // INVISIBLE rather than GONE keeps the marker's space, so the item does not reflow when
	    // selection changes.
	    if (selected) {
	    	viewHolder.iv_ImgSelected.setVisibility(View.VISIBLE);
	    }else {
	    	viewHolder.iv_ImgSelected.setVisibility(View.INVISIBLE);
		}
	    super.dispatchSetSelected(selected);
	}
}
