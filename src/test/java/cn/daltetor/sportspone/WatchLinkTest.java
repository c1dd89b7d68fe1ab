package cn.daltetor.sportspone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import cn.daltetor.comm.FileUtils;
import cn.daltetor.comm.InputDialog;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WatchLinkTest extends AppTestBase {

	/**
	 * Sport record: command 2, length 9, date 24-12-15 shown as 2024-12-15, steps 0x2710 = 10000
	 * low byte first, two zero bytes, then 1 h 30 min; 10000 is above the 8000 that H8ProtocolTest
	 * puts at level 2, hence sport_rec03.
	 */
	static final int[] SPORT = {2, 9, 24, 12, 15, 0x10, 0x27, 0, 0, 1, 30};
	/**
	 * Sleep record: command 3, length 14, 2024-12-16, start 23:10, total 7 h 45 min, deep 3 h 0,
	 * light 4 h 15, awake 0 h 30, woken 2 times, the same values the sleep row text below is
	 * checked against.
	 */
	static final int[] SLEEP = {3, 14, 24, 12, 16, 23, 10, 7, 45, 3, 0, 4, 15, 0, 30, 2};

	@Test
	public void connectSendsHelloAndLanguageAndShowsTheReplies() {
		startConnected();
		Calendar now = Calendar.getInstance();
		// The first TX write is the hello packet: command 1, length 6, then year minus 2000, month
		// counted from 1, and day, eight bytes in all.
		byte[] hello = watch.written.get(0);
		assertEquals(8, hello.length);
		assertEquals(1, hello[0]);
		assertEquals(6, hello[1]);
		assertEquals(now.get(Calendar.YEAR) - 2000, hello[2]);
		assertEquals(now.get(Calendar.MONTH) + 1, hello[3]);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), hello[4]);
		assertLastPacket(0x0C, 1, 1);

		SettingActivity settings = tab(R.id.main_tab_setting);
		send(9, 3, 1, 2, 3);
		assertEquals("v1.23", desc(settings, 20));
		assertEquals("Connected", desc(settings, 1));
	}

	@Test
	public void todayFollowsTheWatch() {
		startConnected();
		TodayDataActivity today = (TodayDataActivity) main.getCurrentActivity();
		assertEquals("Connected", ShadowToast.getTextOfLatestToast());
		send(5, 1, 72);
		send(6, 4, 0x10, 0x27, 0, 0);
		send(8, 2, 1, 30);
		send(7, 4, 0xFD, 0x01, 0, 0);
		send(4, 1, 80);
		send(5); // too short: the heart rate stays
		shadowOf(watch.gatt()).setRssi(-70);
		device().readRssi();
		idle();
		// 0x2710 gives 10000 steps and 7.56 km, 0x01FD gives 509 cal, the command 8 bytes 1 and 30
		// give 1 h 30 min, and the RSSI set on the shadowed gatt shows as -70dbm.
		String[] rows = {"72 bpm", "10000 steps", "7.56 km", "1 h 30 min", "509 cal", "80%", "-70dbm"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], desc(today, i));
		}
	}

	@Test
	public void syncCollectsRecordsShowsThemAndSavesThem() {
		startConnected();
		SettingActivity settings = tab(R.id.main_tab_setting);
		click(settings, 2);
		assertLastPacket(0x0F, 1, 0);
		assertEquals("Syncing…", desc(settings, 2));
		send(SPORT);
		send(SLEEP);
		send(1);
		assertTrue(desc(settings, 2).startsWith("Sync finished  "));
		assertEquals(1, ((List<?>) FileUtils.readObjectStream(settings, "sportRecords")).size());
		assertEquals(1, ((List<?>) FileUtils.readObjectStream(settings, "sleepRecords")).size());

		SportRecordActivity sport = tab(R.id.main_tab_sport);
		assertEquals("2024-12-15", text(row(sport, 0), R.id.date));
		assertEquals("10000 steps, 7.56 km\n1 h 30 min, 509 cal", desc(sport, 0));
		assertIcon(R.drawable.sport_rec03, row(sport, 0));
		SleepRecordActivity sleep = tab(R.id.main_tab_sleep);
		assertEquals("2024-12-16", text(row(sleep, 0), R.id.date));
		assertEquals("Slept 7 h 45 min from 23:10, woke 2 times\nDeep 3 h 0 min, light 4 h 15 min, awake 0 h 30 min",
				desc(sleep, 0));
		assertIcon(R.drawable.sleep_middle, row(sleep, 0));

		// a record that came without a notice shows on refresh
		device().sleepRecords.add(device().sleepRecords.get(0));
		sleep.findViewById(R.id.rightButton).performClick();
		assertEquals(3, sleep.mListView.getCount());

		watch.disconnect();
		idle();
		assertEquals("Not connected", desc(settings, 1));
		click(settings, 2);
		assertEquals("The watch is not connected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordsRefreshBeforeAnyWatchIsConnected() {
		start(true);
		SportRecordActivity sport = tab(R.id.main_tab_sport);
		sport.findViewById(R.id.rightButton).performClick();
		sport.onRefresh();
	}

	@Test
	public void recordsAreLoadedAgainOnConnect() {
		startConnected();
		SettingActivity settings = tab(R.id.main_tab_setting);
		click(settings, 2);
		send(SPORT);
		send(1);
		device().sportRecords.clear();
		// Connecting again refills the cleared in-memory list from the saved records, so the first
		// record has SPORT's 10000 steps.
		device().connect();
		assertEquals(1, device().sportRecords.size());
		assertEquals(10000L, ((cn.daltetor.sportspone.model.SportRecord) device().sportRecords.get(0)).steps);
	}

	@Test
	public void eraseAsksThenErasesAndSaves() {
		startConnected();
		SettingActivity settings = tab(R.id.main_tab_setting);
		click(settings, 2);
		send(SPORT);
		send(1);
		click(settings, 17);
		InputDialog dialog = open(InputDialog.class);
		assertEquals("Erase all records on the watch and the phone?", text(dialog.getWindow().getDecorView(), R.id.title));
		dialog.findViewById(R.id.ok).performClick();
		// The dialog's result is handed to the settings activity, which then sends command 0x0B
		// and empties both the device list and the saved file.
		result(dialog, settings);
		assertLastPacket(0x0B, 1, 0);
		assertTrue(device().sportRecords.isEmpty());
		assertTrue(((List<?>) FileUtils.readObjectStream(RuntimeEnvironment.getApplication(), "sportRecords")).isEmpty());
		assertTrue(desc(settings, 17).startsWith("Erased  "));
	}

	/**
	 * Compares the resource id the row's icon drawable was created from, so no pixels are
	 * compared.
	 */
	static void assertIcon(int drawable, android.view.View row) {
		assertEquals(drawable, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
	}
}
