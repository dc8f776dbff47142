package com.evrinia.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AuthenticationUtils {

	public static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * This method returns the non passed integer number of days
	 * from today until the specified date
	 * 
	 * @param sExpDate
	 * @return 0 if empty string, the expiration days left if not.
	 */
	public static int expirationDaysLeft(String sExpDate) {
		int daysLeft = 0;
		
		if (!"".equals(sExpDate)) {
			// Integer division truncates toward zero, so partial days are dropped: 36 hours left
			// gives 1. A past date yields 0, because negatives are clamped to 0.
			long daysDiff = getMilisLeft(sExpDate,false)/(24*60*60*1000); 
			daysLeft = (int) daysDiff;
		}
		
		return daysLeft;
	}

	/**
	 * This method returns the non passed integer number of hours
	 * from now until the specified date
	 * 
	 * @param sExpDate
	 * @return 0 if empty string, the expiration hours left if not.
	 */
	public static int expirationHoursLeft(String sExpDate) {
		int hoursLeft = 0;
		
		if (!"".equals(sExpDate)) {
			long hoursDiff = getMilisLeft(sExpDate,false)/(60*60*1000); 
			hoursLeft = (int) hoursDiff;
		}
		
		return hoursLeft;
	}
	
	/**
	 * This method returns the lifespan or amount of miliseconds
	 * between a given expiration date and the current date
	 * 
	 * @param sExpDate
	 * @param acceptsNegative whether a past date yields a negative value instead of 0
	 * @return A Long representing the lifespan in miliseconds, 0 if the date cannot be parsed
	 */
	public static Long getMilisLeft(String sExpDate,boolean acceptsNegative) {
		Date expDate;
		Date todayDate;
		Long milisLeft;
		Timestamp expTimeStamp;
		Timestamp todayTimeStamp;
		Calendar calendarExp;
		Calendar calendarToday;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);
		// The expiration string is read as UTC whatever the device time zone is.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			expDate = dateFormat.parse(sExpDate);
			todayDate = new Date();
			
			expTimeStamp = new Timestamp(expDate.getTime());
			todayTimeStamp = new Timestamp(todayDate.getTime());
			
			// The comparison is strictly greater, so a date equal to now takes the else branch and
			// yields 0 rather than being clamped.
			if(todayTimeStamp.compareTo(expTimeStamp)>0 && !acceptsNegative) {
				milisLeft = 0L;
			} else {
				calendarExp = Calendar.getInstance();
				calendarExp.setTime(expDate);
				calendarToday = Calendar.getInstance();
				calendarToday.setTime(todayDate);
				milisLeft = calendarExp.getTimeInMillis()-calendarToday.getTimeInMillis();
			}
			
		} catch (ParseException e) {
			// An unparseable date gives 0 as well, so callers cannot tell it apart from an expired
			// date.
			milisLeft = 0L;
		}
		
		return milisLeft;
	}
	
	public static long millisecondsFromToday(final String date) {
		long returnValue = 0l;
		if (!"".equals(date)) {
			returnValue = getMilisLeft(date, true);
		}
		return returnValue;
	}

	public static long millisecondsOfDays(final int days) {
		// The long literals make the product long before it is multiplied, so 30 days gives
		// 2592000000 without int overflow.
		return (days * 24l * 60l * 60l * 1000l);
	}

	public static int daysOfMilliseconds(final long milliseconds) {
		// The value truncates toward zero, and results beyond the int range wrap when passed
		// through intValue().
		return Long.valueOf(milliseconds / (24l * 60l * 60l * 1000l)).intValue();
	}
	
}
