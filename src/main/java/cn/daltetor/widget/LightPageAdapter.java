package cn.daltetor.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 分页适配器,在ListView适配器SimpleAdapter的基础上进行扩展.设置每页行数
 * 注:getItem()中的数组下标为 每页开始数据下标+行下标,即position=(mCurrentPage-1)*mPageSize+position;
 */
public class LightPageAdapter extends SimpleAdapter{
	
	int mCurrentPage;//当前页
	
	int mCurrentSize;//当前页大小
	
	int mPageSize;//每页大小
	
	int mMaxDataPage;//已加载数据的总页数
	
	int mMaxPage;//最大页
	
	List<? extends Map<String, ?>> mDataSet;//页面显示数据
	
	LightPageListener mPageListener;//分页事件监听器
	
	public void setPageListener(LightPageListener pageListener) {
		mPageListener = pageListener;
	}
	
	/**
	 * 设置页参数
	 * @param maxpage
	 * @param pagesize
	 */
	public void setPageSize(int maxpage, int pagesize) {
		mMaxPage = maxpage;
		mPageSize = pagesize;
		mCurrentSize = pagesize;
	}
	
	public LightPageAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
		super(context, data, resource, from, to);
		mDataSet = data;
		mCurrentPage = 1;
		mMaxDataPage = 1;
	}
	
	@Override
	public int getCount() {
		// The row count is the current page size, not the dataset size.
		return mCurrentSize;
	}
	
	@Override
	public Object getItem(int position) {
		if (position < 0)
			return null;
		
		// Maps a row on the current page to a dataset index: page 3, page size 10, row 4 gives
		// index 24, so that page's rows must already be in mDataSet.
		position = (mCurrentPage - 1) * mPageSize + position;
		return mDataSet.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// SimpleAdapter binds mData.get(position): hand it the same index as getItem()
		return super.getView((mCurrentPage - 1) * mPageSize + position, convertView, parent);
	}
	
	/**
	 * 转到第page页, 如果数据未加载,调用listener读取数据
	 * @param page
	 * @return 已加载数据的总页数, -1表示超过最大页
	 */
	public int goPage(int page) {
		if (page > mMaxPage) {
			return -1;
		} else {
			if (mMaxDataPage < page) {
				// The listener is called only for a page beyond the loaded pages, and its result
				// becomes the new loaded-page count.
				mMaxDataPage = mPageListener.gotoPage(mDataSet, (page-1)*mPageSize, mPageSize);
			}
			
			mCurrentPage = page;
			mCurrentSize = Math.min(mPageSize, mDataSet.size() - (page-1)*mPageSize);
			return mMaxDataPage;
		}
	}
	
	/**
	 * 转到下一页, 如果数据未加载,调用listener读取数据
	 * @return 已加载数据的总页数, -1表示超过最大页
	 */
	public int goNextPage() {
		return goPage(mCurrentPage + 1);
	}
	
	/**
	 * 转到上一页
	 * @return 已加载数据的总页数, 已是第一页时返回1
	 */
	public int goPrevPage() {
		if (mCurrentPage == 1) {
			return 1;
		} else {
			return goPage(mCurrentPage - 1);
		}
	}
	
	/**
	 * 转下一页,如果需要新数据调用listener读取数据添加数据
	 * @return 返回本页大小, -1表示已是最后一页或无法转页, -2表示上一页非完整页, -3表示读取失败
	 */
	public int goNextPageOld() {
		int size = -1;
		
		if (mCurrentPage != mMaxPage) {
			int realLen = mDataSet.size();
			// mPageSize must be nonzero here, or the division throws.
			int page = realLen / mPageSize;
			// Loads only when the data ends at the current page: 20 rows, size 10, page 2.
			if (page == mCurrentPage) {
				size = realLen % mPageSize;
				if (size != 0) { // 下一页不是从开始就没有数据的
					size = -2; 
				} else {
					size = mPageSize;
					size = mPageListener.add(mDataSet, mCurrentPage + 1, size);
					
					// A short read is accepted only for the last page.
					if ((mCurrentPage + 1 == mMaxPage) || (size == mPageSize)) {
						mCurrentPage++;
						mCurrentSize = size;
					} else {
						size = -3;
					}
				}
			}
		}
		
		return size;
	}
	
	/**
	 * 转上一页,当前页大小设为pagesize
	 * @return 新的当前页号, -1表示已是第一页
	 */
	public int goPrevPageOld() {
		if (mCurrentPage <= 1)
			return -1;
		
		mCurrentPage--;
		mCurrentSize = mPageSize;
		return mCurrentPage;
	}
	
	public interface LightPageListener {
		/**
		 * 增加一页
		 * @param data
		 * @param pageindex 页号
		 * @param pagesize 需要的数据大小
		 * @return 得到的数据大小,可能由于读不到数据导致读的大小与需要大小不一致
		 */
		public int add(List<? extends Map<String, ?>> data, int pageindex, int pagesize);
		
		/**
		 * 转到某页
		 * @param data
		 * @param start 开始条数
		 * @param pagesize
		 * @return 已加载数据的总页数
		 */
		public int gotoPage(List<? extends Map<String, ?>> data, int start, int pagesize);
	}
}
