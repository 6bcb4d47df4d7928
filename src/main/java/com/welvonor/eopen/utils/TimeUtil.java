/*
 * Formats timestamps for display, and also serves as a base for tasks that repeat on a daemon
 * Timer.
 */
package com.welvonor.eopen.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtil {
	
	public static String handTime(String time){		
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
        String data = null;
        if (StringUtils.isEmpty(time)) {
			return "";
		}else{
			try {  
				 Date dates = s.parse(time); 
				 long seconds = (System.currentTimeMillis() - dates.getTime()) / 1000;
				 // Counts whole elapsed days: 200000 s is 2 days and shows the first 10 characters
				 // of time, while 90000 s is 1 day and shows 昨天; future times give negative counts
				 // and fall through to 刚刚.
				 if(seconds/(60*60*24) > 1){
					 data = time.substring(0, 10);
				 }else if(seconds/(60*60*24) > 0){
					 data = "昨天";
				 }else if(seconds/(60*60) > 0){
					 data = seconds/(60*60) + "小时前";
				 }else if(seconds/(60) > 0){
					 data = seconds/(60) + "分钟前";
				 }else{
					 data = "刚刚";
				 }
			 } catch (ParseException e) {  
			  // A parse failure leaves data null, so null is returned, unlike the "" returned for
			  // empty input.
			  e.printStackTrace();  
			 }
		}
		return data;
	}
	
	 public static String getTime(long timeStr){    
	      Date dat = new Date(timeStr); 
	      GregorianCalendar gc = new GregorianCalendar();    
	      gc.setTime(dat);    
	      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
	      return format.format(gc.getTime());
	 }

	/** Seconds between two calls of exec() once start() has run. */
	private int intervalSec;

	/**
	 * A repeating timer: start() calls exec() every intervalSec seconds on a background thread.
	 */
	public TimeUtil(int intervalSec) {
		this.intervalSec = intervalSec;
	}

	/** Runs on each tick; subclasses override it. */
	public void exec() {
	}

	public void start() {
		// Timer(true) runs on a daemon thread, and the first run comes one interval after start;
		// intervalSec must be positive or schedule throws IllegalArgumentException.
		new java.util.Timer(true).schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				exec();
			}
		}, intervalSec * 1000L, intervalSec * 1000L);
	}
}
