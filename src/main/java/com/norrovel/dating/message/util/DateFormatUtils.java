/*
 * Converts chat timestamps between strings and Date objects, using the pattern with a literal 'T'
 * and 'Z' as the shared form. Parsing goes through stringToDate, whose shared formatter reads in
 * the device's default zone, or stringToDateLocal, which reads as UTC. On empty or unparseable
 * input, both fall back to the current time shifted by IMManager.TimeDifference. LocalToDateGTM
 * and GTMToLocal reshape plain or offset-suffixed text into the 'T' form before converting.
 */
package com.norrovel.dating.message.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.am.utility.utils.DateTimeUtil;
import com.norrovel.dating.message.im.IMManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtils {
	public static  String time_format11 ="yyyy-MM-dd HH:mm:ss";
	public static  String time_format_time_zone ="yyyy-MM-dd'T'HH:mm:ss'Z'";
	/**
	 * Used by stringToDate with the default zone and locale; the quoted 'Z' is literal text, so it
	 * says nothing about the zone while parsing.
	 */
	public static DateFormat format = new SimpleDateFormat(time_format_time_zone);
	
	/**
	 * 显示时间规则
	 * 
	 * @param currentTime
	 *            当前时间
	 * @param newestMsgTime
	 *            对方消息时间
	 * @return 空
	 */
	public static String getChatTimeShow(@NonNull Date currentTime, @NonNull Date newestMsgTime) {
		if (DateTimeUtil.getOffectMinutes(currentTime.getTime(), newestMsgTime.getTime()) > 5) {
		}
		return "";
	}
	
	public static Date stringToDate(String time){
        try {
    		if(!TextUtils.isEmpty(time)){
    			return format.parse (time);
    		}
        } catch (ParseException e) {
             e.printStackTrace();
        }
        // Fallback for empty, null or unparseable input: now plus the server offset minus the
        // zone's raw offset, so with a raw offset of +2 h and zero difference it is two hours
        // before now.
        return new Date(System.currentTimeMillis() + IMManager.TimeDifference - TimeZone.getDefault().getRawOffset());
	}
	
	public static Date stringToDateLocal(String time){
		DateFormat format=new SimpleDateFormat(time_format_time_zone);
		// Unlike stringToDate, this uses its own UTC formatter, and its fallback adds only the
		// server offset.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
    		if(!TextUtils.isEmpty(time)){
    			return format.parse (time);
    		}
        } catch (ParseException e) {
             e.printStackTrace();
        }
        return new Date(System.currentTimeMillis()+IMManager.TimeDifference);
	}
	/**
	 * 用于把本地时间转化为GTN时区的时间
	 *
	 ***/
	public static Date LocalToDateGTM(String LocalDate){
		Date date;
		// Text in the 'T' form is parsed directly; other text must match "yyyy-MM-dd HH:mm:ss",
		// and if parsing fails it falls back to stringToDate on the raw text, which yields the
		// fallback time.
		if(LocalDate.contains("T")){
			date=stringToDate(LocalDate);
		}else{
			SimpleDateFormat format1=new SimpleDateFormat(time_format11,Locale.ENGLISH);
			if(LocalDate==null){
				date=stringToDate(LocalDate);
			}else{
				try{
					format1.setTimeZone(TimeZone.getDefault());
					Date result_date=format1.parse(LocalDate);
					long result_time=result_date.getTime();
					// "GMT00:00" has no sign or colon after GMT, so TimeZone falls back to GMT;
					// the text is re-formatted in stringToDate's 'T' pattern and goes through its
					// default-zone parser.
					format1.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
					format1.applyPattern(time_format_time_zone);
					date= stringToDate(format1.format(result_time));
				}catch (Exception e){
					e.printStackTrace();
					date=stringToDate(LocalDate);
				}
			}
		}
		return date;
	}

	/**
	 *用于把服务器GTM的时间转化为本地时间
 	 */
	public static String GTMToLocal( String GTMDate){
		// Expects a date, a 'T', a time and a six-character suffix such as "+05:30", which is
		// dropped and replaced by 'Z'; text without 'T' or too short throws here, before the try
		// block.
		int tIndex = GTMDate.indexOf("T");
		String dateTemp = GTMDate.substring(0,tIndex);
		String timeTemp =  GTMDate.substring(tIndex+1,GTMDate.length()-6);
		String convertString = dateTemp+"T"+timeTemp+"Z";
		SimpleDateFormat format1=new SimpleDateFormat(time_format_time_zone,Locale.ENGLISH);
		if(GTMDate==null){
			return GTMDate;
		}
		try {
			format1.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
			// convertString is rebuilt in the 'T' pattern, so the time is read as GMT and
			// written back in the default zone.
			Date result_date=format1.parse(convertString);
			long result_time=result_date.getTime();
			format1.setTimeZone(TimeZone.getDefault());
			String formateTiem=format1.format(result_time);
			return  formateTiem;
		}catch (Exception e){
			e.printStackTrace();
			return GTMDate;
		}

	}

}
