/*
 * Backs the BLE service with an H8Protocol built from stored settings and links each device it
 * creates back to itself.
 */
package cn.daltetor.sportspone.model;

import android.content.Context;

import cn.daltetor.ble.BleDevice;
import cn.daltetor.ble.BleService;

public class H8Service extends BleService {
	public H8Service(Context context) {
		super(context);
		bleProtocol = H8Protocol.load(context);
	}
	
	@Override
	public BleDevice createDevice() {
		H8Device device = new H8Device(mContext);
		device.bleService = this;
		return device;
	}
}
