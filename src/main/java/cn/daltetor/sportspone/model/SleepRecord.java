/*
 * Holds one day's sleep data decoded from the watch; the map entries carry the icon, date and
 * description used for display.
 */
package cn.daltetor.sportspone.model;

import java.util.HashMap;

public class SleepRecord extends HashMap<String, Object> {
	public int year;
	public byte month;
	public byte day;
	public byte startTimeHour;
	public byte startTimeMinute;
	public byte totalTimeHour;
	public byte totalTimeMinute;
	public byte awakeCount;
	public byte deepTimeHour;
	public byte deepTimeMinute;
	public byte lightTimeHour;
	public byte lightTimeMinute;
	public byte awakeTimeHour;
	public byte awakeTimeMinute;
	public int level;
}
