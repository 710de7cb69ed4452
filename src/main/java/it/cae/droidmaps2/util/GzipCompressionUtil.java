/*
 * Opens a SOAP service connection and turns some status texts found in response header values into
 * IOExceptions. It returns the response body and the header list together in a Tuple. When a
 * Content-Encoding header is present, the body is gunzipped fully into memory first. dumpResponse
 * copies a body into a string and still hands back a readable stream over the same bytes.
 */
package it.cae.droidmaps2.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

public class GzipCompressionUtil {

	/**
	 * The passed-in stream is replaced: the result is the connection's input stream, or its error
	 * stream when connecting or opening fails with an IOException.
	 */
	public static Tuple readGzipStream(InputStream is, SoapEnvelope soapEnvelope, ServiceConnection conn) throws IOException, XmlPullParserException {

		List retHeaders = null;
		
		try {

			conn.connect();
			
			retHeaders = conn.getResponseProperties();
			// The Exceptions thrown here are not IOExceptions, so the second catch rewraps each
			// one as an IOException with the same message, such as "Unauthorized".
			for (Iterator iterator = retHeaders.iterator(); iterator.hasNext();) {
				HeaderProperty hp = (HeaderProperty) iterator.next();	
				if(hp.getValue().contains("401 Unauthorized")) throw new Exception("Unauthorized");
				if(hp.getValue().contains("404 Not Found")) throw new Exception("Not found");
				if(hp.getValue().contains("415 Unsupported Media Type")) throw new Exception("Unsupported media type");
			}

			is = conn.openInputStream();
	        
		} catch (IOException ioe) {
			// fall back to the error body, if the server sent one
			is = conn.getErrorStream();
			// Without an error body there is nothing to read, so the connection is closed and the
			// original IOException propagates. If the failure came before headers were read,
			// retHeaders stays null and no decoding happens.
			if (is == null) {
				conn.disconnect();
				throw ioe;
			}
		} catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}

		is = checkIfGzipInputStream(is, retHeaders);
        
	    Tuple ret = new Tuple();
	    ret.is = is;
	    ret.retHeaders = retHeaders;
	    return ret;
	}

	
	public static InputStream checkIfGzipInputStream(InputStream is,
			List retHeaders) throws IOException {
		
		if(retHeaders == null || !isContentEncoding(retHeaders))
			return is;
			
		// Any Content-Encoding value, not only gzip, triggers decoding here. Closing the
		// GZIPInputStream afterwards also closes the source stream.
		InputStream zis = new GZIPInputStream(is);
		
	    ByteArrayOutputStream baos =new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		while(true) {
			int count = zis.read(buffer, 0, buffer.length);
			if (count == -1)
				break;
			baos.write(buffer, 0, count);
		}
		baos.flush();
		byte[] decompressedData = baos.toByteArray();
		zis.close();
		
		is = new ByteArrayInputStream(decompressedData);
		
	    return is;
	}

	public static boolean isContentEncoding(List retHeaders) {
		for (Iterator iterator = retHeaders.iterator(); iterator.hasNext();) {
			HeaderProperty hp = (HeaderProperty) iterator.next();
			if(hp.getKey() != null && hp.getKey().equalsIgnoreCase("content-encoding"))
				return true;
		}
		
		return false;
	}
	
	public static TupleDebug dumpResponse(InputStream is) throws IOException {
		
	    ByteArrayOutputStream baos =new ByteArrayOutputStream();
	    byte[] buffer = new byte[256];
	    while(true) {
	    	int count = is.read(buffer, 0, buffer.length);
	    	if (count == -1)
	    		break;
			baos.write(buffer, 0, count);
	    }
		baos.flush();
		byte[] decompressedData = baos.toByteArray();
		
	    TupleDebug ret = new TupleDebug();
	    // The text uses the platform default charset, and the same bytes are replayed through a
	    // new stream so callers can still parse the body.
	    ret.responseDump = new String(decompressedData);
	    is.close();
		ret.is = new ByteArrayInputStream(decompressedData);
		
		return ret;
	}

}
