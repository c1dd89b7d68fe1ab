/*
 * Host screen with four tabs (today, sport, sleep, setting), each backed by its own activity and
 * switched by a radio group. The shared BLE service is opened when this screen is created and
 * stopped when it is destroyed. The service's RSSI thread runs only while the today tab is
 * selected, and it pauses when the activity stops. While the screen exists, incoming calls and SMS
 * are forwarded to the current device. Analytics sessions follow onResume and onPause.
 */
package cn.daltetor.sportspone;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import cn.daltetor.sportspone.model.H8Device;

import com.umeng.analytics.MobclickAgent;

public class MainActivity extends TabActivity {

    private TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        tabHost = getTabHost();
        // Tab content is given as Intents that start activities, so the host needs this activity's
        // LocalActivityManager to run them.
        tabHost.setup(this.getLocalActivityManager());

        Intent today = new Intent().setClass(this, TodayDataActivity.class);
        TabSpec todaySpec = tabHost.newTabSpec("today").setIndicator("today").setContent(today);
        tabHost.addTab(todaySpec);

        Intent sport = new Intent().setClass(this, SportRecordActivity.class);
        TabSpec sportSpec = tabHost.newTabSpec("sport").setIndicator("sport").setContent(sport);
        tabHost.addTab(sportSpec);

        Intent sleep = new Intent().setClass(this, SleepRecordActivity.class);
        TabSpec sleepSpec = tabHost.newTabSpec("sleep").setIndicator("sleep").setContent(sleep);
        tabHost.addTab(sleepSpec);

        Intent setting = new Intent().setClass(this, SettingActivity.class);
        TabSpec settingSpec = tabHost.newTabSpec("setting").setIndicator("setting").setContent(setting);
        tabHost.addTab(settingSpec);

        // After these two calls, the today tab is the one selected.
        tabHost.setCurrentTab(1);
        tabHost.setCurrentTabByTag("today");

        final RadioGroup group = (RadioGroup)this.findViewById(R.id.main_tab_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The RSSI thread runs only while today is shown; choosing any other tab pauses
                // it.
                if(checkedId == R.id.main_tab_today) {
                    BleApplication.getH8Service().resumeRssiThread();
                } else {
                    BleApplication.getH8Service().pauseRssiThread();
                }
                switch(checkedId){
                    case R.id.main_tab_today:
                        tabHost.setCurrentTabByTag("today");
                        break;
                    case R.id.main_tab_sport:
                        tabHost.setCurrentTabByTag("sport");
                        break;
                    case R.id.main_tab_sleep:
                        tabHost.setCurrentTabByTag("sleep");
                        break;
                    case R.id.main_tab_setting:
                        tabHost.setCurrentTabByTag("setting");
                        break;
                    default:break;
                }
            }
        });

        // Called once per creation of this activity and paired with stop in onDestroy. The
        // argument is passed through unchanged.
        BleApplication.getH8Service().open(this, 0x1000);
        registerPhoneListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Forwarding of calls and SMS stops before the service is stopped.
        unregisterPhoneListener();
        BleApplication.getH8Service().stop(this);
        super.onDestroy();
    }

    IncomingSMSReceiver mSmsReceiver = null;
    H8PhoneStateListener mPhoneListener = null;

    /**
     * Depends on registerPhoneListener having set both fields. LISTEN_NONE ends all call-state
     * callbacks for this listener.
     */
    void unregisterPhoneListener(){
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        this.unregisterReceiver(mSmsReceiver);
    }

    void registerPhoneListener(){
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneListener = new H8PhoneStateListener();
        telManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // This receiver is registered from code, so SMS are forwarded only between onCreate and
        // onDestroy of this activity.
        IntentFilter smsfilter = new IntentFilter(SMS_RECEIVED);
        mSmsReceiver = new IncomingSMSReceiver();
        this.registerReceiver(mSmsReceiver, smsfilter);
    }

    @Override
    protected void onStop(){
        Log.d("Main", "onStop");
        // onStart resumes the thread again no matter which tab is selected.
        BleApplication.getH8Service().pauseRssiThread();
        super.onStop();
    }

    @Override
    protected void onStart(){
        Log.d("Main", "onStart");
        BleApplication.getH8Service().resumeRssiThread();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    class H8PhoneStateListener extends PhoneStateListener{

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The device is looked up on each state change, so calls go to whichever device is
            // current at that moment. When it is null, nothing is sent.
            H8Device h8device = (H8Device)BleApplication.getH8Service().currentDevice;
            switch (state) {
                // RINGING sends the caller's number, and OFFHOOK tells the device to stop ringing.
                // IDLE sends nothing.
                case TelephonyManager.CALL_STATE_RINGING:
                    if(h8device != null)
                        h8device.sendIncomingNumber(incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if(h8device != null)
                        h8device.sendStopRing();
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);

        }
    }



    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    public class IncomingSMSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(SMS_RECEIVED)) {

                Bundle bundle = intent.getExtras();
                // "pdus" holds one raw PDU per message part. Each part is sent on its own, so an
                // SMS delivered in three parts reaches the device as three sends with the same
                // sender.
                Object[] pdus = (Object[]) bundle.get("pdus");

                H8Device h8device = (H8Device)BleApplication.getH8Service().currentDevice;

                for (Object pdusmessage : pdus) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdusmessage);

                    String mobile = sms.getOriginatingAddress();
                    String content = sms.getMessageBody();
                    if(h8device != null)
                        h8device.sendSmsNumber(mobile, content);
                }
            }
        }
    }


}
