/*
 * Replaces ScrollView's arrow-key scrolling with steps about one grid row high, using the
 * MyGridLayout expected as its first child. Returning false reports the key as not handled by this
 * scroll.
 */
package com.lorvirel.edu.lexue.frontend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ScrollView;

import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lidroid.xutils.util.LogUtils;

public class MyScrollView extends ScrollView{
	
	MyGridLayout childLayout;

	DisplayMetrics dm = getResources().getDisplayMetrics();


	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}




	@Override
	public boolean arrowScroll(int direction){
		// The cast expects a MyGridLayout; with no child, childLayout is null and fixed 233 px
		// steps are used instead.
		childLayout = (MyGridLayout) this.getChildAt(0);
		switch (direction) {
		case View.FOCUS_UP:
			if(childLayout != null){
				int position = childLayout.getIndexOfFocusedChild(); //0-n
				LogUtils.i("position======" + position);

				// Item indices below 6 jump straight to the top.
				if(position < 6 ){ //前两行的touch_item
					this.smoothScrollTo(0, 0);
				}else{
					int height = getResources().getDimensionPixelSize(R.dimen.gridlayout_item_220);
					height+=getResources().getDimensionPixelSize(R.dimen.dip_size_negative_10)*2;
					int row = childLayout.getRowAtPoint(position); //1-n
					int rowCounts = childLayout.getRowCounts();
					// Step is one item height plus twice the negative-10 dimen, less 10 px per row
					// below: with 5 rows and focus in row 3, that is 20 px less.
					this.smoothScrollBy(0, -(height - (rowCounts - row ) * 10));
				}
			}else{
				this.smoothScrollBy(0, -233);
			}
			break;
		case View.FOCUS_DOWN:
			if(childLayout != null){
				int position = childLayout.getIndexOfFocusedChild();
				LogUtils.i("position==" + position + "  childLayout.getChildNumber()=="+childLayout.getChildNumber());
				// Focus in the last row scrolls fully to the bottom instead of one step.
				if(childLayout.getRowAtPoint(position) == childLayout.getRowCounts() ){
					LogUtils.i("滑动到底部....");
					fullScroll(View.FOCUS_DOWN);
				}else{

					int height = getResources().getDimensionPixelSize(R.dimen.gridlayout_item_220);
					height+=getResources().getDimensionPixelSize(R.dimen.dip_size_negative_10)*2;
					int row = childLayout.getRowAtPoint(position);
					// Here the step grows by 10 px per row above.
					this.smoothScrollBy(0, height +row* 10);
				}
			}else{
				this.smoothScrollBy(0, 233);
			}
			break;
		default:
			break;
		}
		return false;
	}
}
