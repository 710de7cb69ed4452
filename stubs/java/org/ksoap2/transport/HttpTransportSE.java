// Stand-in for ksoap2-android (not served by any registry here): POSTs a SOAP 1.1 envelope and
// parses the reply into it, written from the app's callers.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE
{
    public String url;
    protected int timeout;

    public HttpTransportSE(String url, int timeout)
    {
        this.url = url;
        this.timeout = timeout;
    }

    public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
    {
        return call(soapAction, envelope, null);
    }

    /** Returns the reply's headers; the reply's body is in envelope.bodyIn. */
    @SuppressWarnings("unchecked")
    public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws IOException, XmlPullParserException
    {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.flush();

        ServiceConnection connection = getServiceConnection();
        try
        {
            connection.setRequestMethod("POST");
            // A null soapAction is passed on as it is here, whereas ksoap2 sends an empty quoted
            // action instead.
            connection.setRequestProperty("SOAPAction", soapAction);
            // Always text/xml in this stub, whereas ksoap2 sends application/soap+xml for a SOAP
            // 1.2 envelope.
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            if (headers != null)
                for (HeaderProperty header : headers)
                    connection.setRequestProperty(header.getKey(), header.getValue());
            try (OutputStream out = connection.openOutputStream())
            {
                out.write(request.toByteArray());
            }
            try (InputStream in = readResponse(envelope, connection))
            {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in, null);
                envelope.parse(parser);
            }
            return connection.getResponseProperties();
        }
        finally
        {
            connection.disconnect();
        }
    }

    public ServiceConnection getServiceConnection() throws IOException
    {
        return new ServiceConnectionSE(url, timeout);
    }

    /** The reply's body; a fault comes with status 500, any other failing status is thrown. */
    protected InputStream readResponse(SoapEnvelope envelope, ServiceConnection connection) throws IOException, XmlPullParserException
    {
        int status = connection.getResponseCode();
        if (status == 500 && connection.getErrorStream() != null)
            return connection.getErrorStream();
        if (status >= 400)
            throw new IOException("HTTP request failed, HTTP status: " + status);
        return connection.openInputStream();
    }
}
