/*
 * Builds an anonymous HttpTransportSE subclass that captures url and the compression flag. It
 * overrides three steps: the call adds headers, the connection gets the SSL socket factory from
 * MyHttpUtils, and reading hands back GzipCompressionUtil's stream.
 */
package it.cae.droidmaps2.soap;

import it.cae.droidmaps2.util.GzipCompressionUtil;
import it.cae.droidmaps2.util.MyHttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the SOAP transport of the KCallWS classes. Its replies go through GzipCompressionUtil,
 * which maps 401, 404 and 415 to an IOException and inflates a compressed body; with compression
 * on, the request also asks for gzip.
 */
public class HttpTransportSEGzipFactory {

    /**
     * In milliseconds, so one minute. getServiceConnection passes it to each connection through
     * the inherited timeout field.
     */
    private static final int TIMEOUT = 60000;

    public static HttpTransportSE createHttpTransportSEGzip(String url, boolean compression) {
        return new HttpTransportSE(url, TIMEOUT) {
            @Override
            public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws IOException, XmlPullParserException {
                // The caller's headers are copied into a new list, so adding Accept-Encoding never
                // changes the list passed in. A null list counts as empty.
                List<HeaderProperty> allHeaders = new ArrayList<>();
                if (headers != null)
                    allHeaders.addAll(headers);
                if (compression)
                    allHeaders.add(new HeaderProperty("Accept-Encoding", "gzip"));
                return super.call(soapAction, envelope, allHeaders);
            }

            @Override
            public ServiceConnection getServiceConnection() throws IOException {
                ServiceConnectionSE connection = new ServiceConnectionSE(url, timeout);
                try {
                    connection.setSSLSocketFactory(MyHttpUtils.getSSLSocketFactory());
                } catch (Exception e) {
                    // Any failure getting the socket factory is rethrown as IOException, the only
                    // checked type this override may throw besides none.
                    throw new IOException(e);
                }
                return connection;
            }

            @Override
            protected InputStream readResponse(SoapEnvelope envelope, ServiceConnection connection) throws IOException, XmlPullParserException {
                // Only the stream field is of the helper's result goes to ksoap2 for parsing.
                return GzipCompressionUtil.readGzipStream(null, envelope, connection).is;
            }
        };
    }
}
