// Stand-in for ksoap2-android (not served by any registry here): a SOAP Fault read from a reply,
// written from the app's callers.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException
{
    public String faultstring;

    public SoapFault(String faultstring)
    {
        super(faultstring);
        this.faultstring = faultstring;
    }
}
