/*
 * Shows a playlist of media entries through the paged base adapter, drawing each row's name. The
 * entry set by setCurrbean is marked in green with its icon shown. Each call inflates a new row
 * view instead of reusing convertView.
 */
package com.lorvirel.edu.tvplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.R;
import com.lorvirel.edu.tvplayer.bean.MediaBean;

public class PlayListAdapter extends CommonAdapter<MediaBean> {

	private Context mContext;
	private LayoutInflater mInflater;
	private static String TAG = PlayListAdapter.class.getSimpleName();
	/**
	 * MediaBean does not override equals, so the marker matches only the same object instance.
	 */
	private MediaBean currMediaBean;

	public PlayListAdapter(Context context) {
		super(context);
		this.mContext = context;
	}
	
    public void setCurrbean(MediaBean currbean){
        this.currMediaBean=currbean;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.edu_tvplayer_videolist_item, null);
		MediaBean mediaBean = this.getItem(position);
		TextView tv_mediaName = (TextView) view.findViewById(R.id.edu_tvplayer_tv_mediaName);
		ImageView iv_mediaName_icon = (ImageView) view.findViewById(R.id.edu_tvplayer_iv_mediaName_icon);
		// The icon starts hidden on every row and is shown only for the current entry.
		iv_mediaName_icon.setVisibility(View.INVISIBLE);
		if (mediaBean != null) {
			tv_mediaName.setText(mediaBean.name);
		}
        // If no current entry is set, the text color stays as the layout defines it.
        if (mediaBean != null && currMediaBean != null) {
            if (currMediaBean.equals(mediaBean)) {//当前播放的节目，做标志。
                tv_mediaName.setTextColor(Color.GREEN);
                iv_mediaName_icon.setVisibility(View.VISIBLE);
            } else {
                tv_mediaName.setTextColor(Color.WHITE);
            }
        }
		return view;
	}
}
