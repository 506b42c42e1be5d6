/*
 * Shows each PayTypeInfo as a radio-button row with the pay type name and its price. One discount
 * percentage, fixed at construction, applies to every row: a value from 1 to 99 shows the original
 * and the discounted price, and any other value shows only the total. The list must not be null,
 * because getCount and getItem use it directly. The checked state comes from each info's
 * isSelected, so a change of selection means updating the infos and refreshing the adapter.
 */
package com.lorvirel.edu.lexue.frontend.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvirel.edu.lexue.frontend.bean.PayTypeInfo;
import com.lorvirel.edu.lexue.frontend.dizi.R;

import java.util.List;

public class PrefecturePayTypeAdapter extends BaseAdapter {  
	private LayoutInflater mInflater;
	private List<PayTypeInfo> list = null;
	/**
	 * Whole-number percentage; 0, 100 or any value outside 1..99 means no discount is shown.
	 */
	private int discount;

	public PrefecturePayTypeAdapter(Activity con, int discount,List<PayTypeInfo> list) {
		mInflater = LayoutInflater.from(con);
		this.list = list;
		this.discount = discount;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold mViewHold;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_prefecture_paytype, parent, false);
			mViewHold = new ViewHold();
			mViewHold.tv_sale_type = (TextView) convertView.findViewById(R.id.tv_sale_type);
			mViewHold.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			mViewHold.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			mViewHold.tv_cost_price = (TextView) convertView.findViewById(R.id.tv_cost_price);
			mViewHold.btn_sale_type = (RadioButton) convertView.findViewById(R.id.btn_sale_type);
			convertView.setTag(mViewHold);
		} else {
			mViewHold = (ViewHold) convertView.getTag();
		}
		
		PayTypeInfo payTypeInfo = list.get(position);
		// Set on every bind because recycled rows keep the previous item's checked state.
		mViewHold.btn_sale_type.setChecked(payTypeInfo.isSelected());
		mViewHold.tv_sale_type.setText(payTypeInfo.getPayType());
		if(discount>0 && discount<100){
			// In discount mode the total is hidden and both the original and the current price are
			// shown.
			mViewHold.tv_total.setVisibility(View.GONE);
			mViewHold.tv_cost_price.setVisibility(View.VISIBLE);
			mViewHold.tv_price.setVisibility(View.VISIBLE);
			mViewHold.tv_cost_price.setText("原价："+payTypeInfo.getPrice()+"元");
			
			// Rounded to one decimal; for example, price 40 at discount 80 gives 40*80/100 = 32,
			// times 10 is 320, and 320/10 = 32.0.
			float price = (Math.round(payTypeInfo.getPrice()*discount/100*10))/10f;
			mViewHold.tv_price.setText("现价："+price+"元");
		}else{
			// In the non-discount case the visibilities are reset explicitly, because a recycled
			// row may still be in the discount layout.
			mViewHold.tv_total.setVisibility(View.VISIBLE);
			mViewHold.tv_cost_price.setVisibility(View.GONE);
			mViewHold.tv_price.setVisibility(View.GONE);
			mViewHold.tv_total.setText(payTypeInfo.getPrice() + "元");
		}
		

		return convertView;

	}

	public class ViewHold {
		public TextView tv_sale_type;
		public TextView tv_total;
		public TextView tv_price;
		public TextView tv_cost_price;
		RadioButton btn_sale_type;
	}

	
}
