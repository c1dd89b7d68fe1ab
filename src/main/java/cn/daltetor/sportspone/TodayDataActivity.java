/*
 * Shows the connected device's live readings as a seven-row list: heart rate, steps, distance,
 * active time, calories, battery and signal strength. Each row is one map that initListData places
 * both in the inherited mListData, which backs the adapter, and in mListMap, keyed by the protocol
 * command that updates it. When a BLE broadcast arrives, handleBleMessage turns it into a command.
 * handleDataChanged then rewrites that row's "desc" from the current H8Device fields and notifies
 * the adapter. Because the same map object sits in both collections, editing it through mListMap
 * changes what the list shows.
 */
package cn.daltetor.sportspone;

import android.content.Context;
import android.content.Intent;
import android.widget.SimpleAdapter;

import cn.daltetor.comm.Utils;
import cn.daltetor.sportspone.model.H8Device;
import cn.daltetor.sportspone.model.H8Protocol;

import java.text.DecimalFormat;
import java.util.HashMap;

public class TodayDataActivity extends BaseActivity
{
	/**
	 * Always two decimals, at least one integer digit: 3.14159 becomes "3.14", 0.5 becomes "0.50".
	 */
	static final DecimalFormat floatFomat = new DecimalFormat("###0.00");

	void initListData()
	{
		HashMap<String,Object> map;
		
		// Every row starts at "--" until its first matching update arrives.
		map = new HashMap<String,Object>();
		map.put("name", getString(R.string.heart_rate));
		map.put("desc", "--");
		map.put("icon", R.drawable.ti_heart_rate);
		map.put("unit", getString(R.string.beat_per_min));
		mListData.add(map);
		mListMap.put(H8Protocol.H8_DEV_HEATBEAT_RATE, map);
		
		map = new HashMap<String,Object>();
		map.put("name", getString(R.string.steps));
		map.put("desc", "--");
		map.put("icon", R.drawable.ti_steps);
		map.put("unit", getString(R.string.steps_));
		mListData.add(map);
		mListMap.put(H8Protocol.H8_DEV_STEPS, map);
		
		map = new HashMap<String,Object>();
		map.put("name", getString(R.string.distance));
		map.put("desc", "--");
		map.put("icon", R.drawable.ti_mileage);
		map.put("unit", getString(R.string.km));
		mListData.add(map);
		mListMap.put(H8Protocol.H8_DEV_RUN_DISTANCE, map);
		
		map = new HashMap<String,Object>();
		map.put("name", getString(R.string.active_time));
		map.put("desc", "--");
		map.put("icon", R.drawable.ti_sport_time);
		map.put("unit", getString(R.string.minute));
		mListData.add(map);
		mListMap.put(H8Protocol.H8_DEV_SPORT_TIME, map);
		
		map = new HashMap<String,Object>();
		map.put("name", getString(R.string.calories));
		map.put("desc", "--");
		map.put("icon", R.drawable.ti_calories);
		map.put("unit", getString(R.string.cal));
		mListData.add(map);
		mListMap.put(H8Protocol.H8_DEV_CALORIES, map);
		
		map = new HashMap<String,Object>();
		map.put("name", getString(R.string.battery_value));
		map.put("desc", "--");
		map.put("icon", R.drawable.ti_battery_charge);
		map.put("unit", "%");
		mListData.add(map);
		mListMap.put(H8Protocol.H8_DEV_BATTERY_LEVEL, map);
		
		map = new HashMap<String,Object>();
		map.put("name", getString(R.string.bt_rssi));
		map.put("desc", "--");
		map.put("icon", R.drawable.ti_bluetooth);
		map.put("unit", "dbm");
		mListData.add(map);
		mListMap.put(H8Protocol.H8_DEV_RSSI, map);
	}
	
