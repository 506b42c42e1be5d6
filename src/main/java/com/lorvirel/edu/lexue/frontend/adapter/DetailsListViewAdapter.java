/*
 * Lists Media items as numbered names; the item at position 0 named "Intro" shows "1.Intro". A
 * null list counts as empty, and setDataList replaces the list without notifying the view. Each
 * row reuses a HolderView stored as the view's tag.
 */
package com.lorvirel.edu.lexue.frontend.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvirel.edu.lexue.frontend.bean.Media;
import com.lorvirel.edu.lexue.frontend.dizi.R;

import java.util.List;

public class DetailsListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Media> list;
	private Activity context;

	public DetailsListViewAdapter(Activity con,List<Media> list) {
		this.context = con;
		this.list = list;
		mInflater = LayoutInflater.from(con);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With a null list, this returns the position boxed as an Integer instead of a Media.
		return list != null ? list.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setDataList(List<Media> list){
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView view;

		if (convertView == null) {
			// Inflated with a null parent, so layout params from the row's root element are not
			// applied.
			convertView = mInflater.inflate(R.layout.details_listview_item, null);
			view = new HolderView();
			view.tvName = (TextView) convertView
					.findViewById(R.id.product_name_tv);
			convertView.setTag(view);
		} else {
			view = (HolderView) convertView.getTag();
		}
		//设置数据源
		if(list!=null && list.size()>0){
			// The number shown is position plus one, so numbering starts at 1 and follows list
			// order.
			view.tvName.setText((position+1) + "." + list.get(position).name);
		}
		return convertView;
	}

	public class HolderView {
		public TextView tvName;

	}
	
}
