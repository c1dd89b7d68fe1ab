/*
 * Reports today's weekday, formats the current time, compares yyyy-MM-dd day strings, and
 * classifies today against a fixed start and end day to tell whether the app may run.
 */
package cn.daltetor.comm;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatetimeUtils {
	
	//err: 0=time is ok; 1=time is too early; 2=time is expire
	public static final int DAY_IS_OK = 0 ;
	public static final int DAY_IS_TOO_EARLY = 1 ;
	public static final int DAY_IS_EXPIRE = 2 ;
	
	public static final String beginDate = "2014-08-20";
	public static final String expireDate = "2015-05-30";
	
	
	/**
	 * 获取当前是星期几
	 * 
	 * @return
	 */
	public static int getWeekOfDate() {
		  Calendar cal = Calendar.getInstance();
		  Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		  cal.setTime(curDate);
		  // Calendar numbering runs from 1 for Sunday to 7 for Saturday.
		  return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	
	/**
	 * 取当前时间的字符串表示
	 */
	public static String getCurrentDate(String format) {
	    if (format == null) {
	        format = "yyyy-MM-dd HH:mm:ss";
	    }
	    // Uses the device's default locale and time zone.
	    SimpleDateFormat dformat = new SimpleDateFormat(format);
	    return dformat.format(new Date());
	}
	
	/**
	 * 判断day1是否大于day2
	 * 
	 * @param day1
	 * @param day2
	 * @return true or false
	 */
	public static boolean isDayAfter(String day1, String day2) throws ParseException {
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    Date date1 = sdf.parse(day1);
	    Date date2 = sdf.parse(day2);
	    // Only a strictly later day counts, so equal days give false.
	    return date1.after(date2);
	}
	
	
	/**
	 * @Title: checkAppExpire
	 * @return 0=time is ok; 1=time is too early; 2=time is expire
	 */
	public static int checkAppExpire(){
		// The current day uses the same pattern as the bounds, so all three parse alike.
		String now = DatetimeUtils.getCurrentDate("yyyy-MM-dd");
		try {
			Log.d("datetime",java.lang.Boolean.toString(DatetimeUtils.isDayAfter(beginDate, now))
					+ java.lang.Boolean.toString(DatetimeUtils.isDayAfter(now, expireDate)));
		} catch (
				ParseException e1) {
			e1.printStackTrace();
		}
		try {
			// Both bounds are inclusive: on beginDate or on expireDate itself neither check is
			// true, so the result is DAY_IS_OK.
			if(DatetimeUtils.isDayAfter(beginDate, now)){
				return DAY_IS_TOO_EARLY;
			}
			else if(DatetimeUtils.isDayAfter(now, expireDate)){
				return DAY_IS_EXPIRE;
			}
			else{
				return DAY_IS_OK;
			}
		} catch (
				ParseException e) {
			e.printStackTrace();
		}
		
		// Reached only when a day string fails to parse, and that case is treated as expired.
		return DAY_IS_EXPIRE ;
	}
}
