/*
 * Lays out focusable items in a GridLayout that may also hold Space placeholders, and draws the
 * focused child last so its 1.1x scale-up shows above its neighbours. Children added through
 * addChildView, or already present when setOnItemLisetener runs, get this class as focus and click
 * listener. onFocusChange and onClick then turn the raw child position into an item index through
 * getIndexOfChild and pass it on to the OnItemListener. That mapping reads space_indexs, which
 * only getChildNumber fills. Row math assumes each row holds getColumnCount() minus two items.
 */
package com.lorvirel.edu.lexue.frontend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.Space;

import com.lorvirel.edu.lexue.frontend.FocusedSoundProxy;

/**
 * 将获得焦点的子控件最后绘制,使其放大效果显示在最上层
 */
public class MyGridLayout extends GridLayout implements View.OnFocusChangeListener,View.OnClickListener {

    /**
     * Child positions of the first four Space views, in child order, written only by
     * getChildNumber; entry 2 decides whether index mapping applies.
     */
    private int[] space_indexs = new int[4]; //记录Space空view的角标(最多4个)

    private OnItemListener mItemListener = null;

    /**
     * Overwritten on every getChildDrawingOrder call with the focused child's raw position.
     */
    private int position=0;//放大的控件的索引

    public boolean isShowAnim = true;//是否需要焦点框动画

    public boolean isPlaySound = true;//是否需要焦点框音效

    public MyGridLayout(Context context) {
        super(context);
        // Without this flag the framework never asks getChildDrawingOrder, so the focused child
        // would be drawn in its normal place.
        this.setChildrenDrawingOrderEnabled(true);
    }

    public MyGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void setChildrenDrawingOrderEnabled(boolean enabled) {
        super.setChildrenDrawingOrderEnabled(enabled);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        // Example with 5 children and focus on child 2: slot 4 returns 2 and slot 2 returns 4,
        // giving the order 0,1,4,3,2. With no focused child, indexOfChild gives -1 and the natural
        // order is kept.
        position = getRealIndexOfFocusedChild();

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

    /**
     * 获取按钮的原始index
     * @return
     */
    public int getRealIndexOfFocusedChild(){
        View view = this.getFocusedChild();
        return this.indexOfChild(view);
    }


    /**
     * 获取控件的索引
     * 只针对那种孩子中前几个按钮是背景,不接受点击事件的前提,写的
     * 其他情况找else
     * 比如原生adapter
     * @return
     */
    public int getIndexOfFocusedChild() {
        return getIndexOfChild(this.getFocusedChild());
    }

    public int getIndexOfChild(View view){
        // Applies only when space_indexs[2] is above 3; with space_indexs[2] = 7, child 4 becomes
        // 2, child 9 becomes 6 and child 0 becomes -1. Otherwise the raw position is returned.
        int tempIndex = this.indexOfChild(view);
        if (space_indexs[2]>3){// 排除别的情况
            if (tempIndex>0&&tempIndex<space_indexs[2]){
                tempIndex-=2;
            }else if (tempIndex>0){
                tempIndex-=3;
            }else {
                tempIndex=-1;
            }
        }
        return tempIndex;
    }



    /**
     * 获取child的个数
     * @return
     */
    public int getChildNumber(){
        // tempSpaceCount starts at -1 so the first Space lands in slot 0; only four are recorded,
        // and the result counts the non-Space children.
        int tempSpaceCount = -1, count = getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof Space) {
                count--;
                tempSpaceCount++;
                if (tempSpaceCount <4) {
                    space_indexs[tempSpaceCount] = i;
                }
            }
        }

        return count;
    }

    /**
     * 通过index获取控件所在的行
     * @param position
     * @return
     */
    public int getRowAtPoint(int position) {
        // 1-based row with getColumnCount() - 2 items per row: 6 columns and position 5 give row
        // 2.
        return (position/(this.getColumnCount()-2))+1;
    }

    /**
     * 获取行数
     * @return
     */
    public int getRowCounts(){
        int row = 0;
        // Ceiling division: 10 items at 4 per row give 3 rows.
        if(this.getChildNumber() % (this.getColumnCount()-2) == 0){
            row = this.getChildNumber() / (this.getColumnCount()-2);
        } else {
            row = this.getChildNumber() / (this.getColumnCount()-2) + 1;
        }
        return row;
    }

    public View getChildWithIndex(int index) {
        // getChildNumber also refreshes space_indexs before the inverse mapping; with
        // space_indexs[2] = 7, index 2 maps to child 4 and index 6 to child 9.
        if (index>=getChildNumber()){
            return null;
        }
        index=space_indexs[2] >3?(index<space_indexs[2]-2?index+2:index+3):index;
            return getChildAt(index);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus){
            if (isShowAnim){
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(130).start();
            }

            if (mItemListener != null){
                mItemListener.onItemCurrentSelected(v,getIndexOfChild(v));
            }
            v.setSelected(true);
        }else {
            if (isShowAnim){
                 v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(130).start();
            }

            if (mItemListener != null){
                mItemListener.onItemLastSelected(v,getIndexOfChild(v));
            }

            v.setSelected(false);
        }

        if(isShowAnim){
            requestLayout();
        }


    }

    @Override
    public void onClick(View v) {
        if (mItemListener != null){
            mItemListener.onItemClicked(v,getIndexOfChild(v));
        }
    }

    public void addChildView(View view) {
        if (view != null) {
            view.setOnFocusChangeListener(this);
            view.setOnClickListener(this);
            this.addView(view);
        }
    }

    public void setOnItemLisetener(OnItemListener listener){
        if (listener != null){
            if (isPlaySound) {
                // isPlaySound is read only here, so changing it later does not rewrap a listener
                // already set; a null listener changes nothing.
                mItemListener = (OnItemListener) new FocusedSoundProxy().bind(listener, getContext());
            } else {
                mItemListener = listener;
            }

            int count = getChildNumber();
            // Rebinds focus and click handling on every non-Space item, reached through the index
            // mapping.
            for (int x = 0; x < count; x++) {
                View view = getChildWithIndex(x);
                if (view != null){
                    view.setOnFocusChangeListener(this);
                    view.setOnClickListener(this);
                }
            }
        }
    }

    public interface OnItemListener{
        /**
         * 当ItemSelect触发的内容
         * @param v
         * @param index
         */
        void onItemCurrentSelected(View v, int index);
        /**
         * 当ItemUnSelect触发的内容
         * @param v
         * @param index
         */
        void onItemLastSelected(View v, int index);

        /**
         * 当ItemClicked触发的内容
         * @param v
         * @param index
         */
        void onItemClicked(View v, int index);

    }

}
