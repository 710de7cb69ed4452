/*
 * Carries the response stream and the header list returned by readGzipStream.
 */
package it.cae.droidmaps2.util;

import java.io.InputStream;
import java.util.List;

public class Tuple {
	public InputStream is = null;
    public List retHeaders = null;   
}
