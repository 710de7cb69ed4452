// Stand-in for ksoap2-android (not served by any registry here): one HTTP exchange, written from
// the app's callers.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ServiceConnection
{
    void connect() throws IOException;

    void disconnect() throws IOException;

    /** The reply's headers as HeaderProperty; the status line comes with a null key. */
    @SuppressWarnings("rawtypes")
    List getResponseProperties() throws IOException;

    int getResponseCode() throws IOException;

    void setRequestProperty(String key, String value) throws IOException;

    void setRequestMethod(String method) throws IOException;

    OutputStream openOutputStream() throws IOException;

    InputStream openInputStream() throws IOException;

    InputStream getErrorStream();
}
