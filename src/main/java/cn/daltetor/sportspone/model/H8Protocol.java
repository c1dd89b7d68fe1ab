/*
 * Translates between the app and a BLE watch named "H8 Watch". Outgoing commands are built as byte
 * arrays whose first byte is the command code and second byte is the payload length. Incoming
 * notifications are decoded by parsePacket, which switches on the first byte and writes the
 * results into the H8Device's live fields or record lists. User settings held in the public fields
 * are loaded from app config by load() and written back by save(), and they feed the step-based
 * distance and calorie estimates.
 */
package cn.daltetor.sportspone.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cn.daltetor.ble.BleDevice;
import cn.daltetor.ble.BleProtocol;
import cn.daltetor.comm.ByteUtils;
import cn.daltetor.comm.StringUtils;
import cn.daltetor.comm.Utils;
import cn.daltetor.sportspone.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Payloads are capped by the inherited maxLen, which the constructor sets to 20 bytes, including
 * the two header bytes.
 */
public class H8Protocol extends BleProtocol {
	public static final String h8deviceName = "H8 Watch";
	@Override
	public boolean isMyDevice(BluetoothDevice device) {
		return h8deviceName.equalsIgnoreCase(device.getName());
	}

	/**
	 * Command codes for app-to-watch packets; each is written into byte 0.
	 */
	public static final int H8_APP_HELLO = 0x01;
	public static final int H8_APP_INCOMMING_CALL = 0x04;
	public static final int H8_APP_SMS = 0x05;
	public static final int H8_APP_SCREEN_TIME = 0x06;
	public static final int H8_APP_FINDER = 0x07;
	public static final int H8_APP_MEDIACATION = 0x08;
	public static final int H8_APP_ALARM = 0x09;
	public static final int H8_APP_EXERCISE = 0x0A;
	public static final int H8_APP_ERASE_DATA = 0x0B;
	public static final int H8_APP_LANGUAGE = 0x0C;
	public static final int H8_APP_HEIGHT = 0x0D;
	public static final int H8_APP_WEIGHT = 0x0E;
	public static final int H8_APP_SYNC = 0x0F;

	public static final int H8_APP_STOP_RING = 16;
	public static final int H8_APP_GIFT = 17;
	public static final int H8_APP_GREET = 18;

	/**
	 * Message types sent by the watch, matched against byte 0 of each incoming packet in
	 * parsePacket.
	 */
	public static final int H8_DEV_SYNC_SUCCESS = 0x01;  
	public static final int H8_DEV_SPORT_RECORD = 0x02;
	public static final int H8_DEV_SLEEP_RECORD = 0x03;
	public static final int H8_DEV_BATTERY_LEVEL = 0x04;
	public static final int H8_DEV_HEATBEAT_RATE = 0x05;
	public static final int H8_DEV_STEPS = 0x06;
	public static final int H8_DEV_CALORIES = 0x07;
	public static final int H8_DEV_SPORT_TIME = 0x08;
	public static final int H8_DEV_HELLO_OK = 0x09;
	public static final int H8_DEV_RUN_DISTANCE = 100;
	public static final int H8_DEV_RSSI = 101;
	public static final int H8_DEV_START_SYNC = 102;
	public static final int H8_DEV_STOP_SYNC = 103;

	public static final int H8SyncIdle = 1;
	public static final int H8SyncSuccess = 2;
	public static final int H8SyncFailure = 3;
	
	public static final int H8BluetoothEnable = 1;
	public static final int H8BluetoothEnabling = 2;
	public static final int H8BluetoothDisable = 3;
	/**
	 * Event code passed to sendDeviceOperateNotify once a hello reply has been decoded.
	 */
	public static final int H8_DEV_HELLO_REPONSE = 0x209;

	public static final int H8_CHINESE = 2; 
	public static final int H8_ENGLISH = 1; 
	
	/**
	 * User settings; load() overwrites all but language with stored values.
	 */
	public int language;
	public int greet;
	public int gift;
	public boolean enableIncomingCall;
	public boolean enableSMS;
	public int screenTime;
	public int height;
	public int weight;
	public boolean enalbeProximity;
	public ArrayList<String> wisherList;
	public ArrayList<String> greetingsList;

	/**
	 * Uses a stride of 0.45 × height and scales by 0.00001. For example, height 168 and 10000
	 * steps gives 168 × 0.45 × 10000 × 0.00001 = 7.56.
	 */
	public double calcDistanceKM(long steps) {
		return height * 0.45 * steps * 0.00001;
	}

