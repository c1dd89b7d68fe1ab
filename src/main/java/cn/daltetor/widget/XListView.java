/*
 * Drives a pull-down header and a pull-up load trigger from onTouchEvent. The header's visible
 * height is stored as its content view's layout height, which setVisibleHeight writes and
 * getVisibleHeight reads back. Move events grow or shrink that height while the list is at its
 * top. On release, the code either calls startRefresh or collapses the header. startRefresh holds
 * the header fully open and calls the listener; unless direct refresh is set, the owner must call
 * stopRefresh to close it. While mRefreshing is set, touches leave the header alone. A long upward
 * drag that ends with the last row visible calls onLoadMore instead.
 */
package cn.daltetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.daltetor.sportspone.R;

/**
 * ListView whose header row, always at position 0, opens when the list is pulled down from its
 * top; releasing it past the header's full height calls onRefresh().
 */
public class XListView extends ListView {

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHintView;
	private int mHeaderHeight;//头部完全展开的高度

	private boolean mEnablePullRefresh;
	private boolean mEnablePullLoad;
	private boolean mDirectRefresh;
	/**
	 * Set by startRefresh and cleared by stopRefresh.
	 */
	private boolean mRefreshing;

	/**
	 * mLastY is the reference point for each move's delta; mDownY is where the gesture began and
	 * is used to measure a pull-up on release.
	 */
	private float mLastY;
	private float mDownY;
	private boolean mPulled;//本次触摸已被当作下拉

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header content's layout height in XML becomes mHeaderHeight, so that view needs a
		// fixed size there; wrap_content or match_parent would give a negative value.
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHintView = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// The header takes adapter position 0, so the owner's data rows start at position 1.
		addHeaderView(header);
		// The header starts collapsed until the user pulls.
		setVisibleHeight(0);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Turning pulling off also closes an open header and resets its hint, even during a
			// refresh.
			stopRefresh();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		// Only stored here; it is checked when a touch is released.
		mEnablePullLoad = enable;
	}

	/**
	 * With direct refresh the header closes as soon as onRefresh() returns.
	 */
	public void setDirectRefresh(boolean direct) {
		mDirectRefresh = direct;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHintView.setText(R.string.xlistview_header_hint_normal);
		setVisibleHeight(0);
	}

	int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	void setVisibleHeight(int height) {
		// Clamping at 0 means pushing up past the closed state leaves the header closed rather
		// than negative; requestLayout makes the new height take effect.
		mHeaderContent.getLayoutParams().height = Math.max(height, 0);
		mHeaderContent.requestLayout();
	}

	void startRefresh() {
		mRefreshing = true;
		mHintView.setText(R.string.xlistview_header_hint_loading);
		// The header stays fully open while the refresh runs.
		setVisibleHeight(mHeaderHeight);
		if (mListener != null) {
			// The listener runs synchronously on the touch-handling thread.
			mListener.onRefresh();
		}
		if (mDirectRefresh) {
			// Without direct refresh the header stays open until the owner calls stopRefresh.
			stopRefresh();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates keep deltas unaffected by the list's own scrolling.
			mLastY = mDownY = ev.getRawY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive delta means the finger moved down; for example, 300 then 340 gives 40,
			// and the header grows by 40 px.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only while row 0 is visible, and only if the header is already open or the finger is
			// moving down, so an upward move on an open header shrinks it through a negative
			// delta.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 头部跟随手指下拉, 拉过完整高度后提示松开刷新
				setVisibleHeight(getVisibleHeight() + (int) deltaY);
				mHintView.setText(getVisibleHeight() >= mHeaderHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Pins the list to its top while the header changes height.
				setSelection(0);
				mPulled = true;
				// Consuming the move keeps ListView from scrolling the rows at the same time.
				return true;
			}
			break;
		default:
			// Handles UP, CANCEL and any other action. With mHeaderHeight 60, a release at height
			// 75 starts a refresh, and a release at 40 snaps the header shut.
			if (mEnablePullRefresh && !mRefreshing && getVisibleHeight() > 0) {
				if (getVisibleHeight() >= mHeaderHeight) {
					startRefresh();
				} else {
					setVisibleHeight(0);
				}
			} else if (mEnablePullLoad && mListener != null && getLastVisiblePosition() == getCount() - 1
					&& mDownY - ev.getRawY() > mHeaderHeight) {
				mListener.onLoadMore();
			}
			if (mPulled) {
				// 下拉后松开不是点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		// Every event not consumed above still reaches ListView's own handling.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
