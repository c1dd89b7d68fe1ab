package cn.daltetor.sportspone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.daltetor.comm.Utils;
import cn.daltetor.sportspone.model.H8Device;
import cn.daltetor.sportspone.model.H8Protocol;
import cn.daltetor.stubs.Watch;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does (BleApplication, then MainActivity) and plays the watch with the
 * stand-in from stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String ADDRESS = "AA:BB:CC:DD:EE:01";

	ActivityController<MainActivity> controller;
	MainActivity main;
	Watch watch;
	Intent started;

	/** Bluetooth on, the watch saved as the current device and connected. */
	void startConnected() {
		Utils.saveStringConfig(RuntimeEnvironment.getApplication(), "currentDevice", ADDRESS);
		start(true);
		watch = new Watch(ADDRESS, H8Protocol.h8deviceName);
		watch.connect();
		idle();
	}

	void start(boolean bluetoothOn) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	H8Device device() {
		return (H8Device) BleApplication.getH8Service().currentDevice;
	}

	H8Protocol protocol() {
		return (H8Protocol) BleApplication.getH8Service().bleProtocol;
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T tab(int radioId) {
		main.findViewById(radioId).performClick();
		idle();
		return (T) main.getCurrentActivity();
	}

	/** Row i of the screen's list as the user sees it (the header row not counted). */
	static View row(BaseActivity screen, int i) {
		return screen.mListView.getAdapter().getView(i + 1, null, screen.mListView);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String desc(BaseActivity screen, int i) {
		return text(row(screen, i), R.id.desc);
	}

	/** Taps row i of the screen's list (the header row not counted). */
	static void click(BaseActivity screen, int i) {
		screen.mListView.performItemClick(null, i + 1, i + 1);
		idle();
	}

	/** Builds the screen that the app asked for last. */
	<T extends Activity> T open(Class<T> screen) {
		started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	void result(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	/** The watch sends these bytes to the app. */
	void send(int... values) {
		watch.send(bytes(values));
		idle();
	}

	void assertLastPacket(int... values) {
		assertArrayEquals(bytes(values), watch.written.get(watch.written.size() - 1));
	}
}
