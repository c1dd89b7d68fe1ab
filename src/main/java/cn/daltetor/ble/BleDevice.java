/*
 * Wraps one remote BLE peripheral. It holds the peripheral's BluetoothDevice and its last RSSI,
 * opens or reuses a BluetoothGatt client in connect(), and turns GATT callbacks into app-wide
 * broadcasts that carry the device address. Connection events set mConnectionState, which
 * isConnected() and readRssi() read. A successful connection starts service discovery; when
 * discovery succeeds, didDiscoverServices() logs every service, characteristic and descriptor and
 * requests a read of each descriptor. Characteristic reads and notifications go to parseData(),
 * which, like loadRecords() and sendDeviceDataChanged(), does nothing here.
 */
package cn.daltetor.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

/**
 * Being a HashMap<String, Object>, a device can also carry arbitrary keyed values alongside its
 * fields.
 */
public class BleDevice extends HashMap<String, Object> {
    public final static String TAG = "BleDevice";
    // Actions used in intent broadcasts (sent by sendBroadcast()).
    public final static String ACTION_BLE_DEVICE_CONNECTED = "cn.daltetor.ble.ACTION_BLE_DEVICE_CONNECTED";
    public final static String ACTION_BLE_DEVICE_DISCONNECTED = "cn.daltetor.ble.ACTION_BLE_DEVICE_DISCONNECTED";
    public final static String ACTION_BLE_DATA_CHANGED = "cn.daltetor.ble.ACTION_BLE_DATA_CHANGED";
    public final static String ACTION_BLE_RSSI_CHANGED = "cn.daltetor.ble.ACTION_BLE_RSSI_CHANGED";
    public final static String ACTION_BLE_DEVICE_OPERATION = "cn.daltetor.ble.ACTION_BLE_DEVICE_OPERTATE";

    /**
     * isConnected() treats every value except STATE_DISCONNECTED as connected; the GATT callback
     * here only ever sets STATE_CONNECTED or STATE_DISCONNECTED.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private static final long serialVersionUID = -1046568013803000854L;

    public int batteryValue;

    /**
     * Null until setPhyDevice() runs; getAddress() then returns null, and connect() needs it
     * whenever no GATT client exists yet.
     */
    public BluetoothDevice mPhyDevice = null;
    /**
     * Set from a scan result (or 0 on reconnect) via setPhyDevice(), then refreshed by each
     * successful remote RSSI read.
     */
    int mRssi;

    /**
     * Null before the first connect() and after disconnect(); the disconnect callback compares its
     * gatt with this field to decide whether to close it.
     */
    protected   BluetoothGatt mBluetoothGatt;
    protected Context mContext;
    /**
     * Written only by the GATT callback; read by isConnected() and readRssi().
     */
    private int mConnectionState = STATE_DISCONNECTED;

    /**
     * Set by BleService.createDevice() to link the device back to the service that made it.
     */
    public BleService bleService;

    public BleDevice(Context c){
        mContext = c;
        mConnectionState = STATE_DISCONNECTED;
    }
    /**
     * Called on every scan hit for this address, so the stored RSSI is the latest advertisement's
     * value.
     */
    public void setPhyDevice(BluetoothDevice v, int rssi) {
        mPhyDevice = v;
        mRssi = rssi;
    }

    public int getRssi() {
        return mRssi;
    }

    public String getAddress(){
        return (mPhyDevice==null)?null:mPhyDevice.getAddress();
    }

    public boolean isConnected(){
        return (mConnectionState!=STATE_DISCONNECTED);
    }

    /**
     * Reuses an existing client by calling connect() on it again; otherwise opens a new one with
     * autoConnect false, so only a direct connection attempt is made, and events go to
     * mGattCallback.
     */
    public void connect() {
        loadRecords();

        if(mBluetoothGatt!=null){
            mBluetoothGatt.connect();
        } else {
            mBluetoothGatt = mPhyDevice.connectGatt(mContext, false, mGattCallback);
        }
    }

    /**
     * Hook run at the start of every connect(); empty here.
     */
    public void loadRecords() {

    }

