/*
 * Binds a list of Product to poster cards for recommendation grids. sign chooses the row layout
 * and the poster corner radius. Every bind first resets the badges, then shows either the bought
 * badge for dealt items or, for movies, a price or "free" tag plus a sale badge derived from
 * saletype and discount. setData swaps the list without notifying the view.
 */
package com.lorvirel.edu.lexue.frontend.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirel.edu.lexue.frontend.bean.Product;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lorvirel.edu.lexue.frontend.util.BitmapHelp;
import com.lorvirel.edu.lexue.frontend.util.GlobalMethod;
import com.lorvirel.edu.lexue.frontend.view.PackageItemLayout;
import com.lorvirel.edu.lexue.frontend.view.RoundedImageView;

import java.util.List;

/**
 * 通用推荐
 * 
 * sign:标示当前调用的场景 1 频道
 * 
 *
 */
public class ComProductAdapter extends BaseAdapter {
	private Activity activity;
	private List<Product> list ;
	private LayoutInflater mInflater;
	/**
	 * Scene selector: 2 selects the details layout with radius 20.5, 1 only changes the radius to
	 * 16.5, and any other value uses the default layout with radius 15.5.
	 */
	private int sign=0;
	/**
	 * When true, the bought badge is suppressed and the movie price and sale branch runs even for
	 * dealt items.
	 */
	private boolean isHideTag;
	/**
	 * Only the value "zone" has an effect: a paid movie's price tag view is removed from the card.
	 */
	private String mediaProperty;
	public ComProductAdapter(Activity activity,List<Product> list, int sign){
		this.activity = activity;
		this.list = list;
		mInflater = LayoutInflater.from(activity);
		this.sign = sign;
	}
	public ComProductAdapter(Activity activity,List<Product> list){
		this(activity,list,0);
	}
	
	public ComProductAdapter(Activity activity){
		this(activity,null);
	}
	
	//设置数据源
	public void setData(List<Product> list){
		// Does not call notifyDataSetChanged; the caller must do so for the grid to redraw.
		this.list=list;
	}
	
	public void setMediaProperty(String mediaProperty) {
		this.mediaProperty = mediaProperty;
	} 
	
	public void setHideTag(boolean isHideTag) {
		this.isHideTag = isHideTag;
	}
	@Override
	public int getCount() {
		return list!=null ? list.size() : 0;
	}

	@Override
	public Product getItem(int position) {
		return list!=null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		
		// The holder is stored under the R.id.tag_view_hold key, so the view's untyped tag is left
		// unused.
		if (convertView == null) {
			switch (sign) {
			case 2:
				convertView = mInflater.inflate(R.layout.details_like_gr_item,parent, false);
				break;
			default:
				convertView = mInflater.inflate(R.layout.classinfo_item_lalyut, parent,false);
				break;
			}
			mViewHolder = new ViewHolder();
			mViewHolder.root = (PackageItemLayout) convertView.findViewById(R.id.item_root);
			mViewHolder.item = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			mViewHolder.poster=(RoundedImageView) convertView.findViewById(R.id.item_child_poster);
			mViewHolder.buy=(ImageView) convertView.findViewById(R.id.item_child_buy);
			mViewHolder.event= (ImageView) convertView.findViewById(R.id.item_event);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.item_child_name);
			mViewHolder.tag = (TextView) convertView.findViewById(R.id.item_tag);
			convertView.setTag(R.id.tag_view_hold, mViewHolder);
			
		}else{
			mViewHolder = (ViewHolder) convertView.getTag(R.id.tag_view_hold);
		}
		
		// Recycled views keep the last item's state, so the price tag, buy badge and sale badge
		// are reset before each bind.
		mViewHolder.root.setShowPriceTag(false);
		mViewHolder.buy.setVisibility(View.GONE);
		mViewHolder.event.setVisibility(View.GONE);
		float mRadian;
		switch (sign) {
		case 2:
			mRadian = 20.5F;
			break;
		case 1:
			mRadian = 16.5F;
			break;
		default:
			mRadian = 15.5F;
			break;
		}
		
