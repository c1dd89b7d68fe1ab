// Stand-in for the watch (a device, not rebuilt): plays its side of the Bluetooth link in tests.
package cn.daltetor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import cn.daltetor.sportspone.model.H8Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the watch, which is a device and is not rebuilt here. Over Robolectric's Bluetooth
 * shadows it offers the UART service (TX writable, RX notifying), reports the connection to the
 * app's GATT callback, keeps every packet the app writes to TX in order, and delivers the bytes
 * its caller gives it as RX notifications. It answers nothing by itself.
 */
public class Watch {
	public final BluetoothDevice device;
	public final List<byte[]> written = new ArrayList<byte[]>();

	final BluetoothGattService uart = new BluetoothGattService(H8Device.UART_SERVICE_UUID,
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(H8Device.TX_CHAR_UUID,
			BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
	final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(H8Device.RX_CHAR_UUID,
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
	BluetoothGatt gatt;
	BluetoothGattCallback app;

	public Watch(String address, String name) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		uart.addCharacteristic(tx);
		uart.addCharacteristic(rx);
	}

	/**
	 * Accepts the connection that the app opened with connectGatt and tells the app's callback.
	 */
	public void connect() {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		gatt = gatts.get(gatts.size() - 1);
		shadowOf(gatt).addDiscoverableService(uart);
		shadowOf(gatt).allowCharacteristicNotification(rx);
		app = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				written.add(c.getValue().clone());
			}

			@Override
			public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
				app.onReadRemoteRssi(g, rssi, status);
			}
		});
		shadowOf(gatt).notifyConnection(device.getAddress());
	}

	public BluetoothGatt gatt() {
		return gatt;
	}

	public void disconnect() {
		shadowOf(gatt).notifyDisconnection(device.getAddress());
	}

	/**
	 * Sends the bytes to the app as an RX notification.
	 */
	public void send(byte[] data) {
		rx.setValue(data);
		app.onCharacteristicChanged(gatt, rx);
	}
}
