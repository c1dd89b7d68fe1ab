/*
 * Lets the user choose a BLE device from the H8 service's device list. Pulling the list down
 * starts a scan. Discover broadcasts redraw the rows, and the scan-stop broadcast ends the refresh
 * indicator. Tapping a row makes that device current and closes the screen, and a connect
 * broadcast also closes it. DeviceAdapter fills each row itself from the same shared list.
 */
package cn.daltetor.sportspone;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.daltetor.ble.BleDevice;
import cn.daltetor.widget.XListView;

import java.util.List;
import java.util.Map;

public class SelectDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	void initListData() {
		mListData = null;
	}

	void creatTabPage() {
		mTitle.setText(R.string.title_select);
		TextView lb = (TextView) findViewById(R.id.leftButton);
		lb.setVisibility(View.VISIBLE);
		TextView rb = (TextView) findViewById(R.id.rightButton);
		rb.setVisibility(View.INVISIBLE);

		initListData();
		// The adapter holds the service's own list, so notifyDataSetChanged shows entries the
		// service adds during a scan.
		mListAdapter = new DeviceAdapter(this, BleApplication.getH8Service().mDeviceList, R.layout.device_item,
				new String[0], new int[0]);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		
		mListView.setPullRefreshEnable(true);
		mListView.setDirectRefresh(true);
		mListView.setXListViewListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list header takes position 0
		BleApplication.getH8Service().setCurrentDevice(position-1);
		finish();
	}
	
	@Override
	public void initMoreRecevier(IntentFilter intentFilter) {
		intentFilter.addAction("cn.daltetor.ble.ACTION_BLE_DEVICE_DISCOVER");
		intentFilter.addAction("cn.daltetor.ble.ACTION_BLE_SCAN_STOP");
	}
	
	@Override
	public void handleBleMessage(Context context, Intent intent) {
		final String action = intent.getAction();
		Log.d("device", action);
		if (action.equals("cn.daltetor.ble.ACTION_BLE_DEVICE_DISCOVER")) {
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}

		} else if (action.equals("cn.daltetor.ble.ACTION_BLE_SCAN_STOP")) {
			// The pull-to-refresh indicator stays visible from onRefresh until this scan-stop
			// broadcast arrives.
			mListView.stopRefresh();
		} else if (action.equals("cn.daltetor.ble.ACTION_BLE_DEVICE_CONNECTED")) 
		{
			// A connected device ends selection, just as a tap on a row does.
			finish();
		}
	}	

	@Override
	public void onRefresh() {
		// The results arrive as discover broadcasts, and the scan end arrives as a scan-stop
		// broadcast, both handled above.
		BleApplication.getH8Service().startScan(3000, false);
	}

	@Override
	public void onLoadMore() {
		
	}

	class DeviceAdapter extends SimpleAdapter {

		public DeviceAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// getView receives the adapter position with no header offset, so it indexes the same
			// list that backs the adapter.
			BleDevice device = BleApplication.getH8Service().mDeviceList.get(position);
			BluetoothDevice phyDevice = device.mPhyDevice;
			
			TextView name = (TextView)view.findViewById(R.id.name);
			name.setText(phyDevice.getName() + ":" + phyDevice.getAddress());
			
			TextView desc = (TextView)view.findViewById(R.id.desc);
			// For example, a connected device with RSSI -60 shows "RSSI:-60  " plus the connected
			// string, and an unconnected one shows just "RSSI:-60".
			desc.setText(device.isConnected() ? "RSSI:"+ device.getRssi() + "  "+ getString(R.string.connected) : "RSSI:"+ device.getRssi());
			return view;
		}
	}

	
}
