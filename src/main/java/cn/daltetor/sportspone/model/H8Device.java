/*
 * Talks to a band over a GATT service used as a serial link. After service discovery it finds the
 * RX characteristic, which notifies, and the TX characteristic, which is written, then sends hello
 * and language packets. Outgoing commands are built by the shared bleService.bleProtocol and
 * written through sendData. Incoming RX packets go to the protocol's parsePacket and are then
 * broadcast as ACTION_BLE_DATA_CHANGED with their first byte as "cmd", which TodayDataActivity
 * consumes. Sync state lives in the protocol's isSyncing flag: startSync sets it and clears the
 * record lists, while stopSync saves the lists to fixed-name files and clears it.
 */
package cn.daltetor.sportspone.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.daltetor.ble.BleDevice;
import cn.daltetor.comm.FileUtils;
import cn.daltetor.comm.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class H8Device extends BleDevice 
{
	public static final String TAG = "H8Device";
	
	public String version;         /**< version string */
	public String model;           /**< model name string */
	
	public int heartbeatRate;      /**< unit: times per minute */
	public long steps;             /**< number of step */
	public long calories;          /**< number of cal */
	public double distanceKM;      /**< unit: KM */
	public int sportHours;
	public int sportMinutes;
	
	/**
	 * loadRecords replaces these lists with new objects, so any reference taken earlier stops
	 * seeing later changes.
	 */
	public ArrayList<HashMap<String,Object>> sleepRecords = new ArrayList<HashMap<String,Object>>();
	public ArrayList<HashMap<String,Object>> sportRecords = new ArrayList<HashMap<String,Object>>();
	
	//Uart Service
	public final static UUID UART_SERVICE_UUID = 
			               UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
	public final static UUID TX_CHAR_UUID = 
			  UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
	public final static UUID RX_CHAR_UUID = 
			  UUID.fromString("00000003-0000-1000-8000-00805f9b34fb");
	
	
	BluetoothGattService      mUartService;
	BluetoothGattCharacteristic mRxChar;
	BluetoothGattCharacteristic mTxChar;
	
	
	public H8Device(Context c)
	{
		super(c);
	}
	
	@Override
	public void didDiscoverServices()
	{
		// Cleared first so that, when the service is missing, both stay null and sendData drops
		// every packet.
		mRxChar = null;
		mTxChar = null;
		
		mUartService = mBluetoothGatt.getService(UART_SERVICE_UUID);
		if( mUartService == null ) 
		{
		    Log.w(TAG, "Uart service not found!");
	        return;
		}
		mRxChar = mUartService.getCharacteristic(RX_CHAR_UUID);
		// Enabled so RX updates are delivered to this client as notifications.
		if( mRxChar != null ) mBluetoothGatt.setCharacteristicNotification(mRxChar,true);
		
		mTxChar = mUartService.getCharacteristic(TX_CHAR_UUID);
		
		// Both packets go through sendData and are dropped if TX was not found.
		sendHello();
		sendLanguage();
	}
	
	
	public void sendData(byte[] value)
	{
		// Without a TX characteristic, or once disconnect() has let the client go, the packet is
		// dropped with no error.
		if(mTxChar!=null && mBluetoothGatt!=null)
		{
			Utils.showPacket("send", value, value.length);
			mTxChar.setValue(value);
			// The write result is only logged; a false return is neither retried nor reported to
			// the caller.
			boolean status = mBluetoothGatt.writeCharacteristic(mTxChar);
			Log.d(TAG, "write TXchar - status=" + status);
		}
	}
	
	@Override
	public boolean parseData(BluetoothGattCharacteristic characteristic)
	{
		final byte[] data = characteristic.getValue(); 
		// An empty value would make the later data[0] read in sendDeviceDataChanged throw.
		Utils.showPacket("recv", data, data.length);
		boolean ret = true;
		
		if(RX_CHAR_UUID.equals(characteristic.getUuid())) 
		{
			 bleService.bleProtocol.parsePacket(this,data);
			 // Parsing comes first so receivers of the broadcast read already-updated fields.
			 sendDeviceDataChanged(data);
		}
		else ret = false;
		
		return ret;
	}
	
	public void stopSync()
	{
		// Records are written before the flag is cleared and listeners are told that sync stopped.
		saveRecords();
		bleService.bleProtocol.isSyncing = false;
		sendDeviceOperateNotify(H8Protocol.H8_DEV_STOP_SYNC);
	}
	
	
	void saveRecords()
	{
		//保存sportRecords
		Log.d(TAG, "save " + this.getAddress() + "sportRecords count=" + sportRecords.size());
		// The file names do not include the device address, so each device reads and writes the
		// same two files.
		FileUtils.writeObjectStream(mContext, sportRecords, "sportRecords");
		
		//保存sleepRecords
	    Log.d(TAG, "save " + this.getAddress() + "sleepRecords count=" + sleepRecords.size());
		FileUtils.writeObjectStream(mContext, sleepRecords, "sleepRecords");
	}
	
	@Override
	public void loadRecords()
	{
		//加载sportRecords
		Object tmp1 = FileUtils.readObjectStream(mContext, "sportRecords");
		// A null read leaves the current list untouched; otherwise the old list is emptied and the
		// deserialized one takes its place.
		if( tmp1 != null )
		{
			this.sportRecords.clear();
			this.sportRecords = null;
			this.sportRecords = (ArrayList<HashMap<String,Object>>)tmp1;
			Log.d(TAG, "load " + this.getAddress() + "sportRecords count=" + sportRecords.size());
		}
		//加载sleepRecords
		Object tmp2 = FileUtils.readObjectStream(mContext, "sleepRecords");
		if( tmp2 != null )
		{
			this.sleepRecords.clear();
			this.sleepRecords = null;
			this.sleepRecords = (ArrayList<HashMap<String,Object>>)tmp2;
			Log.d(TAG, "load " + this.getAddress() + "sleepRecords count=" + sleepRecords.size());
		}
	}
	
	public boolean startSync()
	{
		// The flag belongs to the shared protocol, not to this device, so a second call returns
		// false until stopSync runs.
		if(bleService.bleProtocol.isSyncing) return false; //当前正在同步
		
		bleService.bleProtocol.isSyncing = true;
		// Cleared before the request so records arriving for this sync start from an empty list.
		sleepRecords.clear();
		sportRecords.clear();
		
		byte[] packet = bleService.bleProtocol.buildPacket(this, H8Protocol.H8_APP_SYNC, 0); // request records
		sendData(packet);		
		sendDeviceOperateNotify(H8Protocol.H8_DEV_START_SYNC);
		return true;
	}
	
	@Override
	protected void sendDeviceDataChanged(byte[] data)
	{
		Intent allIntent = new Intent("cn.daltetor.ble.ACTION_BLE_DATA_CHANGED");//send to all
		allIntent.putExtra("address", getAddress());
		// The byte is sign-extended: a first byte of 0x90 arrives as -112, not 144.
		allIntent.putExtra("cmd", (int)data[0]);
		mContext.sendBroadcast(allIntent);
	}
	
	public void sendHello()
	{
		byte[] packet = bleService.bleProtocol.buildPacket(this,H8Protocol.H8_APP_HELLO, 0);
		sendData(packet);	
	}
	
	//发送语言
	public void sendLanguage()
	{
		// English unless Utils.isChinese reports a Chinese locale.
		int lang = H8Protocol.H8_ENGLISH;
		if( Utils.isChinese(mContext) ) 
		{
			lang = H8Protocol.H8_CHINESE;
		}
		byte[] packet = bleService.bleProtocol.buildPacket(this,H8Protocol.H8_APP_LANGUAGE,lang);
		sendData(packet);
	}
	
	//发送祝福语
	public void sendWisher(int index)
	{
		byte[] packet = bleService.bleProtocol.buildPacket(this,H8Protocol.H8_APP_GIFT,index);
		sendData(packet);
	}
	
	//发送问候语
	public void sendGreeting(int index)
	{
		byte[] packet = bleService.bleProtocol.buildPacket(this,H8Protocol.H8_APP_GREET,index);
		sendData(packet);
	}
	
	//发送身高
	public void sendHeight(int value)
	{
		byte[] packet = bleService.bleProtocol.buildPacket(this,H8Protocol.H8_APP_HEIGHT,value);
		sendData(packet);
	}
	
	//发送体重
	public void sendWeight(int value)
	{
		byte[] packet = bleService.bleProtocol.buildPacket(this,H8Protocol.H8_APP_WEIGHT,value);
		sendData(packet);
	}
	
	//发送背光值
	public void sendScreenTime(int value)
	{
		byte[] packet = bleService.bleProtocol.buildPacket(this,H8Protocol.H8_APP_SCREEN_TIME,value);
		sendData(packet);
	}
	
	//发送stop ring命令
	public void sendStopRing()
	{
		H8Protocol h8protocol = (H8Protocol)bleService.bleProtocol;
		// With call alerts disabled in the protocol, nothing is sent and the caller is not told.
		if( h8protocol.enableIncomingCall )
		{
		    byte[] packet = bleService.bleProtocol.buildPacket(this,H8Protocol.H8_APP_STOP_RING,0);
		    sendData(packet);
		}
	}
	
	//发送来电号码
	public void sendIncomingNumber(String number)
	{
		H8Protocol h8protocol = (H8Protocol)bleService.bleProtocol;
		if( h8protocol.enableIncomingCall )
		{
			byte[] packet = bleService.bleProtocol.sendNumber(this,H8Protocol.H8_APP_INCOMMING_CALL, number);
		    sendData(packet);
		}
	}
	
	public void sendSmsNumber(String number,String content)
	{
		H8Protocol h8protocol = (H8Protocol)bleService.bleProtocol;
		// Gated on the protocol's enableSMS flag; the packet is built by sendNumber with the SMS
		// command.
		if( h8protocol.enableSMS )
		{
			byte[] packet = bleService.bleProtocol.sendNumber(this,H8Protocol.H8_APP_SMS, number);
		    sendData(packet);
		}
	}
	
	
	public boolean eraseData()
	{
		// Returns true once the packet has been handed to sendData, whether or not it was written.
		// Local lists are then cleared and saved, so the files hold empty lists.
		byte[] packet = bleService.bleProtocol.buildPacket(this,H8Protocol.H8_APP_ERASE_DATA,0);
		sendData(packet);
		sleepRecords.clear();
		sportRecords.clear();
		saveRecords();
		sendDeviceOperateNotify(H8Protocol.H8_APP_ERASE_DATA); // erase done
		return true;
	}
}
