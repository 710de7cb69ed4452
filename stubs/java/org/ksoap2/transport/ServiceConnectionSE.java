// Stand-in for ksoap2-android (not served by any registry here): a ServiceConnection over
// HttpURLConnection, written from the app's callers.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.ksoap2.HeaderProperty;

/**
 * Only the URL-and-timeout constructor is here; ksoap2's ServiceConnectionSE also has a
 * constructor that takes a Proxy, and has getHost, getPort, getPath and
 * setFixedLengthStreamingMode, which this stub lacks.
 */
public class ServiceConnectionSE implements ServiceConnection
{
    private final HttpURLConnection connection;

    public ServiceConnectionSE(String url, int timeout) throws IOException
    {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
    }

    /** Used for https addresses only. */
    public void setSSLSocketFactory(SSLSocketFactory factory)
    {
        if (connection instanceof HttpsURLConnection)
            ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
    }

    @Override
    public void connect() throws IOException
    {
        connection.connect();
    }

    @Override
    public void disconnect()
    {
        connection.disconnect();
    }

    @Override
    public List<HeaderProperty> getResponseProperties() throws IOException
    {
        List<HeaderProperty> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet())
            for (String value : field.getValue())
                headers.add(new HeaderProperty(field.getKey(), value));
        return headers;
    }

    @Override
    public int getResponseCode() throws IOException
    {
        return connection.getResponseCode();
    }

    @Override
    public void setRequestProperty(String key, String value)
    {
        connection.setRequestProperty(key, value);
    }

    @Override
    public void setRequestMethod(String method) throws IOException
    {
        connection.setRequestMethod(method);
    }

    @Override
    public OutputStream openOutputStream() throws IOException
    {
        return connection.getOutputStream();
    }

    @Override
    public InputStream openInputStream() throws IOException
    {
        return connection.getInputStream();
    }

    @Override
    public InputStream getErrorStream()
    {
        return connection.getErrorStream();
    }
}