	/**
	 * Multiplies weight × 1.036 by the same distance formula, then truncates. For example, weight
	 * 65 and height 168 with 10000 steps gives 65 × 1.036 × 7.56 ≈ 509.09, stored as 509.
	 */
	public int  calcCalories(long steps) {
		return (int)(weight * 1.036 * (height * 0.45 * steps * 0.00001));
	}
	
	private Context mContext;
	/**
	 * The defaults match the fallbacks in load(), so a fresh instance and an empty config agree.
	 */
	public H8Protocol(Context context) {
		maxLen = 20;
		mContext = context;
		isSyncing = false;
		language = H8_CHINESE;
		greet = 0;
		gift = 0;
		enableIncomingCall = true;
		enableSMS = true;
		height = 168;
		weight = 65;
		screenTime = 15;
		enalbeProximity = true;
		greetingsList = StringUtils.loadStringArray(mContext, R.array.greetings);
		wisherList = StringUtils.loadStringArray(mContext, R.array.wisher);
	}

	/**
	 * The callers' length checks guarantee four bytes from offset i.
	 */
	int buildInt(byte[] msg, int i) {
		return ByteUtils.byteToLeInt(msg, i);
	}

	long buildLong(byte[] msg, int i) {
		return (long)msg[i] | (long)(msg[i+1]<<8) | (long)(msg[i+2]<<16) | (long)(msg[i+3]<<24);
	}

