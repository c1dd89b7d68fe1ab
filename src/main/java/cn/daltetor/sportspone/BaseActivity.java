/*
 * Provides the shared layout and broadcast wiring for list-style screens. onCreate hides the title
 * bar, shows the tab_list layout and turns off both pull gestures on the list. It then creates
 * empty containers for list rows and keyed objects, registers a receiver and finally calls the
 * creatTabPage hook for subclasses. The receiver sends each BLE connect, disconnect, RSSI or data
 * broadcast to handleBleMessage. By default that only refreshes the adapter. The receiver is
 * unregistered in onDestroy.
 */
package cn.daltetor.sportspone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.daltetor.sportspone.model.H8Device;
import cn.daltetor.sportspone.model.H8Protocol;
import cn.daltetor.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseActivity extends Activity {

    protected XListView mListView = null;
    protected ArrayList<HashMap<String, Object>> mListData = null;
    protected SimpleAdapter mListAdapter = null;
    protected HashMap<Integer, Object> mListMap = null;

    /**
     * This initializer runs when the activity is constructed, so BleApplication.onCreate must
     * already have created the service. The cast assumes the service's bleProtocol is an
     * H8Protocol.
     */
    public H8Protocol h8protocol = (H8Protocol)BleApplication.getH8Service().bleProtocol;
    TextView mTitle;
    TextView mRightButton;

    BleRecevier mBleRecevier = null;

    H8Device getH8Device(){
        return (H8Device)BleApplication.getH8Service().currentDevice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_list);
        mTitle = (TextView) findViewById(R.id.titleText);
        mListView = (XListView)findViewById(R.id.list);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListData = new ArrayList<HashMap<String, Object>>();
        mListMap = new HashMap<Integer, Object>();
        mRightButton = (TextView)findViewById(R.id.rightButton);
        initRecevier();
        creatTabPage();
    }

    /**
     * Subclass hook, called last in onCreate, once the list view, data containers and receiver
     * exist. It does nothing here.
     */
    void creatTabPage() {

    }

    public void onLeftClick(View v){
        finish();
    }

    public void onRightClick(View v){
        finish();
    }


    /**
     * This runs before registerReceiver, so any actions a subclass adds here are part of the
     * single registration.
     */
    public void initMoreRecevier(IntentFilter intentFilter) {

    }

    public void initRecevier() {
        mBleRecevier = new BleRecevier();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.daltetor.ble.ACTION_BLE_DEVICE_CONNECTED");
        intentFilter.addAction("cn.daltetor.ble.ACTION_BLE_DEVICE_DISCONNECTED");
        intentFilter.addAction("cn.daltetor.ble.ACTION_BLE_RSSI_CHANGED");
        intentFilter.addAction("cn.daltetor.ble.ACTION_BLE_DATA_CHANGED");
        initMoreRecevier(intentFilter);
        registerReceiver(mBleRecevier, intentFilter);
    }

    /**
     * Called for every matching broadcast. The list is redrawn only when a subclass has assigned
     * mListAdapter.
     */
    public void handleBleMessage(Context context, Intent intent) {
        if(mListAdapter != null){
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is null only if onCreate never reached initRecevier, so the unregister is
        // skipped in that case.
        if(mBleRecevier != null) {
            unregisterReceiver(mBleRecevier);
        }
        super.onDestroy();
    }

    class BleRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBleMessage(context, intent);
        }
    }
}
