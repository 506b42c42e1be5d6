/*
 * Shows recommendation entries, each with a name, an image fetched by ImageDownloader and a
 * per-type marker. getView reuses row views through a ViewHolder stored as the view's tag, so the
 * child lookups run once per row view rather than on every bind. The list comes from setData and
 * is read directly by every adapter method.
 */
package com.lorvirel.edu.tvplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.R;
import com.lorvirel.edu.tvplayer.bean.RecommendBean;
import com.lorvirel.edu.tvplayer.util.ImageDownloader;
import com.lorvirel.edu.tvplayer.view.RecommendItemLayout;

import java.util.List;

/**
 * 列表推荐的Adapter
 * 
 */
public class RecommendAdapter extends BaseAdapter {

	private Context mContext;
	private ImageDownloader downloader;
	private List<RecommendBean> recommendList;

	/**
	 * Holds the child views of one row. It is passed to RecommendItemLayout's constructor before
	 * its fields are filled.
	 */
	public class ViewHolder {
		public ImageView iv_mediaImg;
		public TextView tv_mediaName;
		public ImageView iv_ImgSelected;
	}

	public RecommendAdapter(Context context) {
		this.mContext = context;
		this.downloader = new ImageDownloader(mContext, "");
	}

	/**
	 * Must be called before the adapter is attached, since getCount and getItem read the list
	 * directly. No redraw is requested.
	 */
	public void setData(List<RecommendBean> dataList) {
		this.recommendList = dataList;
	}

	@Override
	public int getCount() {
		return recommendList.size();
	}

	@Override
	public Object getItem(int postion) {
		return recommendList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// Row ids are the positions themselves, so they do not stay with an item when the list
		// changes.
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new RecommendItemLayout(mContext, holder);
			holder.iv_mediaImg = (ImageView) convertView.findViewById(R.id.edu_tvplayer_iv_mediaImg);
			holder.tv_mediaName = (TextView) convertView.findViewById(R.id.edu_tvplayer_tv_mediaName);
			holder.iv_ImgSelected = (ImageView) convertView.findViewById(R.id.edu_tvplayer_iv_ImgSelected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendBean favItem = recommendList.get(position);
		// Sets the background drawable's level to the entry's type (0 to 6 in RecommendBean), so a
		// level-aware drawable can show a different marker for each type.
		holder.iv_ImgSelected.getBackground().setLevel(favItem.type);

		holder.tv_mediaName.setText(favItem.name);
		// 使用图片加载器设置图片
		downloader.download(favItem.imageUrl, holder.iv_mediaImg);

		return convertView;
	}
}
