/*
 * Robolectric tests that start the whole app through MainActivity and check what reaches the
 * watch. They check which tabs exist, and that RSSI polling runs only while the Today tab is shown
 * in the foreground. They check that saved settings seed a new service, and that the app asks to
 * turn Bluetooth on and reconnects the saved watch once it is on. They check that scanning is
 * refused once the app has expired. Incoming calls and SMS senders must reach the connected watch
 * as packets only while their protocol flags are set.
 */
package cn.daltetor.sportspone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.daltetor.ble.BleService;
import cn.daltetor.comm.DatetimeUtils;
import cn.daltetor.comm.Utils;
import cn.daltetor.sportspone.model.H8Protocol;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class MainActivityTest extends AppTestBase {
	static final String NUMBER = "+8613800138000";
	/**
	 * A raw SMS PDU sent in the SMS broadcast; the test expects its sender to go out in the same
	 * packet layout as NUMBER, with command 5.
	 */
	static final byte[] SMS_PDU = bytes(0x00, 0x04, 0x0D, 0x91, 0x68, 0x31, 0x08, 0x10, 0x83, 0x00, 0xF0, 0x00, 0x00,
			0x42, 0x10, 0x10, 0x21, 0x00, 0x00, 0x23, 0x02, 0xE8, 0x34);

	@Test
	public void startShowsFourTabsThatTheTabBarSwitches() throws Exception {
		start(true);
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getCurrentActivity() instanceof TodayDataActivity);
		// Polling follows the Today tab: it stops on other tabs and when the activity stops.
		assertTrue(rssiPolling());
		assertTrue(tab(R.id.main_tab_sport) instanceof SportRecordActivity);
		assertFalse(rssiPolling());
		assertTrue(tab(R.id.main_tab_sleep) instanceof SleepRecordActivity);
		assertTrue(tab(R.id.main_tab_setting) instanceof SettingActivity);
		assertTrue(tab(R.id.main_tab_today) instanceof TodayDataActivity);
		assertTrue(rssiPolling());
		controller.pause().stop();
		assertFalse(rssiPolling());
		controller.start().resume().pause().destroy(); // analytics session calls
	}

	@Test
	public void savedSettingsAreLoadedByTheService() {
		Context context = RuntimeEnvironment.getApplication();
		Utils.setIntConfig(context, "height", 180);
		Utils.setBooleanConfig(context, "enableSMS", false);
		// A new service reads the stored height and SMS flag from the config; the unset
		// incoming-call flag defaults to on.
		H8Protocol protocol = (H8Protocol) new cn.daltetor.sportspone.model.H8Service(context).bleProtocol;
		assertEquals(180, protocol.height);
		assertFalse(protocol.enableSMS);
		assertTrue(protocol.enableIncomingCall);
	}

	@Test
	public void bluetoothOffAsksToEnableThenReconnectsTheSavedWatch() {
		start(false);
		// With Bluetooth off, start asks the user to enable it with request code 0x1000 and
		// creates no device yet.
		IntentForResult ask = shadowOf((Activity) main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		assertEquals(0x1000, ask.requestCode);
		assertEquals(null, device());

		Utils.saveStringConfig(main, "currentDevice", ADDRESS);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The STATE_ON broadcast makes the app reconnect the saved address, which opens exactly
		// one GATT connection.
		main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		idle();
		assertEquals(ADDRESS, device().getAddress());
		assertEquals(1, shadowOf(device().mPhyDevice).getBluetoothGatts().size());
	}

	@Test
	public void theScanIsRefusedOnceTheAppHasExpired() {
		start(true);
		BleService service = BleApplication.getH8Service();
		assertEquals(DatetimeUtils.DAY_IS_EXPIRE, DatetimeUtils.checkAppExpire());
		// Once checkAppExpire reports expiry, startScan returns false and registers no LE scan
		// callback.
		assertFalse(service.startScan(3000, true));
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void incomingCallsAreForwardedWhileEnabled() {
		startConnected();
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		// Ringing sends command 4 with the caller's number; going off-hook sends 16, 1, 0.
		assertLastPacket(number(4));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertLastPacket(16, 1, 0);

		// The flag is checked on each call event, so turning it off sends nothing further.
		protocol().enableIncomingCall = false;
		int sent = watch.written.size();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertEquals(sent, watch.written.size());

		protocol().enableIncomingCall = true;
		// After the activity is destroyed, calls are no longer forwarded, even with the flag back
		// on.
		controller.pause().stop().destroy();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		assertEquals(sent, watch.written.size());
	}

	@Test
	public void smsSendersAreForwardedWhileEnabled() {
		startConnected();
		receiveSms();
		assertLastPacket(number(5));

		protocol().enableSMS = false;
		int sent = watch.written.size();
		receiveSms();
		assertEquals(sent, watch.written.size());
	}

	void receiveSms() {
		// The "pdus" extra carries an array of raw PDUs, as the platform's SMS broadcast does.
		main.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {SMS_PDU}));
		idle();
	}

	/**
	 * Packet layout: command, number length, then each character's code; a 14-character number
	 * gives 16 values.
	 */
	static int[] number(int cmd) {
		int[] packet = new int[NUMBER.length() + 2];
		packet[0] = cmd;
		packet[1] = NUMBER.length();
		for (int i = 0; i < NUMBER.length(); i++) {
			packet[i + 2] = NUMBER.charAt(i);
		}
		return packet;
	}

	static boolean rssiPolling() throws Exception {
		// Reads the private polling flag by reflection, so renaming that field breaks this helper.
		Field running = BleService.class.getDeclaredField("mRssiRunning");
		running.setAccessible(true);
		return running.getBoolean(BleApplication.getH8Service());
	}
}
