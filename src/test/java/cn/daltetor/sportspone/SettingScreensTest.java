/*
 * Robolectric tests for the Settings tab. Each test taps a row, builds the screen the app started,
 * acts on it, and hands its result back to the settings screen. It then checks the last packet
 * written to the watch, the row's text and the saved config. The cases covered are choosing and
 * releasing the watch, greeting and gift lists, switch rows, exercise and medication reminders,
 * the alarm, range-checked number dialogs, and row texts rebuilt from saved indexes.
 */
package cn.daltetor.sportspone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import cn.daltetor.ble.BleService;
import cn.daltetor.comm.InputDialog;
import cn.daltetor.comm.Utils;
import cn.daltetor.sportspone.model.H8Protocol;
import cn.daltetor.stubs.Watch;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingScreensTest extends AppTestBase {

	@Test
	public void chooseTheWatch() throws Exception {
		// No device is saved, so the app starts unconnected.
		start(true);
		SettingActivity settings = tab(R.id.main_tab_setting);
		Watch other = new Watch("AA:BB:CC:DD:EE:02", H8Protocol.h8deviceName);
		click(settings, 1);
		SelectDeviceActivity select = open(SelectDeviceActivity.class);
		// Fetches the service's private scan callback by reflection, to report a scanned watch as
		// the adapter would.
		Field scan = BleService.class.getDeclaredField("mLeScanCallback");
		scan.setAccessible(true);
		((BluetoothAdapter.LeScanCallback) scan.get(BleApplication.getH8Service())).onLeScan(other.device, -60, new byte[0]);
		idle();
		// The row shows the device name with its address, and the scanned RSSI below it.
		assertEquals("H8 Watch:AA:BB:CC:DD:EE:02", text(row(select, 0), R.id.name));
		assertEquals("RSSI:-60", desc(select, 0));

		// Choosing a device saves its address and closes the screen; the row shows "Connected"
		// only after the watch connects.
		click(select, 0);
		assertTrue(select.isFinishing());
		assertEquals("AA:BB:CC:DD:EE:02", Utils.getStringConfig(main, "currentDevice", ""));
		watch = other;
		other.connect();
		idle();
		assertEquals("Connected", desc(settings, 1));

		click(settings, 1);
		select = open(SelectDeviceActivity.class);
		// The connected watch is listed with a suffix; choosing it again disconnects and closes
		// its GATT.
		assertEquals("RSSI:-60  Connected", desc(select, 0));
		click(select, 0);
		assertEquals("Not connected", desc(settings, 1));
		assertTrue(shadowOf(other.gatt()).isClosed());
		// a call after the watch was let go is not sent
		int sent = other.written.size();
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
		assertEquals(sent, other.written.size());
	}

	@Test
	public void theSelectScreenClosesOnceConnected() {
		// The saved address is listed with RSSI 0 before any scan, and the screen closes on its
		// own once that watch connects.
		Utils.saveStringConfig(RuntimeEnvironment.getApplication(), "currentDevice", ADDRESS);
		start(true);
		click((SettingActivity) tab(R.id.main_tab_setting), 1);
		SelectDeviceActivity select = open(SelectDeviceActivity.class);
		assertEquals("RSSI:0", desc(select, 0));
		new Watch(ADDRESS, H8Protocol.h8deviceName).connect();
		idle();
		assertTrue(select.isFinishing());
	}

	@Test
	public void greetingAndGiftAreSavedSentAndShown() {
		startConnected();
		SettingActivity settings = tab(R.id.main_tab_setting);
		String[] shown = {"Good night!", "Happy new year!"};
		// Row 4 (greeting) sends command 18 and row 5 (gift) sends 17; list item 2 - list is
		// picked and goes out as cmd, 1, index.
		int[] command = {18, 17};
		for (int list = 0; list < 2; list++) {
			click(settings, 4 + list);
			SelectListActivity select = open(SelectListActivity.class);
			click(select, 2 - list);
			assertLastPacket(command[list], 1, 2 - list);
			result(select, settings);
			assertEquals(shown[list], desc(settings, 4 + list));
		}
		// load() reads the saved choices, as a fresh start of the app would.
		H8Protocol restarted = H8Protocol.load(main);
		assertEquals("Good night!", restarted.getGreetingName());
		assertEquals("Happy new year!", restarted.getWisherName());
	}

	@Test
	public void switchesSetSaveAndKeepTheFlagsAndTheRowText() {
		startConnected();
		SettingActivity settings = tab(R.id.main_tab_setting);
		// Rows 7, 8 and 18 carry switches; one click turns each flag off and sets the row text to
		// "Off".
		for (int i : new int[] {7, 8, 18}) {
			CheckBox enable = (CheckBox) row(settings, i).findViewById(R.id.enable);
			assertEquals(View.VISIBLE, enable.getVisibility());
			enable.performClick();
			assertEquals("Off", desc(settings, i));
		}
		assertFalse(protocol().enableIncomingCall);
		assertFalse(protocol().enableSMS);
		assertFalse(protocol().enalbeProximity);
		// live readings come with the switch rows' keys (battery 4, heart rate 5, calories 7)
		send(4, 1, 55);
		send(5, 1, 72);
		send(7, 4, 0x2C, 1, 0, 0);
		// Live readings must not overwrite the text of the switch rows.
		for (int i : new int[] {7, 8, 18}) {
			assertEquals("Off", desc(settings, i));
		}
		H8Protocol restarted = H8Protocol.load(main);
		assertFalse(restarted.enableIncomingCall);
		assertFalse(restarted.enableSMS);
		assertFalse(restarted.enalbeProximity);
	}

	@Test
	public void exerciseReminderIsSavedSentAndShown() {
		startConnected();
		SettingActivity settings = tab(R.id.main_tab_setting);
		click(settings, 9);
		ExerciseAlarmActivity screen = open(ExerciseAlarmActivity.class);
		// The test expects radio index 3 to go out as 2 in the packet and to show as "2 h".
		pick(screen.findViewById(R.id.segment_expr), 3);
		time(screen, R.id.startTime, 8, 0);
		time(screen, R.id.stopTime, 20, 30);
		screen.findViewById(R.id.rightButton).performClick();
		// Command 10 and length 6 are followed by six payload bytes; the last four are the start
		// and stop hour and minute.
		assertLastPacket(10, 6, 1, 2, 8, 0, 20, 30);
		result(screen, settings);
		assertEquals("2 h", desc(settings, 9));
		// The stop hour is also saved under "expr_stopHour".
		assertEquals(20, Utils.getIntConfig(main, "expr_stopHour", 0));
	}

	@Test
	public void medicationReminderIsSavedSentAndShown() {
		startConnected();
		SettingActivity settings = tab(R.id.main_tab_setting);
		click(settings, 10);
		MedicationAlarmActivity screen = open(MedicationAlarmActivity.class);
		RadioGroup interval = (RadioGroup) screen.findViewById(R.id.segment_medi);
		// With no interval checked, saving is refused and the screen stays open.
		interval.clearCheck();
		screen.findViewById(R.id.rightButton).performClick();
		assertFalse(screen.isFinishing());
		pick(interval, 6);
		time(screen, R.id.startTime, 7, 15);
		time(screen, R.id.stopTime, 22, 0);
		screen.findViewById(R.id.rightButton).performClick();
		// Index 6 goes out as 6, shows as "6 h" and is saved as "medi_index".
		assertLastPacket(8, 6, 1, 6, 7, 15, 22, 0);
		result(screen, settings);
		assertEquals("6 h", desc(settings, 10));
		assertEquals(6, Utils.getIntConfig(main, "medi_index", 0));
	}

	@Test
	public void alarmIsSavedSentAndShown() {
		startConnected();
		SettingActivity settings = tab(R.id.main_tab_setting);
		// With no alarm saved the row reads "Close".
		assertEquals("Close", desc(settings, 11));
		click(settings, 11);
		TimeAlarmActivity screen = open(TimeAlarmActivity.class);
		screen.findViewById(R.id.alarmOn).performClick();
		time(screen, R.id.fireTime, 7, 5);
		screen.findViewById(R.id.rightButton).performClick();
		// Turning the alarm on sends command 9 with three bytes: 1, the hour and the minute; the
		// row then shows the zero-padded time.
		assertLastPacket(9, 3, 1, 7, 5);
		result(screen, settings);
		assertEquals("07:05", desc(settings, 11));
	}

	@Test
	public void numbersAreRangeCheckedThenSentSavedAndShown() {
		startConnected();
		SettingActivity settings = tab(R.id.main_tab_setting);
		click(settings, 13);
		InputDialog dialog = open(InputDialog.class);
		EditText value = (EditText) dialog.findViewById(R.id.value);
		// The dialog is prefilled with the current height, 168.
		assertEquals("168", value.getText().toString());
		// Both an empty value and 251 are rejected: the dialog stays open and an error dialog
		// shows, which is dismissed before the next try.
		for (String wrong : new String[] {"", "251"}) {
			value.setText(wrong);
			dialog.findViewById(R.id.ok).performClick();
			assertFalse(dialog.isFinishing());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().dismiss();
		}
		value.setText("170");
		dialog.findViewById(R.id.ok).performClick();
		// The packet goes out only after the result reaches the settings screen, so result() must
		// come before the check.
		result(dialog, settings);
		assertLastPacket(13, 1, 170);
		assertEquals("170 cm", desc(settings, 13));
		assertEquals(170, H8Protocol.load(main).height);

		// Row 14 sends command 14 and row 16 sends command 6; each typed value is the number part
		// of the expected row text.
		int[] rows = {14, 16};
		int[] command = {14, 6};
		String[] shown = {"70 kg", "30 s"};
		for (int i = 0; i < 2; i++) {
			click(settings, rows[i]);
			dialog = open(InputDialog.class);
			((EditText) dialog.findViewById(R.id.value)).setText(shown[i].split(" ")[0]);
			dialog.findViewById(R.id.ok).performClick();
			result(dialog, settings);
			assertLastPacket(command[i], 1, Integer.parseInt(shown[i].split(" ")[0]));
			assertEquals(shown[i], desc(settings, rows[i]));
		}
	}

	@Test
	public void rowTextsFollowTheSavedIndexes() {
		start(true);
		SettingActivity settings = tab(R.id.main_tab_setting);
		// With default settings, row 19 reads "1.0".
		assertEquals("1.0", desc(settings, 19));
		int[] exercise = {0, 1, 2, 5};
		String[] exerciseText = {"Close", "45 min", "1 h", "4 h"};
		for (int i = 0; i < exercise.length; i++) {
			// handleDataChanged(10) rebuilds row 9 from "expr_index"; for example, index 5 shows
			// "4 h".
			Utils.setIntConfig(settings, "expr_index", exercise[i]);
			settings.handleDataChanged(10);
			assertEquals(exerciseText[i], desc(settings, 9));
		}
		Utils.setIntConfig(settings, "medi_index", 12);
		// handleDataChanged(8) rebuilds row 10 from "medi_index".
		settings.handleDataChanged(8);
		assertEquals("12 h", desc(settings, 10));
		// An "alarmTime" of 0 shows "Close" even though an hour is saved.
		Utils.setIntConfig(settings, "alarmTime", 0);
		Utils.setIntConfig(settings, "alarmHour", 7);
		settings.handleDataChanged(9);
		assertEquals("Close", desc(settings, 11));
	}

	/**
	 * Clicking a child radio button checks it inside its group.
	 */
	static void pick(View group, int index) {
		((RadioGroup) group).getChildAt(index).performClick();
	}

	/**
	 * Sets the hour and minute directly on the picker with the given id.
	 */
	static void time(android.app.Activity screen, int id, int hour, int minute) {
		TimePicker picker = (TimePicker) screen.findViewById(id);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}
}
