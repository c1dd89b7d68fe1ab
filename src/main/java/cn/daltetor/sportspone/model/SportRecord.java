/*
 * Holds one day's step summary and derived values, with display entries stored in the map.
 */
package cn.daltetor.sportspone.model;

import java.util.HashMap;

public class SportRecord extends HashMap<String, Object> {
	public int year;
	public int month;
	public int day;
	public long steps;
	public double distance;
	public int level;
	public int hours;
	public int minutes;
	public int calories;
}
