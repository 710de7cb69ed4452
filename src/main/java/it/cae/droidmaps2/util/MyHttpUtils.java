/*
 * Splits a service URL into its host and path for the transport, and builds a TLS socket factory.
 */
package it.cae.droidmaps2.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class MyHttpUtils {

	
	public static String getHostFromUrl(String url){
		
		// This fallback is returned only when the URL fails to parse; a parsed URI without a host
		// yields null instead.
		String ret = "test.example";
		URI uri = null;
		try {
			uri = new URI(url);
			ret = uri.getHost();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static String getFileFromUrl(String url){
		
		String ret = "/DataWebService2/DataService2.svc";
		URI uri = null;
		try {
			uri = new URI(url);
			ret = uri.getPath();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static SSLSocketFactory getSSLSocketFactory() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

	     SSLSocketFactory ret = null;
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Null arguments make the context use the default key managers, trust managers and random
		// source.
		sslContext.init(null, null, null);
		ret = sslContext.getSocketFactory();

		return ret;
	 }	
	
}
