/*
 * Turns a signed minute offset into a TimeZone through a custom GMT ID.
 */
package it.cae.droidmaps2.util;

import java.util.TimeZone;

public class TZConverter {

	
	public static TimeZone FromMinutes(int i){
		
		if(i==0)
			return TimeZone.getTimeZone("UTC");
		
		if(i<0){
			i*=-1;
			return TimeZone.getTimeZone(FromMinutesSign(i,"-"));
		}
		
		return TimeZone.getTimeZone(FromMinutesSign(i,"+"));
	}
	
	private static String FromMinutesSign(int i,String sign){
		
		// For example, 330 gives "GMT+0530" and -90 gives "GMT-0130"; hours and minutes are each
		// padded to two digits.
		int hours = i / 60;
		int minutes = i - (60*hours); 
		
		String ret = sign;

		if (hours<10)
			ret += "0";
		ret += String.valueOf(hours);
		
		if (minutes<10)
			ret += "0";
		ret += String.valueOf(minutes);
		
		return "GMT"+ret;
	}
	
}
