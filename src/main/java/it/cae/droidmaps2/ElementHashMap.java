/*
 * One list row held as string fields (statName, descC, um, value, increment, dateLastRead, state),
 * ordered by a process-wide sort key and direction. setOrder writes the static OrderBy and
 * AscDesc, and every compareTo call reads them. Call it before sorting; it changes the order for
 * all instances at once. compareTo compares the selected field as text, as a number or as a time.
 * Where coded, it breaks ties with a second text field, then multiplies by AscDesc so that
 * descending order reverses the sign.
 */
package it.cae.droidmaps2;

import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class ElementHashMap extends HashMap<String, String> implements Comparable<ElementHashMap> {
	private static final long serialVersionUID = 13071973L;

	/**
	 * Sort keys passed to setOrder, each matching one case of compareTo's switch; any other value
	 * leaves result 0, so all rows compare equal.
	 */
	public static final int ORDER_BY_STATNAME = 0;
	public static final int ORDER_BY_DESC = 1;
	public static final int ORDER_BY_VALUE = 2;
	public static final int ORDER_BY_UM = 3;
	public static final int ORDER_BY_INCREMENT = 4;
	public static final int ORDER_BY_DATETIME = 5;
	public static final int ORDER_BY_STATE = 6;
	
	/**
	 * Multiplier applied to the final result: 1 keeps the natural order and -1 reverses it.
	 */
	public static final int ORDER_ASC = 1;
	public static final int ORDER_DESC = -1;
	
	public static int OrderBy = ElementHashMap.ORDER_BY_DESC;
	public static int AscDesc = ElementHashMap.ORDER_ASC;

	/**
	 * Default-locale symbols; their decimal separator is replaced by '.' so text like "3,5" can be
	 * parsed by Double.parseDouble.
	 */
	private final DecimalFormatSymbols dfs = new DecimalFormatSymbols();

    /**
     * Static state shared by every instance; set it before Collections.sort so every comparison in
     * one sort uses the same key.
     */
    public static void setOrder(int orderBy, int ascDesc) {
		ElementHashMap.OrderBy = orderBy;
		ElementHashMap.AscDesc = ascDesc;
	}
    @Override
    public int compareTo(ElementHashMap another) {
	    int result = 0;
	    
	    String descC = this.get("descC");
	    String descC2 = another.get("descC");
	    String statName = this.get("statName");
	    String statName2 = another.get("statName");
	    
	    // The statName and descC comparisons are skipped unless both fields are non-null.
	    // Elsewhere toString is called on the field, so a missing key throws. In the value,
	    // increment and state cases that exception is caught and the rows compare 0; in the um and
	    // dateLastRead cases it reaches the caller.
	    switch(ElementHashMap.OrderBy) {
	    case ElementHashMap.ORDER_BY_UM:
	    	// Equal units are broken by statName, then descC; if either statName is null the
	    	// result stays 0.
	    	if(this.get("um").toString().compareToIgnoreCase(another.get("um").toString()) == 0) {
		    	if(statName != null && statName2 != null) {
		    		if(statName.compareToIgnoreCase(statName2) == 0) {
			    		if(descC != null && descC2 != null) {
			    			result = descC.compareToIgnoreCase(descC2);
		    			}
		    		}
		    		else {
		    			result = statName.compareToIgnoreCase(statName2);
		    		}
		    	}
		    }
	    	else {
	    		result = this.get("um").toString().compareToIgnoreCase(another.get("um").toString());
	    	}
	    	break;
	    case ElementHashMap.ORDER_BY_STATNAME:
    		if(statName != null && statName2 != null) {
    			result = statName.compareToIgnoreCase(statName2);
    			if(result == 0) {
		    		if(descC != null && descC2 != null) {
		    			result = descC.compareToIgnoreCase(descC2);
	    			}
	    		}
    		}
    		break;
	    // Default key: descC first, then statName for equal descriptions. For example, "Rain" and
	    // "rain" compare 0 and the station names decide.
	    case ElementHashMap.ORDER_BY_DESC:	
	    	if(descC != null && descC2 != null) {
	    		result = descC.compareToIgnoreCase(descC2);
	    		if(result == 0) {
		    		if(statName != null && statName2 != null) {
		    			result = statName.compareToIgnoreCase(statName2);
	    			}
	    		}
	    	}
	    	break;
	    case ElementHashMap.ORDER_BY_VALUE:
	    	try {
		    	// An empty value sorts before a non-empty one in ascending order; two empties are
		    	// equal.
		    	if(this.get("value").toString().equals("") && !another.get("value").toString().equals("")) {
		    		result = -1;
		    	}
		    	else if(!this.get("value").toString().equals("") && another.get("value").toString().equals("")) {
		    		result = 1;
		    	}
		    	else if(this.get("value").toString().equals("") && another.get("value").toString().equals("")) {
		    		result = 0;
		    	}
		    	else {
		    		// Example: with ',' as separator, "12,5" becomes "12.5" and sorts below "13".
		    		// A parse failure is caught and leaves result 0.
		    		double v1 = Double.parseDouble(this.get("value").toString().replace(dfs.getDecimalSeparator(), '.'));
		    		double v2 = Double.parseDouble(another.get("value").toString().replace(dfs.getDecimalSeparator(), '.'));
		    		if(v1 < v2)
		            {
		                result = -1;
		            }
		            else if(v1 == v2)
		            {
		                result = 0;
		            }
		            else if(v1 > v2)
		            {
		                result = 1;
		            }
		    	}	
	    	}
	    	catch(Exception e) {
	    		
	    	}
	    	break;
	    case ElementHashMap.ORDER_BY_INCREMENT:
	    	try {
		    	if(this.get("increment").toString().equals("") && !another.get("increment").toString().equals("")) {
		    		result = -1;
		    	}
		    	else if(!this.get("increment").toString().equals("") && another.get("increment").toString().equals("")) {
		    		result = 1;
		    	}
		    	else if(this.get("increment").toString().equals("") && another.get("increment").toString().equals("")) {
		    		result = 0;
		    	}
		    	else {
		    		// Same numeric scheme as value, applied to increment.
		    		double v1 = Double.parseDouble(this.get("increment").toString().replace(dfs.getDecimalSeparator(), '.'));
		    		double v2 = Double.parseDouble(another.get("increment").toString().replace(dfs.getDecimalSeparator(), '.'));
		    		if(v1 < v2)
		            {
		                result = -1;
		            }
		            else if(v1 == v2)
		            {
		                result = 0;
		            }
		            else if(v1 > v2)
		            {
		                result = 1;
		            }
		    	}	
	    	}
	    	catch(Exception e) {
	    		
	    	}
	    	break;
	    case ElementHashMap.ORDER_BY_DATETIME:
	    	
	    	Calendar c1 = null;
	    	Calendar c2 = null;
	    	
	    	// dateLastRead holds either "HH:mm" (5 characters) or "dd/MM/yyyy HH:mm" (16
	    	// characters). Any other length leaves that calendar at the current UTC date and time,
	    	// with seconds zeroed.
	    	if(this.get("dateLastRead").toString().equals("") && !another.get("dateLastRead").toString().equals("")) {
	    		result = -1;
	    	}
	    	else if(!this.get("dateLastRead").toString().equals("") && another.get("dateLastRead").toString().equals("")) {
	    		result = 1;
	    	}
	    	else if(this.get("dateLastRead").toString().equals("") && another.get("dateLastRead").toString().equals("")) {
	    		result = 0;
	    	}
	    	else {
	    		int day = 0;
		    	int month = 0;
		    	int year = 0;
		    	int hour = 0;
		    	int minutes = 0;
	    		try {
	    			
	    			// Both calendars start at the current UTC instant with seconds and
	    			// milliseconds cleared, so only the parsed fields make them differ and equal
	    			// times test as equal.
	    			c1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	    			c1.set(Calendar.SECOND, 0);
	    			c1.set(Calendar.MILLISECOND, 0);
	            	
	            	c2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	            	c2.set(Calendar.SECOND, 0);
	    			c2.set(Calendar.MILLISECOND, 0);
	    			
	    			// Time-only form, e.g. "09:30": hour 9 and minute 30 are set on today's UTC
	    			// date.
	    			if(this.get("dateLastRead").toString().length() == 5) {
	    				hour = Integer.parseInt(this.get("dateLastRead").toString().substring(0, 2));
	    		    	minutes = Integer.parseInt(this.get("dateLastRead").toString().substring(3, 5));
	    		    	
	    		    	c1.set(Calendar.HOUR_OF_DAY, hour);
	    		    	c1.set(Calendar.MINUTE, minutes);
	    			}
	    			else if(this.get("dateLastRead").toString().length() == 16) {
	    				day = Integer.parseInt(this.get("dateLastRead").toString().substring(0, 2));
	    				month = Integer.parseInt(this.get("dateLastRead").toString().substring(3, 5));
	    				year = Integer.parseInt(this.get("dateLastRead").toString().substring(6, 10));
	    				hour = Integer.parseInt(this.get("dateLastRead").toString().substring(11, 13));
	    				minutes = Integer.parseInt(this.get("dateLastRead").toString().substring(14, 16));

	    				c1.set(Calendar.DAY_OF_MONTH, day);
		    			// Calendar months are zero-based, so "03" becomes 2.
		    			c1.set(Calendar.MONTH, month - 1);
		    			c1.set(Calendar.YEAR, year);
		    	    	c1.set(Calendar.HOUR_OF_DAY, hour);
		    	    	c1.set(Calendar.MINUTE, minutes);
	    			}
	    			
	    			if(another.get("dateLastRead").toString().length() == 5) {
	    				hour = Integer.parseInt(another.get("dateLastRead").toString().substring(0, 2));
	    		    	minutes = Integer.parseInt(another.get("dateLastRead").toString().substring(3, 5));
	    		    	
	    		    	c2.set(Calendar.HOUR_OF_DAY, hour);
	    		    	c2.set(Calendar.MINUTE, minutes);
	    			}
	    			else if(another.get("dateLastRead").toString().length() == 16) {
	    				day = Integer.parseInt(another.get("dateLastRead").toString().substring(0, 2));
	    				month = Integer.parseInt(another.get("dateLastRead").toString().substring(3, 5));
	    				year = Integer.parseInt(another.get("dateLastRead").toString().substring(6, 10));
	    				hour = Integer.parseInt(another.get("dateLastRead").toString().substring(11, 13));
	    				minutes = Integer.parseInt(another.get("dateLastRead").toString().substring(14, 16));
	    				
	    				c2.set(Calendar.DAY_OF_MONTH, day);
		    			c2.set(Calendar.MONTH, month - 1);
		    			c2.set(Calendar.YEAR, year);
		    	    	c2.set(Calendar.HOUR_OF_DAY, hour);
		    	    	c2.set(Calendar.MINUTE, minutes);
	    			}
	    			
	            	// A parse failure inside this try is caught and leaves result 0.
	            	if(c1.before(c2))
	            	{
	            		result = -1;
	            	}
	            	else if(c1.equals(c2))
	            	{
	            		result = 0;
	            	}
	            	else if(c1.after(c2))
	            	{
	            		result = 1;
	            	}
	    		}
	    		catch(Exception e) {
	    			
	    		}
	    	}

	    	break;
	    case ElementHashMap.ORDER_BY_STATE:
	    	try {
		    	if(this.get("state").toString().equals("") && !another.get("state").toString().equals("")) {
		    		result = -1;
		    	}
		    	else if(!this.get("state").toString().equals("") && another.get("state").toString().equals("")) {
		    		result = 1;
		    	}
		    	else if(this.get("state").toString().equals("") && another.get("state").toString().equals("")) {
		    		result = 0;
		    	}
		    	else {
		    		// Compared as integers, so "2" sorts before "10", where text order would
		    		// reverse them.
		    		int v1 = Integer.parseInt(this.get("state").toString());
		    		int v2 = Integer.parseInt(another.get("state").toString());
		    		if(v1 < v2)
		            {
		                result = -1;
		            }
		            else if(v1 == v2)
		            {
		                result = 0;
		            }
		            else if(v1 > v2)
		            {
		                result = 1;
		            }
		    	}	
	    	}
	    	catch(Exception e) {
	    		
	    	}
	    	break;
	    }
        // Example: descending (AscDesc -1) turns a result of -1 into 1, placing this row later.
        return result * ElementHashMap.AscDesc;
    }
}
