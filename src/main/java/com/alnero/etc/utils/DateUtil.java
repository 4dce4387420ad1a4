/*
 * Static date helpers: the day count of a month, a check for the nightly recharge ban, and today's
 * date and time as compact strings, all from the default Calendar and time zone.
 */
package com.alnero.etc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * 获取月的最大天数
	 * 
	 * @param year
	 * @param month
	 */
	public static int getLastDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// month is 1-based and turned 0-based above; rolling day 1 back by one wraps within the
		// month to its last day, so month 2 of a leap year gives 29.
		cal.roll(Calendar.DAY_OF_MONTH, -1);
		int maxDate = cal.get(Calendar.DAY_OF_MONTH);
		System.out.println("该月最大天数:" + maxDate);
		return maxDate;
	}
	
	
	/**
	 * 晚上22：00至第二天02：00这个时间不能进行充值
	 * @throws ParseException 
	 */
	public static boolean limitRechargeTime(String timesst,boolean isNow) throws ParseException{
		// Returns false from 22:00 through 02:00 of the next day, inclusive: 23:30 and 01:00 give
		// false, 10:00 gives true.
		boolean isRecharge = true;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long times = 0;
		if(isNow){
			times = System.currentTimeMillis();
		}else{
			// timesst must match the pattern or parse throws; when isNow is true it is ignored.
			times = df.parse(timesst).getTime();
		}
		Date now = new Date(times);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		long startTimes = df.parse(year + "-" + month + "-" + day + " 22:00:00").getTime();
		// SimpleDateFormat is lenient by default, so on a month's last day, day + 1 rolls into the
		// first of the next month.
		long endTimes = df.parse(year + "-" + month + "-" + (day + 1) + " 02:00:00").getTime();
		// 当天凌晨02:00之前也属于前一晚的禁止时段
		long earlyEndTimes = df.parse(year + "-" + month + "-" + day + " 02:00:00").getTime();
		if((times >= startTimes && times <= endTimes) || times <= earlyEndTimes){
			System.out.println("晚上10点至第二天2点内不能充值");
			isRecharge = false;
		}else{
			System.out.println("正常充值");
		}
		return isRecharge;
	}
	
	/**
	 * 获取当前日期
	 */
	public static String getDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new Date());
	}
	
	/**
	 * 获取当前时间
	 */
	public static String getTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		return sdf.format(new Date());
	}
	
}
