/*
 * Manages BLE scanning and the device the user has chosen. open() either asks the user to enable
 * Bluetooth and waits for the adapter-state broadcast, or calls onBlePowerOn() at once.
 * onBlePowerOn() reconnects the saved "currentDevice" address, starts a thread that polls the RSSI
 * of listed devices every 2 s, and scans for 3 s. Each scan result goes through addDevice(), which
 * keeps one BleDevice per address in mDeviceList, refreshes its RSSI and broadcasts a discovery.
 * setCurrentDevice() toggles a listed device's connection and saves the selection.
 */
package cn.daltetor.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import cn.daltetor.comm.DatetimeUtils;
import cn.daltetor.comm.Utils;
import cn.daltetor.sportspone.BleApplication;

import java.util.concurrent.CopyOnWriteArrayList;

public class BleService {
    public final static String TAG = "BleService";

    // Actions used in intent broadcasts (sent by sendBroadcast()).
    public final static String ACTION_BLE_SCAN_STOP = "cn.daltetor.ble.ACTION_BLE_SCAN_STOP";
    public final static String ACTION_BLE_DEVICE_DISCOVER = "cn.daltetor.ble.ACTION_BLE_DEVICE_DISCOVER";

    /**
     * Set by addDevice() when a found address matches the saved one, and by setCurrentDevice().
     */
    public BleDevice currentDevice;

    /**
     * Loaded from the "currentDevice" config with "" as the default, so an empty string means
     * nothing is saved.
     */
    protected String currentDeviceAddress;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Makes startScan() refuse a second scan until stopScan() clears it.
     */
    boolean mScanning=false;
    private Handler mHandler;
    /**
     * The RSSI thread iterates this list while scan callbacks add to it; copy-on-write means each
     * iteration runs over a snapshot without ConcurrentModificationException.
     */
    public CopyOnWriteArrayList< BleDevice> mDeviceList;

    protected Context mContext;

    public BleProtocol bleProtocol;

    /**
     * Records whether bluetoothState is registered, so stop() unregisters it only once.
     */
    boolean mRegBroadcast=false;


    /**
     * Pause flag for the RSSI thread; while it is false the thread keeps sleeping but does not
     * poll.
     */
    private boolean mRssiRunning ;
    private Thread mRssiThread=null;

