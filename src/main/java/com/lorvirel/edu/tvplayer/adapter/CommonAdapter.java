/*
 * Backs an Android list with a shared List and, when auto paging is on, shows only one page of it
 * at a time. getCount and getItem map the list view's positions into the window that starts at
 * (currentPage - 1) * pageSize. setCurrentPage clamps the page, fires PageListener callbacks at
 * either end and asks attached views to redraw. Subclasses supply only getView, and copyAdapter
 * builds a second adapter over the same list whose getView calls back into this one.
 */
package com.lorvirel.edu.tvplayer.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * 分页适配器基类
 */
public abstract class CommonAdapter<V> extends BaseAdapter {
	private static final String TAG = CommonAdapter.class.getSimpleName();
	
	protected List<V> list = null;
	protected Context context;
	protected int currentPage = 1;
	protected int pageSize = 5;
	/**
	 * Index of the current page's first item. It is rewritten by getCount, setCurrentPage and
	 * setPageSize, while getItem, remove and the position helpers compute their own local copy.
	 */
	protected int cursor = 0;
	protected boolean autoPaging=true;
	/**
	 * Notified by setCurrentPage whenever a requested page is clamped at either end.
	 */
	protected PageListener pageListener;
	protected Object tag;

	public interface PageListener {
		public void isFirstPage();

		public void isLastPage();
	}

