/*
 * Wraps Android calls used across the app: typed reads and writes against one private preferences
 * file, mapping between a RadioGroup's checked button and its child index, short toasts, launching
 * an activity with an optional int extra, the installed version name, hex logging of packets and a
 * language check.
 */
package cn.daltetor.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.Locale;

public class Utils {

	/**
	 * All of the app's saved settings live in this one SharedPreferences file.
	 */
	private static final String CONFIG = "config";

	static SharedPreferences getConfig(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app; every getter and setter below
		// goes through here.
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	public static int getIntConfig(Context context, String key, int defValue) {
		return getConfig(context).getInt(key, defValue);
	}

	public static void setIntConfig(Context context, String key, int value) {
		// commit() writes to disk synchronously and blocks the calling thread, so a value is
		// stored before the setter returns; its boolean result is dropped.
		getConfig(context).edit().putInt(key, value).commit();
	}

	public static boolean getBooleanConfig(Context context, String key, boolean defValue) {
		return getConfig(context).getBoolean(key, defValue);
	}

	public static void setBooleanConfig(Context context, String key, boolean value) {
		getConfig(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Gives defValue when the key is absent; a key stored with another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static String getStringConfig(Context context, String key, String defValue) {
		return getConfig(context).getString(key, defValue);
	}

	public static void saveStringConfig(Context context, String key, String value) {
		getConfig(context).edit().putString(key, value).commit();
	}

	/**
	 * 选中的RadioButton在组中的位置, 没有选中时返回-1
	 */
	public static int getRadioGroupIndex(RadioGroup group) {
		return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
	}

	public static void setRadioGroupIndex(RadioGroup group, int index) {
		// index must be within the group's children, because getChildAt returns null otherwise and
		// getId() then throws NullPointerException.
		group.check(group.getChildAt(index).getId());
	}

	public static void showMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A non-null arg1 goes into the int extra "arg1".
	 */
	static Intent buildIntent(Activity activity, Class<?> cls, Integer arg1) {
		Intent intent = new Intent(activity, cls);
		if (arg1 != null) {
			// Stored as a primitive int, so the started activity reads it with getIntExtra("arg1",
			// ...).
			intent.putExtra("arg1", arg1.intValue());
		}
		return intent;
	}

	public static void startActivity(Activity activity, Class<?> cls, Integer arg1) {
		activity.startActivity(buildIntent(activity, cls, arg1));
	}

	public static void startActivityForResult(Activity activity, int request, Class<?> cls, Integer arg1) {
		activity.startActivityForResult(buildIntent(activity, cls, arg1), request);
	}

	public static String getVersionName(Context context) {
		try {
			// Flags 0 ask for the basic package info only, which includes versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// On lookup failure the trace goes to standard error and callers get an empty string,
			// not null.
			return "";
		}
	}

	/**
	 * Logs the first len bytes in hex, e.g. "01 06 0e".
	 */
	public static void showPacket(String tag, byte[] data, int len) {
		StringBuilder sb = new StringBuilder();
		// len must not exceed data.length, or the loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < len; i++) {
			// Formatter prints a negative byte as its unsigned value, so (byte) -1 becomes "ff ";
			// the line keeps a trailing space.
			sb.append(String.format("%02x ", data[i]));
		}
		Log.d(tag, sb.toString());
	}

	public static boolean isChinese(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Compares only the language code, so any region or script of Chinese counts as Chinese.
		return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
	}
}