    /**
     * Clearing mBluetoothGatt makes the next connect() call connectGatt again. mConnectionState
     * keeps its value until the callback reports STATE_DISCONNECTED and closes the old client.
     */
    public void disconnect() {
        // With no client this only warns, so calling disconnect() twice does nothing the second
        // time.
        if (mBluetoothGatt== null) {
            Log.w(TAG, "BluetoothAdapter not initialized1");
            return;
        }
        // Cleared before disconnect, so the callback sees that this client was let go.
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        gatt.disconnect();

    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The state is set before the broadcast so receivers that call isConnected() already
            // see true.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;

                sendDeviceConnected();
                // Discovery is started through the field mBluetoothGatt rather than the gatt
                // argument, and the logged boolean only says whether the request was queued.
                Log.i(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                Log.i(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Cleared before the broadcast so receivers see isConnected() as false.
                mConnectionState = STATE_DISCONNECTED;
                // A client that disconnect() has let go is closed; a lost link keeps its client
                // for the next connect().
                if (gatt != mBluetoothGatt)
                    gatt.close();
                Log.i(TAG, "Disconnected from GATT server.");
                sendDeviceDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Service UUIDs are printed whatever the status is.
            List<BluetoothGattService> gattServices = gatt.getServices();
            for(BluetoothGattService gattService : gattServices) {
                System.out.println(gattService.getUuid());
            }
            // Only a successful discovery goes on to didDiscoverServices().
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "mBluetoothGatt = " + mBluetoothGatt );
                didDiscoverServices();
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Failed reads are dropped without any notice.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                parseData(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status, so every changed value goes to parseData().
            parseData(characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status){
            // mRssi is updated before the broadcast, so getRssi() matches the broadcast value.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mRssi = rssi;
                sendDeviceRssiChanged(rssi);
            } else {
                Log.w(TAG, "onReadRemoteRssi2 received: " + status);
            }
        }

    };

    /**
     * Receives each read or notified characteristic; returns false here and ignores the value.
     */
    public boolean parseData(BluetoothGattCharacteristic characteristic) {
        return false;
    }

    public void didDiscoverServices() {
        //print all services
        displayGattServices();
    }

    /**
     * Each broadcast carries the "address" extra from getAddress(), which is null if no physical
     * device is set.
     */
    void sendDeviceConnected() {
        Intent intent = new Intent(ACTION_BLE_DEVICE_CONNECTED);
        intent.putExtra("address", getAddress());
        mContext.sendBroadcast(intent);
    }

    void sendDeviceDisconnected() {
        Intent intent = new Intent(ACTION_BLE_DEVICE_DISCONNECTED);
        intent.putExtra("address", getAddress());
        mContext.sendBroadcast(intent);
    }

    void sendDeviceRssiChanged(int rssi) {
        Intent intent = new Intent(ACTION_BLE_RSSI_CHANGED);
        intent.putExtra("address", getAddress());
        intent.putExtra("rssi", rssi);
        mContext.sendBroadcast(intent);
    }



    /**
     * Hook for raw data values; empty here.
     */
    protected void sendDeviceDataChanged(byte[] value) {
    }

    /**
     * Called every 2 s by BleService's RSSI thread; skipped without a client or while
     * disconnected. The value arrives later in onReadRemoteRssi().
     */
    public void readRssi(){
        if(mBluetoothGatt != null && isConnected()){
            mBluetoothGatt.readRemoteRssi();
        }
    }

    /**
     * Sends the operation code as the "cmd" extra under ACTION_BLE_DATA_CHANGED.
     */
    public  void sendDeviceOperateNotify(int op_data)
    {
        Intent intent = new Intent(ACTION_BLE_DATA_CHANGED);
        intent.putExtra("address", getAddress());
        intent.putExtra("cmd", op_data);
        mContext.sendBroadcast(intent);
    }


    /**
     * Asynchronous; a successful result arrives in onCharacteristicRead() and goes on to
     * parseData().
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized3");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Returns null without a client; otherwise returns the services found by the last discovery.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null){
            Log.d(TAG,"getSupportedGattService: mBluetoothGatt == null");
            return null;
        }
        return mBluetoothGatt.getServices();
    };

    /**
     * Only requests the read; the descriptor value comes back asynchronously through the GATT
     * callback.
     */
    public void getCharacteristicDescriptor(BluetoothGattDescriptor bluetoothGattDescriptor){
        if (mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized4");
            return;
        }
        mBluetoothGatt.readDescriptor(bluetoothGattDescriptor);
    }

    /**
     * Walks services, then characteristics, then descriptors, logging each UUID and issuing one
     * descriptor read per descriptor.
     */
    private void displayGattServices() {
        List<BluetoothGattService> gattServices = getSupportedGattServices();
        for (BluetoothGattService gattService : gattServices) {
            Log.d(TAG, " service " + gattService.getUuid().toString());
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                Log.d(TAG, " character " + gattCharacteristic.getUuid().toString());
                List<BluetoothGattDescriptor> gattDescs = gattCharacteristic.getDescriptors();
                for(BluetoothGattDescriptor gattDesc : gattDescs){
                    System.out.println("---descriptor UUID:"+gattDesc.getUuid());
                    getCharacteristicDescriptor(gattDesc);
                }

            }
        }
    }
}
