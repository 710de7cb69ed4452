/*
 * Pairs dumpResponse's text copy of a body with a stream that replays it.
 */
package it.cae.droidmaps2.util;

import java.io.InputStream;

public class TupleDebug {
	  public InputStream is = null;
	  public String responseDump = null;
}
