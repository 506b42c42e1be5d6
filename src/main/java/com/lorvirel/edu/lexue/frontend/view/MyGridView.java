/*
 * Extends GridView so the selected item is drawn above its neighbours and scaled to 1.1x while the
 * grid has focus. Nothing is reported until setOnItemListener installs the inner
 * MyGridSelectedListener and this class as click handler. The selection listener keeps the
 * enlarged view in mPreView and its position in mPrePosition. It shrinks and reports that view as
 * unselected before enlarging and reporting the new one.
 */
package com.lorvirel.edu.lexue.frontend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorvirel.edu.lexue.frontend.FocusedSoundProxy;

public class MyGridView extends GridView implements AdapterView.OnItemClickListener{

    private OnItemListener mItemListener;
    private int position=0;//放大的控件的索引
    /**
     * Holds the view currently shown enlarged; cleared once shrunk, so it is never shrunk twice.
     */
    private View mPreView = null;//上一个view
    private int mPrePosition = 0;//上一个view的位置

    public boolean isShowAnim = true;//是否需要焦点框动画
    public boolean isPlaySound = true;//是否需要焦点框音效
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this flag getChildDrawingOrder is never consulted.
        this.setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void setChildrenDrawingOrderEnabled(boolean enabled) {
        super.setChildrenDrawingOrderEnabled(enabled);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        // Adapter position turned into a child slot: selection 14 with first visible 10 gives slot
        // 4. With no selection the result is negative and the natural order is kept.
        position = getSelectedItemPosition() - getFirstVisiblePosition();

        if (position >= 0) {
            if (index == childCount - 1) {   // 如果是最后一个，则将当前项放到最后一个
                if (position > index) {
                    position = index;
                }
                index = position;
            } else if (index == position) {  // 如果是当前项，则放到最后一个
                index = childCount - 1;
            }
        }
        return index;
    }

    public void setOnItemListener(OnItemListener listener){
        if (listener != null){
            if (isPlaySound) {
                // isPlaySound is read only at this call; a null listener leaves everything
                // unchanged.
                mItemListener = (OnItemListener) new FocusedSoundProxy().bind(listener, getContext());
            } else {
                mItemListener = listener;
            }

            setOnItemSelectedListener(new MyGridSelectedListener());
            setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mItemListener != null){
            mItemListener.onItemClick(parent,view,position);
        }

    }

    public class MyGridSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selections made while the grid lacks focus are ignored, so mPreView keeps its view.
            if (parent.hasFocus()) {
                if (mPreView != null) {
                    // 上一个view恢复原大小
                    if (isShowAnim) {
                        mPreView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(130).start();
                    }
                    if (mItemListener != null) {
                        mItemListener.onItemLastSelected(parent, mPreView, mPrePosition);
                    }
                    mPreView = null;
                }
                if (view != null) {
                    if (isShowAnim) {
                        view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(130).start();
                    }
                    if (mItemListener != null) {
                        mItemListener.onItemCurrentSelected(parent, view,position);
                    }
                    // Remembered so the next selection or onNothingSelected can shrink and report
                    // it.
                    mPreView = view;
                    mPrePosition = position;

                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (mPreView != null){

                if(isShowAnim){//如果显示动画才使用
                    mPreView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(130).start();
                }
                if (mItemListener != null){
                    mItemListener.onNothingSelected(parent,mPreView);//不知道position,没传
                }
                mPreView = null;
            }
        }
    }

    /**
     * Positions here are adapter positions as GridView reports them.
     */
    public interface OnItemListener{
        /**
         * 当ItemSelect触发的内容
         * @param parent
         * @param view
         * @param position
         */
        void onItemCurrentSelected(AdapterView<?> parent, View view, int position);
        /**
         * 当ItemUnSelect触发的内容
         * @param parent
         * @param view
         * @param position
         */
        void onItemLastSelected(AdapterView<?> parent, View view, int position);

        /**
         * 当没有Item选中时触发的内容
         * @param parent
         * @param view
         */
        void onNothingSelected(AdapterView<?> parent, View view);

        /**
         * 当ItemClick触发内容
         * @param parent
         * @param view
         * @param position
         */
        void onItemClick(AdapterView<?> parent, View view, int position);
    }



}