	public CommonAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * 复制Adapter
	 * @return
	 */
	public CommonAdapter<V> copyAdapter(){
		// The copy holds this adapter's list reference rather than a copy of the items, and it
		// draws rows through this adapter's getView, so what it renders follows this adapter's own
		// paging state.
		CommonAdapter<V> adapter=new CommonAdapter<V>(context) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Log.i("copyAdapter", ""+getData().size()+","+CommonAdapter.this.getData().size());
				return CommonAdapter.this.getView(position, convertView, parent);
			}
		};
		adapter.setData(this.list);
		// Must come after setData, because setData resets the page to 1.
		adapter.setCurrentPage(this.currentPage);
		adapter.setPageSize(this.pageSize);
		adapter.setAutoPaging(this.autoPaging);
		adapter.setPageListener(this.pageListener);
		adapter.setTag(this.tag);
		return adapter;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (list != null && list.size() > 0) {
			if (autoPaging) {
				// 当前首个数据的位置
				cursor = (currentPage - 1) * pageSize;
				if (list.size() > cursor) {// 有数据
					int c = list.size() - cursor;// 剩余数量
					if (c < pageSize) {// 剩余数量不够一页
						count = c;
					} else {// 够一页
						count = pageSize;
					}
				} else {// 无数据，溢出了
					if (currentPage == 1) {// 第一页，直接显示0页
						count = 0;
					} else {// 不是第一页，跳到最后一页在计算Count
						// The page starts past the data, for example after removals:
						// setCurrentPage steps back one page and fires isLastPage, and the
						// recursion repeats until the window holds items.
						setCurrentPage(currentPage);
						count = getCount();
					}
				}
			} else {
				count = list.size();
			}
		}
		return count;
	}

	@Override
	public V getItem(int position) {
		V o = null;
		if (autoPaging) {
			int cursor = (currentPage - 1) * pageSize;
			// Positions past the end of the data return null instead of throwing.
			if (cursor + position < list.size()) {
				o = list.get(cursor + position);
			}
		} else {
			if (position < list.size()) {
				o = list.get(position);
			}
		}
		return o;
	}
	
	/**
	 * 根据分页的position得到完整的position
	 * @param position
	 * @return
	 */
	public int getRealPosition(int position){
		// Maps a page-relative position to an absolute one: on page 2 with pageSize 5, position 3
		// maps to 8.
		int cursor=(currentPage - 1) * pageSize;
		return cursor+position;
	}
	
	/**
	 * 根据ListView的mPosition得到分页模式下的当前position
	 * @param mPosition ListView的mPosition
	 * @return 分页模式下的当前position
	 */
	public int getCurrentPagePosition(int mPosition){
		int cursor=(currentPage - 1) * pageSize;
		// Inverse of getRealPosition: absolute 8 on page 2 with pageSize 5 gives 3, and an index
		// outside the page gives a negative or too-large result.
		return mPosition-cursor;
	}
	
	/**
	 * 根据实际的position，得到该position在哪个分页位置
	 * @param realPosition 实际的position
	 * @return 该position的分页位置
	 */
	public int getPageIndexByRealPosition(int realPosition){
		int index=0;
		// Yields the 1-based page, ceil((realPosition + 1) / pageSize). With pageSize 5, index 4
		// gives 5/5 = 1. Index 5 gives 6/5 = 1, plus 1 for the remainder, so 2.
		index=(realPosition+1)/pageSize;
		if(((realPosition+1)%pageSize)!=0){
			index++;
		}
		return index;
	}

	/**
	 * 设置数据,每次设置后,将跳转到第一页
	 * @param list
	 */
	public void setData(List<V> list) {
		// Stores the caller's list itself, so later remove and append calls also change the
		// caller's list. No redraw is requested here.
		this.list = list;
		currentPage=1;
	}
	
	/**
	 * 得到原始数据对象
	 * @return
	 */
	public List<V> getData(){
		return list;
	}

	/**
	 * 删除某个位置的数据
	 * @param position
	 */
	public void remove(int position) {
		if (list != null && list.size() > 0) {
			if (autoPaging) {
				int cursor = (currentPage - 1) * pageSize;
				// Turns a page-relative position into an absolute index. If that index would pass
				// the end, position is used unchanged as an absolute index.
				if (list.size() > cursor+position) {
					position = cursor+ position;
				}
			}
			list.remove(position);
		}
	}

	/**
	 * 删除某个对象
	 * @param o
	 */
	public void remove(V o) {
		if (list != null && list.size() > 0) {
			list.remove(o);
		}
	}

	/**
	 * 删除所有数据
	 */
	public void removeAll() {
		if (list != null) {
			list.clear();
		}
	}

	/**
	 * 删除共有的Item
	 * @param items
	 */
	public void removeAll(Collection<?> items) {
		if (list != null) {
			list.removeAll(items);
		}
	}

	/**
	 * 添加数据
	 */
	public void append(List<V> list) {
		if (list != null) {
			// Needs a list already installed by setData. A null argument is ignored.
			this.list.addAll(list);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 得到当前页码
	 * @return
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * 跳转到某一页码
	 * @param currentPage
	 */
	public void setCurrentPage(int currentPage) {
		if(autoPaging){
			if (list == null|| list.size() < 1) {
				// With no data, every request lands on page 1 and no listener fires.
				currentPage = 1;
			}else{
				int pageCount=getPageCount();
				// Steps back only one page: with 3 pages, asking for 4 gives 3 and fires
				// isLastPage, but asking for 6 gives 5, which getCount later walks back.
				if(currentPage>pageCount){
					currentPage=currentPage-1;
					if (pageListener != null) {
						pageListener.isLastPage();
					}
				}
				// Asking for 0 or less gives page 1 and fires isFirstPage.
				if(currentPage<1){
					currentPage=1;
					if (pageListener != null) {
						pageListener.isFirstPage();
					}
				}
			}
		}
		// With auto paging off, the value is stored without clamping.
		this.currentPage = currentPage;
		this.cursor=(currentPage-1)*pageSize;
		// Makes attached views query getCount and getItem again for the new window.
		notifyDataSetChanged();
	}

	/**
	 * 得到每页大小
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 设置每页大小
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		// Unlike setCurrentPage, this does not request a redraw.
		this.cursor=(currentPage-1)*pageSize;
	}

	/**
	 * 得到页总数
	 * @return
	 */
	public int getPageCount() {
		int pageCount = 0;
		if (list == null || list.size() < 1) {
			pageCount = 0;
		} else {
			// 12 items with pageSize 5 give 2 full pages plus 1 partial page, so 3.
			if(list.size()%pageSize==0){
				pageCount = list.size() / pageSize;
			}else{
				pageCount = (list.size() / pageSize)+1;
			}
		}
		return pageCount;
	}

	/**
	 * 是否自动分页
	 * @return
	 */
	public boolean isAutoPaging() {
		return autoPaging;
	}

	/**
	 * 设置是否自动分页
	 * @param autoPaging
	 */
	public void setAutoPaging(boolean autoPaging) {
		this.autoPaging = autoPaging;
	}

	/**
	 * 得到PageListener
	 * @return
	 */
	public PageListener getPageListener() {
		return pageListener;
	}

	/**
	 * 设置PageListener
	 * @param pageListener
	 */
	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}
	
	/**
	 * 得到Adapter Tag
	 * @return
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * 设置Adapter Tag
	 * @param tag
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// BaseAdapter's observable rejects null, so a null observer is ignored here.
		if(observer!=null){
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
