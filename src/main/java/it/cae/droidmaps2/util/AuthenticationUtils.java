/*
 * Builds an HTTP Basic Authorization value by Base64-encoding the default-charset bytes of
 * user:password. When TickStart is non-empty, the encoded string is user:password:TickStart
 * instead. Also checks that a username is non-null and non-empty.
 */
package it.cae.droidmaps2.util;

import android.content.Context;

import org.kobjects.base64.Base64;

public class AuthenticationUtils {
    public static String createAuthenticationToken( String userName, String password, String TickStart ) {	
		String auth;
		if ( TickStart.equals("") ) {
			auth = userName + ":" + password;
		}
		else {
			auth = userName + ":" + password + ":" + TickStart;			
		}
		
    	 auth = "Basic " + Base64.encode(auth.getBytes());
         return auth;
    }
    
    public static boolean isValidUsername(String username, Context context) {
    	boolean ret = false;
    	
    	if ((username != null) && !username.equals("")) {
    		ret = true;
    	} else {
    		ret = false;
    	}
    	
		return ret;
    }
}