	@Override
	public boolean parsePacket(BleDevice bleDevice, byte[] msg) {
		H8Device watchDevice = (H8Device)bleDevice;
		if (msg == null || msg.length == 0) return false;
		switch (msg[0]) {
			case H8_DEV_SYNC_SUCCESS:
			// A success report received outside a sync is ignored.
			if (isSyncing) {
				watchDevice.stopSync();
			}
			break;
		
			case H8_DEV_SPORT_RECORD:
			if (msg.length < 11) return false;
			SportRecord pedometerRecord = new SportRecord();
			// The year is sent as an offset from 2000 in a signed byte.
			pedometerRecord.year = 2000 + msg[2];
			pedometerRecord.month = msg[3];
			pedometerRecord.day = msg[4];
			pedometerRecord.steps = buildInt(msg, 5);
			// The thresholds are strict: exactly 8000 steps gives level 2, and exactly 4000 gives
			// level 1.
			if (pedometerRecord.steps > 8000) {
				pedometerRecord.level = 3;
				pedometerRecord.put("icon", R.drawable.sport_rec03);
			}
			else if (pedometerRecord.steps > 4000) {
				pedometerRecord.level = 2;
				pedometerRecord.put("icon", R.drawable.sport_rec02);
			}
			else {
				pedometerRecord.level = 1;
				pedometerRecord.put("icon", R.drawable.sport_rec01);
			}
			// Calories and distance are derived from the current height and weight, not from the
			// watch.
			pedometerRecord.calories = calcCalories(pedometerRecord.steps);
			pedometerRecord.distance = calcDistanceKM(pedometerRecord.steps);
			pedometerRecord.hours = msg[9];
			pedometerRecord.minutes = msg[10];
			pedometerRecord.put("desc", String.format(mContext.getString(R.string.sport_data_desc),
					pedometerRecord.steps,
					pedometerRecord.distance,
					pedometerRecord.hours,
					pedometerRecord.minutes,
					pedometerRecord.calories));
			String date = String.format("%d-%02d-%02d", pedometerRecord.year,
					pedometerRecord.month, pedometerRecord.day);
			pedometerRecord.put("date", date);
			// The record is added before parseData notifies listeners, so they can read it.
			watchDevice.sportRecords.add(pedometerRecord);
			break;	 
		
			case H8_DEV_SLEEP_RECORD:
			// Bytes 2 to 15 are read, so 16 is the minimum length.
			if (msg.length < 16) return false;
			SleepRecord sleepRecord = new SleepRecord();
			sleepRecord.year = msg[2]+2000;
			sleepRecord.month = msg[3];
			sleepRecord.day = msg[4];
			sleepRecord.startTimeHour = msg[5];
			sleepRecord.startTimeMinute = msg[6];
			sleepRecord.totalTimeHour = msg[7];
			sleepRecord.totalTimeMinute = msg[8];
			sleepRecord.deepTimeHour = msg[9];
			sleepRecord.deepTimeMinute = msg[10];
			sleepRecord.lightTimeHour = msg[11];
			sleepRecord.lightTimeMinute = msg[12];
			sleepRecord.awakeTimeHour = msg[13];
			sleepRecord.awakeTimeMinute = msg[14];
			sleepRecord.awakeCount = msg[15];
			// Only the whole hours of total sleep decide the level: 7 h 59 min is level 2, and 8 h
			// 0 min is level 3.
			if (sleepRecord.totalTimeHour >= 8) {
				sleepRecord.level = 3;
				sleepRecord.put("icon", R.drawable.sleep_deep);
			}
			else if (sleepRecord.totalTimeHour >= 4) {
				sleepRecord.level = 2;
				sleepRecord.put("icon", R.drawable.sleep_middle);
			}
			else {
				sleepRecord.level = 1;
				sleepRecord.put("icon", R.drawable.sleep_shallow);
			}
			sleepRecord.put("date", String.format("%d-%02d-%02d", sleepRecord.year,
					sleepRecord.month, sleepRecord.day));
			sleepRecord.put("desc", String.format(mContext.getString(R.string.sleep_data_desc),
					sleepRecord.totalTimeHour,
					sleepRecord.totalTimeMinute,
					sleepRecord.startTimeHour,
					sleepRecord.startTimeMinute,
					sleepRecord.awakeCount,
					sleepRecord.deepTimeHour,
					sleepRecord.deepTimeMinute,
					sleepRecord.lightTimeHour,
					sleepRecord.lightTimeMinute,
					sleepRecord.awakeTimeHour,
					sleepRecord.awakeTimeMinute));
			watchDevice.sleepRecords.add(sleepRecord);
			break;
		
			case H8_DEV_BATTERY_LEVEL:
			if (msg.length < 3) return false;
			// Clamps in place after reading the byte as unsigned, so 0xC8 (200) is stored as 100.
			if ((msg[2]&0xFF) > 100) msg[2] = 100;
			watchDevice.batteryValue = msg[2]&0xFF;
			break;

			case H8_DEV_HEATBEAT_RATE:
			if (msg.length < 3) return false;
			watchDevice.heartbeatRate = msg[2]&0xFF;
			break;
		
			case H8_DEV_STEPS:
			if (msg.length < 6) return false;
			// Distance is refreshed with the steps, but calories come separately from the watch's
			// own H8_DEV_CALORIES message.
			watchDevice.steps = buildInt(msg, 2);
			watchDevice.distanceKM = calcDistanceKM(watchDevice.steps);
			break;
		
			case H8_DEV_CALORIES:
			if (msg.length < 6) return false;
			watchDevice.calories = buildInt(msg, 2);
			break;
		
			case H8_DEV_SPORT_TIME:
			if (msg.length < 4) return false;
			watchDevice.sportHours = msg[2]&0xFF;
			watchDevice.sportMinutes = msg[3]&0xFF;
			break;
		
			case H8_DEV_HELLO_OK:
			// Byte 1 must be at least 3 for the three version bytes. Bytes 1, 2 and 3 give
			// "v1.23".
			if (msg.length >= 5 && msg[1] >= 3) {
				watchDevice.version = String.format("v%d.%d%d", msg[2], msg[3], msg[4]);
				watchDevice.sendDeviceOperateNotify(H8_DEV_HELLO_REPONSE);
			}
			break;

			default:
			// Returning false here means the type was not decoded.
			return false;
		}
		return true;
	}

	@Override
	public byte[] sendNumber(BleDevice bleDevice, int cmd, String number) {
		byte[] ret;
		byte[] bytes = number.getBytes();
		int len = bytes.length;
		if (len > maxLen - 2) len = maxLen - 2;
		ret = new byte[len + 2];
		ret[0] = (byte)cmd;
		ret[1] = (byte)len;
		System.arraycopy(bytes, 0, ret, 2, len);
		return ret;
	}

