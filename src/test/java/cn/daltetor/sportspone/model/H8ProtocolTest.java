/*
 * Exercises H8Protocol directly on a device made by the H8 service, with no Bluetooth link. parse
 * turns int literals into a byte packet and passes it to parsePacket; the tests check its boolean
 * result and the fields it sets on H8Device. The build methods are checked byte for byte.
 */
package cn.daltetor.sportspone.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.daltetor.sportspone.BleApplication;
import cn.daltetor.sportspone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H8ProtocolTest {
	H8Protocol protocol;
	H8Device device;

	@Before
	public void setUp() {
		device = (H8Device) BleApplication.getH8Service().createDevice();
		protocol = (H8Protocol) device.bleService.bleProtocol;
	}

	/**
	 * Each int is cast to byte, so 0xC8 or 200 keep their low eight bits.
	 */
	boolean parse(int... values) {
		byte[] msg = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			msg[i] = (byte) values[i];
		}
		return protocol.parsePacket(device, msg);
	}

	@Test
	public void shortUnknownAndEmptyPacketsAreRefused() {
		assertFalse(protocol.parsePacket(device, new byte[0]));
		assertFalse(protocol.parsePacket(device, null));
		assertFalse(parse(0x42, 1, 1));
		// Indexed by command, this is the shortest packet accepted for commands 2 to 8; copyOf
		// pads the command with zeros to one byte less, so command 4 is tried as {4, 0} and
		// refused.
		int[] minimum = {0, 0, 11, 16, 3, 3, 6, 6, 4};
		for (int cmd = 2; cmd <= 8; cmd++) {
			assertFalse("cmd " + cmd, parse(java.util.Arrays.copyOf(new int[] {cmd}, minimum[cmd] - 1)));
		}
		// A version packet whose length byte is 2 is accepted but leaves version null.
		assertTrue(parse(9, 2, 1, 2, 3));
		assertNull(device.version);
		assertTrue(device.sportRecords.isEmpty() && device.sleepRecords.isEmpty());
	}

	@Test
	public void liveReadings() {
		// 0xC8 is 200, yet the battery reads 100, while the app test's 80 shows as 80%.
		assertTrue(parse(4, 1, 0xC8));
		assertEquals(100, device.batteryValue);
		assertTrue(parse(5, 1, 200));
		assertEquals(200, device.heartbeatRate);
		// 0x0186A0 read low byte first is 100000 steps, which comes out as 75.6 km.
		assertTrue(parse(6, 4, 0xA0, 0x86, 0x01, 0));
		assertEquals(100000, device.steps);
		assertEquals(75.6, device.distanceKM, 1e-9);
		assertTrue(parse(8, 2, 2, 5));
		assertEquals(2, device.sportHours);
		assertEquals(5, device.sportMinutes);
	}

	@Test
	public void syncSuccessStopsOnlyARunningSync() {
		assertTrue(parse(1));
		assertFalse(protocol.isSyncing);
		// The second call returns false because a sync is already running; command 1 then ends it.
		assertTrue(device.startSync());
		assertFalse(device.startSync());
		assertTrue(parse(1));
		assertFalse(protocol.isSyncing);
	}

	@Test
	public void recordLevels() {
		int[] steps = {8001, 8000, 4000};
		int[] sportIcon = {R.drawable.sport_rec03, R.drawable.sport_rec02, R.drawable.sport_rec01};
		int[] hours = {8, 4, 3};
		int[] sleepIcon = {R.drawable.sleep_deep, R.drawable.sleep_middle, R.drawable.sleep_shallow};
		for (int i = 0; i < 3; i++) {
			// Steps go low byte first; 8001 gives level 3, 8000 level 2 and 4000 level 1, and
			// records are appended, so record i comes from pass i.
			assertTrue(parse(2, 9, 25, 1, 2, steps[i] & 0xFF, steps[i] >> 8, 0, 0, 0, 40));
			SportRecord sport = (SportRecord) device.sportRecords.get(i);
			assertEquals(3 - i, sport.level);
			assertEquals(sportIcon[i], sport.get("icon"));
			// Sleep totals of 8 h 59, 4 h 59 and 3 h 59 give levels 3, 2 and 1.
			assertTrue(parse(3, 14, 25, 1, 2, 22, 0, hours[i], 59, 1, 0, 1, 0, 0, 0, 0));
			SleepRecord sleep = (SleepRecord) device.sleepRecords.get(i);
			assertEquals(3 - i, sleep.level);
			assertEquals(sleepIcon[i], sleep.get("icon"));
		}
		assertEquals("2025-01-02", device.sportRecords.get(0).get("date"));
		assertEquals(2025, ((SleepRecord) device.sleepRecords.get(0)).year);
	}

	@Test
	public void oneByteCommands() {
		int[] commands = {6, 7, 11, 12, 13, 14, 15, 16, 17, 18};
		for (int cmd : commands) {
			// Each command becomes the command, length 1 and the value's low byte: 500 is 0x1F4,
			// so 0xF4.
			assertArrayEquals(new byte[] {(byte) cmd, 1, (byte) 0xF4}, protocol.buildPacket(device, cmd, 500));
		}
		assertNull(protocol.buildPacket(device, H8Protocol.H8_APP_ALARM, 1));
	}

	@Test
	public void numbersAreCutAt18Bytes() {
		byte[] packet = protocol.sendNumber(device, 4, "12345678901234567890");
		assertEquals(20, packet.length);
		assertEquals(18, packet[1]);
		assertEquals("123456789012345678", new String(packet, 2, 18));
	}

	@Test
	public void timerAndAlarmLayouts() {
		// Timer: command 9, length 3, the flag as 0, hour, minute; the alarm puts its six
		// arguments after command 10 and length 6, in the order given.
		assertArrayEquals(new byte[] {9, 3, 0, 23, 59}, protocol.buildTimer(device, false, 23, 59));
		assertArrayEquals(new byte[] {10, 6, 2, 45, 9, 30, 18, 0}, protocol.buildAlarm(device, 10, 2, 45, 9, 30, 18, 0));
	}
}
