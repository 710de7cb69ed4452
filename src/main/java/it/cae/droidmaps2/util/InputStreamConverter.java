/*
 * Reads a stream line by line into one string in the platform default charset, then closes the
 * stream.
 */
package it.cae.droidmaps2.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InputStreamConverter {


	public final static String ToString(InputStream stream) {
		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder stringBuilder = new StringBuilder();
        
        String line;
        try {
        	// Each line gets "\n" appended, so CR LF endings become LF and the last line read also
        	// ends with a newline. On a read error the text gathered so far is returned.
        	while ((line = bufferReader.readLine()) != null) {
        		stringBuilder.append(line + "\n");
        	}
        } catch(	Exception e) {
        	System.err.println(e.toString());
        } finally {
        	try{
        		stream.close();
	        }catch(	Exception e){
	        	System.err.println(e.toString());
	        }        	
        }
        return stringBuilder.toString();
	}
	
}
