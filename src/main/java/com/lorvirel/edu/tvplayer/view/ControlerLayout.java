/*
 * Inflates the media controller layout directly into this LinearLayout and passes selection state
 * both to itself and to its children.
 */
package com.lorvirel.edu.tvplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.R;
import com.lorvirel.edu.tvplayer.adapter.RecommendAdapter;

public class ControlerLayout extends LinearLayout {

	private Context mContext;
	
	private TextView mediaName;
	
	public ControlerLayout(Context context, RecommendAdapter.ViewHolder view) {
		super(context);
		this.mContext = context;
		initView(context);
	}

	public ControlerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// With attachToRoot true the layout's views become children of this view, and the returned
		// v is this layout itself.
		View v = inflater.inflate(R.layout.edu_tvplayer_mediacontroller, this, true);
		v.findViewById(R.id.edu_tvplayer_mediaName);
	}
	
	@Override
	public void dispatchSetSelected(boolean selected) {
	    // Marks this container selected too, so its own selector drawables follow the state,
	    // before super passes it on to the children.
	    setSelected(selected);
	    
	    super.dispatchSetSelected(selected);
	}
}
