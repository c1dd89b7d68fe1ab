/*
 * Base packet codec whose methods are defaults: it accepts every device, parses nothing, returns
 * null for built packets, and holds maxLen, isSyncing and keyed values.
 */
package cn.daltetor.ble;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;

public class BleProtocol extends HashMap<String, Object> {
    public int maxLen;
    public boolean isSyncing;

    public boolean isMyDevice(BluetoothDevice phyDevice){
        return true;
    }

    public boolean parsePacket(BleDevice dev, byte[] value){
        return false;
    }

    public byte[] buildPacket(BleDevice device, int type, int param){
        return null;
    }

    public byte[] sendNumber(BleDevice device, int id, String number) {
        return null;

    }


}