    public BleService(Context c)
    {
        mContext = c;

        mDeviceList = new CopyOnWriteArrayList< BleDevice>();
        // A no-argument Handler binds to the constructing thread's Looper, and the scan timeouts
        // run there.
        mHandler = new Handler();
        currentDevice = null;

        //initialize BLE
        final BluetoothManager bluetoothManager =
                (BluetoothManager)c.getSystemService(Context.BLUETOOTH_SERVICE);
        // May be null on hardware without Bluetooth; open(), startScan(), reconnectDevice() and
        // isSupportBle() check for that.
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    public BleDevice createDevice(){
        BleDevice device = new BleDevice(mContext);
        device.bleService = this;
        return device;
    }

    /**
     * Registers the address with RSSI 0 and starts connecting; true means the request was issued,
     * not that the link is up.
     */
    public boolean reconnectDevice(String address)
    {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        BleDevice bleDevice = addDevice(device, 0);
        bleDevice.connect();

        return true;
    }

    private void loadCurrentDevice()
    {
        // With the default "", no reconnect is attempted.
        currentDeviceAddress = Utils.getStringConfig(mContext, "currentDevice", "");
        if(!currentDeviceAddress.equals("")){
            reconnectDevice(currentDeviceAddress);
        }
    }

    /**
     * Deduplicates by address: a known address updates its existing entry instead of adding
     * another. Every call broadcasts, and the broadcast's "address" extra is currentDeviceAddress,
     * the saved selection.
     */
    private BleDevice addDevice(final BluetoothDevice device, int rssi)
    {
        BleDevice bleDevice = findDevice(device.getAddress());
        Log.d("bleService", "addDevice "+ device.getAddress() + ",rssi="+ rssi);
        if (bleDevice == null) {
            bleDevice = createDevice();
            mDeviceList.add(bleDevice);
        }
        bleDevice.setPhyDevice(device, rssi);
        // A device whose address matches the saved selection becomes currentDevice.
        if (device.getAddress().equals(currentDeviceAddress))
            currentDevice = bleDevice;

        sendDeviceDiscover(currentDeviceAddress);
        return bleDevice;
    }



    /**
     * Order: reconnect the saved device, start RSSI polling, then scan for 3000 ms without
     * clearing the list.
     */
    void onBlePowerOn()
    {
        loadCurrentDevice();
        startReadRssi();
        startScan(3000, false);
    }

    /**
     * Only the scan is stopped; existing connections are left alone.
     */
    void onBlePowerOff()
    {
        stopScan();
    }

    /**
     * bt_activity_id is the request code for the enable dialog; the receiver registered on the
     * activity calls onBlePowerOn() once the adapter reports STATE_ON.
     */
    public void open(Activity activity, int bt_activity_id)
    {
        if (mBluetoothAdapter == null) {
            return;
        }

        if(!mBluetoothAdapter.isEnabled()){
            activity.registerReceiver(bluetoothState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            mRegBroadcast = true;

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, bt_activity_id);
        }else{
            onBlePowerOn();
        }
    }

    /**
     * Must get the same activity that open() registered the receiver on.
     */
    public void stop(Activity activity)
    {
        if(mRegBroadcast){
            activity.unregisterReceiver(bluetoothState);
            mRegBroadcast = false;
        }
    }

    // Reacts to the Bluetooth adapter being switched on or off.
    BroadcastReceiver bluetoothState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, and transitional states such as turning on or off fall
            // into default and are ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    onBlePowerOn();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    onBlePowerOff();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns false, with nothing started, when checkAppExpire() is nonzero, when there is no
     * adapter, or when a scan is already running. The stop is posted before scanning begins, so
     * startScan(3000, false) scans for 3 s and then calls stopScan().
     */
    public boolean startScan(final int TIME_OUT, boolean clear)
    {
        boolean result=DatetimeUtils.checkAppExpire()!=0;
        if(result){
            Log.d("lisence", "software is expired");
            return false;
        }
        if (mBluetoothAdapter == null){
            return false;
        }
        if (mScanning)
            return false;
        if(clear)
            mDeviceList.clear();
        mHandler.postDelayed(new Runnable(){
            public void run() {
                stopScan();
            }
        }, TIME_OUT);


        mBluetoothAdapter.startLeScan(mLeScanCallback);
        mScanning = true;
        return true;
    }

    /**
     * Broadcasts ACTION_BLE_SCAN_STOP on every call, including the timeout and power-off paths.
     */
    public void stopScan()
    {
        mScanning = false;
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        Log.v("bletooth", "mBluetoothAdapter.stopLeScan2");

        Intent intent = new Intent(ACTION_BLE_SCAN_STOP);
        mContext.sendBroadcast(intent);
    }

    /**
     * Linear search matching the exact address string; returns null if no entry matches.
     */
    public BleDevice findDevice(String uuidAddr)
    {
        for (BleDevice dev: mDeviceList) {
            if(dev.getAddress().equals(uuidAddr))
                return dev;
        }
        return null;
    }

    public boolean connect(final BluetoothDevice pd){
        return false;

    }


    public boolean disconnect(final BluetoothDevice pd){
        return false;

    }



    /**
     * Called once per received advertisement, so addDevice() and its discovery broadcast can
     * repeat many times for one device.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    addDevice(device, rssi);

                }
            };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {


    };


    /**
     * A connected device is only disconnected, and the selection stays as it was. Otherwise, if
     * the address differs, the old current device is disconnected and the new address is saved;
     * the chosen device is then connected.
     */
    public void setCurrentDevice(int position) {
        BleDevice bd = BleApplication.getH8Service().mDeviceList.get(position);
        if(bd.isConnected()){
            bd.disconnect();
            return;
        }

        if(!currentDeviceAddress.equals(bd.getAddress())){
            currentDeviceAddress = bd.getAddress();
            if(currentDevice != null)
                currentDevice.disconnect();
            Utils.saveStringConfig(mContext, "currentDevice", currentDeviceAddress);
        }
        currentDevice = bd;
        bd.connect();
    }

    /**
     * Needs both an adapter and the system BLE feature flag.
     */
    public boolean isSupportBle() {
        return mBluetoothAdapter != null && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Resumes polling on the thread's next 2 s tick; it does not start the thread.
     */
    public void resumeRssiThread(){
        this.mRssiRunning = true;
    }
    public void pauseRssiThread(){
        Log.d(TAG, "pause rssi");
        this.mRssiRunning = false;
    }


    /**
     * Creates the thread only once, so repeated power-on events do not add threads. It loops
     * forever, and an interruption is only logged before polling continues.
     */
    private void  startReadRssi(){
        if(mRssiThread == null){
            mRssiThread = new Thread(){
                public void run(){
                    mRssiRunning = true;
                    for(;;){
                        try{
                            if(mRssiRunning){
                                for(BleDevice dev : mDeviceList){
                                    dev.readRssi();
                                }
                            }
                            sleep(2000);
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }

                    }
                }
            };
            mRssiThread.start();
        }
    }

    /**
     * Receivers read the "address" extra, which may be null or "".
     */
    void sendDeviceDiscover(String address){
        Intent intent = new Intent(ACTION_BLE_DEVICE_DISCOVER);
        intent.putExtra("address", address);
        mContext.sendBroadcast(intent);
    }


}