	@Override
	void creatTabPage()
	{
		mTitle.setText(R.string.title_today);
		// Rows must exist before the adapter is built so the first layout already shows them.
		initListData();
		// Only name, desc and icon are bound; "unit" is never displayed on its own, it is appended
		// into desc when a value is formatted.
		mListAdapter = new SimpleAdapter(this, mListData, R.layout.today_item,
				                         new String[]{"name","desc","icon"},
                                         new int[]{R.id.name,R.id.desc,R.id.icon});
        mListView.setAdapter(mListAdapter);
	}
	
	/**
	 * Distance has no update of its own here; it is recomputed whenever steps change.
	 */
	void refreshDistance()
	{
		/*计算距离*/
		H8Device h8device = (H8Device)BleApplication.getH8Service().currentDevice;
		if( h8device == null ) return;
		
		HashMap<String,Object> map = (HashMap<String,Object>) mListMap.get(H8Protocol.H8_DEV_RUN_DISTANCE);		
		// Updates the map only; the caller handleDataChanged calls notifyDataSetChanged
		// afterwards. With distanceKM 1.2345 the row reads "1.23" followed by the km unit string.
		if( map != null )
		{
			String desc = new StringBuilder()
		    .append(floatFomat.format(h8device.distanceKM)).append(map.get("unit")).toString();
		    map.put("desc", desc);
		}
	}
	
	
	void handleDataChanged(int cmd)
	{
		// Stays "-" when the RSSI case runs while disconnected, so a dropped link replaces the old
		// signal value.
		String desc = "-";
		H8Device h8device = (H8Device)BleApplication.getH8Service().currentDevice;
		if( h8device == null ) return;
		
		// Commands without a row are ignored, and so is H8_DEV_RUN_DISTANCE, which has a row but
		// falls to the default case and returns without changing it.
		HashMap<String,Object> map = (HashMap<String,Object>) mListMap.get(cmd);		
		if( map != null )
		{
			switch( cmd)
			{
			case H8Protocol.H8_DEV_HEATBEAT_RATE:
				desc = String.format("%d%s", h8device.heartbeatRate,map.get("unit"));
				break;
			case H8Protocol.H8_DEV_BATTERY_LEVEL:
				// The doubled percent sign prints a literal "%": a batteryValue of 85 gives "85%".
				desc = String.format("%d%%", h8device.batteryValue);
				break;
			case H8Protocol.H8_DEV_STEPS:
				desc = String.format("%d%s", h8device.steps, map.get("unit"));
				refreshDistance();
				break;
			case H8Protocol.H8_DEV_CALORIES:
				desc = String.format("%d%s", h8device.calories, map.get("unit"));
				break;
			case H8Protocol.H8_DEV_SPORT_TIME:
				// The localized format string receives hours then minutes in that order.
				desc = String.format(getString(R.string.sport_format), 
						             h8device.sportHours,h8device.sportMinutes);
				break;
			case H8Protocol.H8_DEV_RSSI:
				if( h8device.isConnected() )
				    desc = String.format("%d%s", h8device.getRssi(), map.get("unit"));
				
			    break;
			default:
				return;
			}
			map.put("desc", desc);
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void handleBleMessage(Context context ,Intent in)
	{
		String action = in.getAction();
		if (action.equals("cn.daltetor.ble.ACTION_BLE_DATA_CHANGED"))
		{
		    // cmd comes from H8Device.sendDeviceDataChanged as the first byte of the received
		    // packet, sign-extended. 0x2710 serves only as the "extra missing" default, which is
		    // then skipped.
		    int cmd = in.getIntExtra("cmd", 0x2710);
		    if(cmd != 0x2710)
		    {
		    	handleDataChanged(cmd);
		    }
		}
		else if( action.equals("cn.daltetor.ble.ACTION_BLE_DEVICE_CONNECTED") )
		{
			Utils.showMessage(this, getString(R.string.connected));
			// The RSSI row reads "-" while disconnected, so it is refreshed as soon as a
			// connection is reported.
			handleDataChanged(H8Protocol.H8_DEV_RSSI);
		}
		else if( action.equals("cn.daltetor.ble.ACTION_BLE_RSSI_CHANGED") )
		{
			handleDataChanged(H8Protocol.H8_DEV_RSSI);
		}
	}
	
}