		// Guards only against a null or empty list; position is taken as in range because getCount
		// returns the list size.
		if (list!=null&&list.size()>0) {
			Product mProductModel=list.get(position);
			GlobalMethod.setLayerType(mViewHolder.name);
			mViewHolder.name.setText(Html.fromHtml(mProductModel.pname));
			mViewHolder.poster.setCornerRadius(mRadian);
			// The default loading and failure images are set again on the BitmapUtils from
			// BitmapHelp before each display call.
			BitmapHelp.getBitmapUtils(activity).configDefaultLoadingImage(R.drawable.a_all_load3_on);
			BitmapHelp.getBitmapUtils(activity).configDefaultLoadFailedImage(R.drawable.a_all_load3_wrong);
			BitmapHelp.getBitmapUtils(activity).display(mViewHolder.poster, mProductModel.poster);
			// deal is text parsed with Boolean.parseBoolean, so only "true" in any case shows the
			// badge; null or any other text counts as not bought.
			if(Boolean.parseBoolean(mProductModel.deal)&&!isHideTag){
				mViewHolder.buy.setVisibility(View.VISIBLE);
			}else{
				if ("movie".equals(mProductModel.mediaProperty)) {
					mViewHolder.root.setShowPriceTag(true);
					if (mProductModel.price>0) {
						// Level 1 selects the paid look and level 0 (below) the free look of the
						// tag background. The int cast truncates, so a price of 29.9 shows as
						// "￥29".
						mViewHolder.tag.getBackground().setLevel(1);
						mViewHolder.tag.setText("￥"+(int)mProductModel.price);
						if (!TextUtils.isEmpty(mediaProperty)&&mediaProperty.equals("zone")) {
							// In the zone scene a paid movie's tag view is removed from the card
							// layout rather than hidden.
							mViewHolder.root.removeView(mViewHolder.tag);
						}
					}
					else {
						mViewHolder.tag.getBackground().setLevel(0);
						mViewHolder.tag.setText("free");
					}
				}
				// The sale badge applies only to movies with a saletype, and a discount can
				// overwrite the tag text set above.
				if (!TextUtils.isEmpty(mProductModel.saletype)&&"movie".equals(mProductModel.mediaProperty)) {
					mViewHolder.event.setVisibility(View.VISIBLE);
					if (mProductModel.saletype.equals("isFree")) {
						mViewHolder.event.getBackground().setLevel(0);
					}else if(mProductModel.saletype.equals("isDiscount")){
						if (!TextUtils.isEmpty(mProductModel.discount)) {
							// discount is a percentage held as text; parseFloat throws
							// NumberFormatException on text that is not numeric.
							float discount=Float.parseFloat(mProductModel.discount);
							if ((discount>0&&discount<100)&&mProductModel.price>0) {
								mViewHolder.event.getBackground().setLevel(1);
								// The discounted price is rounded to one decimal. For example,
								// price 19.9 at 33 gives 19.9*33/100 = 6.567, times 10 is 65.67,
								// which rounds to 66, and 66/10 = 6.6.
								float prices = (Math.round(mProductModel.price*discount/100*10))/10f;
								mViewHolder.tag.setText( "￥"+prices);
							}else{
								// A discount outside 1..99, or a zero price, hides the badge and
								// leaves the undiscounted tag.
								mViewHolder.event.setVisibility(View.GONE);
							}
						}
						
					}else if (mProductModel.saletype.equals("isGivePackage")||mProductModel.saletype.equals("isGiveTime")) {
						// Level 2 is shared by both gift offers, the extra package and the extra
						// time.
						mViewHolder.event.getBackground().setLevel(2);
					}else{
						// An unknown saletype hides the badge with INVISIBLE, so it still takes up
						// layout space.
						mViewHolder.event.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		return convertView;

	}
	
	
	public class ViewHolder {
		public PackageItemLayout root;
		public TextView name;
		public RoundedImageView poster; 
		public ImageView buy;
		public ImageView event; 
		public RelativeLayout item;
		public TextView tag;
	}
}