	@Override
	public byte[] buildPacket(BleDevice bleDevice, int cmd, int value) {
		byte[] packet = new byte[maxLen];
		byte pktLen = 0;
		packet[0] = (byte)cmd;
		switch (cmd) {
		case H8_APP_HELLO:
			// Six payload bytes carry the current local date and time.
			pktLen = 6;
			Calendar c = Calendar.getInstance();
			packet[2] = (byte)(c.get(Calendar.YEAR)-2000);
			// Calendar.MONTH is zero-based, so 1 is added to send January as 1.
			packet[3] = (byte)(c.get(Calendar.MONTH)+1);
			packet[4] = (byte)c.get(Calendar.DAY_OF_MONTH);
			packet[5] = (byte)c.get(Calendar.HOUR_OF_DAY);
			packet[6] = (byte)c.get(Calendar.MINUTE);
			packet[7] = (byte)c.get(Calendar.SECOND);
			break;
		
		case H8_APP_ERASE_DATA:
		case H8_APP_LANGUAGE:
		case H8_APP_STOP_RING:
		case H8_APP_HEIGHT:
		case H8_APP_WEIGHT:
		case H8_APP_FINDER:
		case H8_APP_SYNC:
		case H8_APP_GIFT:
		case H8_APP_GREET:
		case H8_APP_SCREEN_TIME:
			// Only the low 8 bits of value are sent: height 168 becomes byte 0xA8, and values
			// above 255 wrap.
			pktLen = 1;
			packet[2] = (byte)value;
			break;

		default:
			return null;
		}
		packet[1] = pktLen;
		byte[] ret = new byte[pktLen + 2];
		System.arraycopy(packet, 0,  ret, 0, pktLen + 2);
		return ret;
	}

	/**
	 * Each key falls back to the same default the constructor sets. Language is not read from
	 * config.
	 */
	public static H8Protocol load(Context context) {
		H8Protocol protocol = new H8Protocol(context);
		protocol.height = Utils.getIntConfig(context, "height", 168);
		protocol.weight = Utils.getIntConfig(context, "weight", 65);
		protocol.screenTime = Utils.getIntConfig(context, "screenTime", 15);
		protocol.enableIncomingCall = Utils.getBooleanConfig(context, "enableIncomingCall", true);
		protocol.enableSMS = Utils.getBooleanConfig(context, "enableSMS", true);
		protocol.enalbeProximity = Utils.getBooleanConfig(context, "enalbeProximity", true);
		
		// save() writes neither of these keys: SelectListActivity saves them under these names.
		protocol.gift = Utils.getIntConfig(context, "wisher", 0);
		protocol.greet = Utils.getIntConfig(context, "greeting", 0);
		return protocol;
	}
	
	/**
	 * Stores only the six settings that load() reads back under the same keys.
	 */
	public void save(Context context) {
		Utils.setIntConfig(context, "screenTime", screenTime);
		Utils.setIntConfig(context, "height", height);
		Utils.setIntConfig(context, "weight", weight);
		Utils.setBooleanConfig(context, "enableSMS", enableSMS);
		Utils.setBooleanConfig(context, "enalbeProximity", enalbeProximity);
		Utils.setBooleanConfig(context, "enableIncomingCall", enableIncomingCall);
	}

	/**
	 * Produces a 5-byte H8_APP_ALARM packet: on flag (1/0), hour, minute.
	 */
	public byte[] buildTimer(BleDevice bleDevice, boolean on, int hour, int minute) {
		int len = 3;
		int i = 0;
		byte[] packet = new byte[len+2];
		packet[i++] = (byte)H8_APP_ALARM;
		packet[i++] = (byte)len;
		packet[i++] = (byte)(on ? 1 : 0);
		packet[i++] = (byte)(hour&0xFF);
		packet[i++] = (byte)(minute&0xFF);
		return packet;
	}

	/**
	 * Produces an 8-byte packet under the given cmd: unit, interval, start hour/minute, stop
	 * hour/minute. Each value keeps only its low 8 bits.
	 */
	public byte[] buildAlarm(BleDevice bleDevice,
			int cmd, int unit, int interval, int startHour, int startMinute, int stopHour, int stopMinute) {
		int len = 6;
		int i = 0;
		byte[] packet = new byte[len+2];
		packet[i++] = (byte)cmd;
		packet[i++] = (byte)len;
		packet[i++] = (byte)(unit&0xFF);
		packet[i++] = (byte)(interval&0xFF);
		packet[i++] = (byte)(startHour&0xFF);
		packet[i++] = (byte)(startMinute&0xFF);
		packet[i++] = (byte)(stopHour&0xFF);
		packet[i++] = (byte)(stopMinute&0xFF);
		return packet;
	}

	/**
	 * An index at or past the end of the list falls back to the first entry. getGreetingName does
	 * the same.
	 */
	public String getWisherName() {
		return gift >= wisherList.size() ? wisherList.get(0) : wisherList.get(gift);
	}

	public String getGreetingName() {
		return greet >= greetingsList.size() ? greetingsList.get(0) : greetingsList.get(greet);
	}
}
