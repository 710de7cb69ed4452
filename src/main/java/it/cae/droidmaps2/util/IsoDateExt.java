/*
 * Converts between Date values and ISO 8601 style strings, and snaps dates to the start or end of
 * their day. Formatting either appends a stored GMT offset in minutes or builds UTC text by hand
 * with dd. Parsing reads fixed character positions and uses TZConverter to turn a minute offset
 * into a TimeZone. DATE and TIME are bit flags, and DATE_TIME combines both.
 */
package it.cae.droidmaps2.util;

import it.cae.droidmaps2.PersistentStorage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class IsoDateExt {

	  public static final int DATE = 1;     // YYYY-MM-DD
	  public static final int TIME = 2;     // HH:MM:SS.mmmZ
	  public static final int DATE_TIME = 3;  // YYYY-MM-DDTHH:MM:SS.mmmZ

	  /**
	   * Writes data as exactly two decimal digits, so it only works for 0 to 99. A four-digit year
	   * therefore goes through it twice, century first and then year.
	   */
	  static void dd(StringBuffer sb, int data){
	    sb.append((char)((data/10) + '0'));
	    sb.append((char)((data%10) + '0'));
	  }
	  
	
	  /**
	   * Formats in local time with the offset held in PersistentStorage, through
	   * dateToStringISOcustomGMT.
	   */
	  public static String dateToString(Date date, int option){
		  return dateToStringISOcustomGMT(date,PersistentStorage.data.getGMTOffset());
	  }
	  
	  
	  
	  public static String dateToString(Date date, int option, String caller){

		    Calendar cal = Calendar.getInstance();

		    // set timezone to UTC (GMT+0)
		    cal.setTimeZone(TimeZone.getTimeZone("GMT"));

		    // set calendar to date to be converted
		    cal.setTime(date);

		    // start with empty string buffer
		    StringBuffer sb = new StringBuffer();

		    if((option & DATE) != 0){

		      int year = cal.get(Calendar.YEAR);
		      dd(sb, year / 100);   // century
		      dd(sb, year % 100);   // year

		      sb.append('-');

		      // month of year - note that January = 0 in Java, but January = 1 in ISO8601
		      int moy = cal.get(Calendar.MONTH) + 0 + 1;
		      dd(sb, moy);

		      sb.append('-');

		      dd(sb, cal.get(Calendar.DAY_OF_MONTH));   // day of month
		      // The T separator is written only when both bits are set, because TIME alone
		      // produces no date part.
		      if(option == DATE_TIME)
		    	  sb.append("T");
		    }

		    if((option & TIME) != 0){

		      dd(sb, cal.get(Calendar.HOUR_OF_DAY));   // hour
		      sb.append(':');
		      dd(sb, cal.get(Calendar.MINUTE));        // minutes
		      sb.append(':');
		      dd(sb, cal.get(Calendar.SECOND));        // seconds
		      sb.append('.');

		      // milliseconds as three digits
		      int msec = cal.get(Calendar.MILLISECOND);
		      // The hundreds digit goes first and then two more digits, so 45 ms becomes "045", as
		      // in 09:05:03.045Z.
		      sb.append((char)((msec / 100) + '0'));
		      dd(sb, msec % 100);

		      // put out "Zulu" time zone to indicate UTC

		      sb.append('Z');
		    }
		    
		    return sb.toString();
	}

	  public static Date stringToDate(String s, int option){
		  return stringToDate(s, option,0);
	  }
	
	  public static Date stringToDate(String s, int option, int tzoffset){

		  Calendar cal = Calendar.getInstance();
		  // Strings without a zone suffix are read in the zone built from tzoffset minutes; an
		  // offset of 0 gives UTC.
		  TimeZone ltz = TZConverter.FromMinutes(tzoffset);
		  cal.setTimeZone(ltz);
		  
		  int pos =0;

		  if((option & DATE) != 0){
			  
			  int i=0;
			  
			  int year = Integer.parseInt(s.substring(i, i+4));
			  i+=5;
			  int month =  Integer.parseInt(s.substring(i, i+2));
	          i+=3; 
	          int moy = month;
			  int day = Integer.parseInt(s.substring(i, i+2));
			  i+=2+1;
			  cal.set(Calendar.YEAR, year);
			  cal.set(Calendar.MONTH, moy - 0 - 1);
			  cal.set(Calendar.DAY_OF_MONTH, day);

			  // With i now 11, a date-only option or a string shorter than 11 characters, such as
			  // a bare YYYY-MM-DD, returns midnight in the tzoffset zone.
			  if(option != DATE_TIME || s.length() < i){
				  cal.set(Calendar.HOUR_OF_DAY, 0);
				  cal.set(Calendar.MINUTE, 0);
				  cal.set(Calendar.SECOND, 0);
				  cal.set(Calendar.MILLISECOND, 0);
				  return cal.getTime();
				    }

			  
			  // move over T to time part

			  s = s.substring(i);
			  pos = 0;
		  }
		  else
			  cal.setTime(new Date(0));

		  // Hour, minute and second sit at positions 0-1, 3-4 and 6-7, which leaves pos at 8,
		  // where a fraction or zone may follow.
		  int hour = Integer.parseInt(s.substring(pos, pos+2));
		  pos+=2+1;
		  int minute = Integer.parseInt(s.substring(pos, pos+2));
		  pos+=2+1;
		  int second = Integer.parseInt(s.substring(pos, pos+2));
		  pos+=2;

		    cal.set(Calendar.HOUR_OF_DAY, hour);
		    cal.set(Calendar.MINUTE, minute);
		    cal.set(Calendar.SECOND, second);


		  // parse and add milliseconds
		    char d = pos < s.length() ? s.charAt(pos) : ' ';
		  if(d == '.'){
		    int ms =0;
		    // Fraction digits weigh 100, 10 and 1, and any further digit is multiplied by 0. So
		    // ".5" gives 500 ms and ".12345" gives 123 ms.
		    int mplier = 100;
		    for(pos++;pos < s.length();pos++){
		      d = pos < s.length() ? s.charAt(pos) : ' ';
		      if(d < '0' || d > '9') break;
		      ms += (d-'0') * mplier;
		      mplier/=10;
		    }
		    cal.set(Calendar.MILLISECOND, ms);
		      }
		  else
			  cal.set(Calendar.MILLISECOND, 0);

		  if(pos < s.length()){

			  // A trailing +hh:mm or -hh:mm becomes a GMT zone ID and Z becomes GMT, so the fields
			  // already set are read in that zone rather than tzoffset. Any other suffix throws.
			  if(s.charAt(pos) == '+' || s.charAt(pos) == '-'){
		      
			cal.setTimeZone(TimeZone.getTimeZone("GMT"+s.substring(pos)));
		    }
			  else
				  if(s.charAt(pos)=='Z'){

		    	cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		    }
				  else
					  throw new RuntimeException("illegal time format!");
		  }
		  return cal.getTime();
	}
	
	private static String dateToStringISOcustomGMT(Date date, int offset){
		// Offset is in minutes: 90 gives "+01:30", -330 gives "-05:30", and 0 becomes "Z". The
		// date and time themselves are formatted in the default zone.
		int hours = Math.abs(offset / 60);
		int minutes = Math.abs(offset % 60);
		String tzOffset = offset > 0 ? "+" : "-";

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		String newoffset = dateFormat.format(date) + "T" + timeFormat.format(date) + tzOffset + String.format("%02d", hours) + ":" + String.format("%02d", minutes);
		
	    
	    if (offset == 0)
	    	newoffset = dateFormat.format(date) + "T" + timeFormat.format(date) +  "Z";
	    
		return newoffset;
	}
	
	public static Date resetToDayInit(Date d){
		
        Calendar cal = new GregorianCalendar();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
		
	}
	
	/**
	 * Sets 23:59:59 with milliseconds at zero, in the default time zone; resetToDayInit gives
	 * midnight the same way.
	 */
	public static Date resetToDayEnd(Date d){
		
        Calendar cal = new GregorianCalendar();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
		
	}

	
		
}
