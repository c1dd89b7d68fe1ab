/*
 * Turns a string-array resource into a modifiable ArrayList, so callers can add or remove entries.
 */
package cn.daltetor.comm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

public class StringUtils {

	public static ArrayList<String> loadStringArray(Context context, int arrayRes) {
		return new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(arrayRes)));
	}
}
