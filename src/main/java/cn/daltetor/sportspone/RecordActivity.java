/*
 * Base screen for record lists that refreshes its adapter in response to BLE broadcasts.
 * creatTabPage runs the two hooks initListData and creatTabPageReal, then turns on pull-to-refresh
 * with this activity as the listener. A device-operate broadcast, or a data-changed broadcast
 * whose command matches mCmd, redraws the current adapter. A connect broadcast reruns only
 * creatTabPageReal.
 */
package cn.daltetor.sportspone;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import cn.daltetor.sportspone.model.H8Protocol;
import cn.daltetor.widget.XListView;

public class RecordActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Command number this page reacts to in data-changed broadcasts.
	 */
	protected int mCmd;

	void initListData() {

	};

	void creatTabPageReal() {

	};

	void creatTabPage() {
		initListData();
		// The handlers below skip the redraw while the adapter is null, until creatTabPageReal
		// sets one.
		mListAdapter = null;
		creatTabPageReal();

		mListView.setPullRefreshEnable(true);
		mListView.setDirectRefresh(true);
		mListView.setXListViewListener(this);
		mRightButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleBleMessage(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("cn.daltetor.ble.ACTION_BLE_DEVICE_OPERTATE")) {
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		} else if (action.equals("cn.daltetor.ble.ACTION_BLE_DATA_CHANGED")) {
			// If the extra is absent, 10000 is used for the comparison below.
			int cmd = intent.getIntExtra("cmd", 10000);
			// refresh for this page's command or for command 11
			if (cmd == mCmd || cmd == H8Protocol.H8_APP_ERASE_DATA) {
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
		} else if (action.equals("cn.daltetor.ble.ACTION_BLE_DEVICE_CONNECTED")) {
			creatTabPageReal();
		}
	}

	@Override
	public void onRefresh() {
		// Redraws from the adapter's current data without asking the device for anything.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onRightClick(View view) {
		// Logs the list size, then does the same redraw as a pull-to-refresh.
		Log.d("Refresh", "data size "+ mListData.size());
		onRefresh();
	}


}
