/*
 * Exercises the four data-service operations (basic data, data status, settings and measures)
 * through the app's CallWS subclasses over both JSON and SOAP. Each result is checked against the
 * DataService model the local server answers from. Every call is built the same way: create it
 * with protocol, URL and operation name, setParams from the configuration, set HTTP method 1 and
 * the app namespace, then StandIns.run executes it on a TaskRunner and returns what its listener
 * received. Further tests drive the DataService2 proxy directly and check the error text left by
 * refused or failed calls. Others check how SOAP objects are read from and written to envelopes,
 * and the status check in GzipCompressionUtil's reply reading.
 */
package it.cae.droidmaps2.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Xml;

import com.FensaLio.WebServices.DataService2.AlertRow;
import com.FensaLio.WebServices.DataService2.BasicData;
import com.FensaLio.WebServices.DataService2.DataService2;
import com.FensaLio.WebServices.DataService2.DataStatus;
import com.FensaLio.WebServices.DataService2.Element;
import com.FensaLio.WebServices.DataService2.ExtendedElement;
import com.FensaLio.WebServices.DataService2.IFensaLioEvents;
import com.FensaLio.WebServices.DataService2.MeasInfo;
import com.FensaLio.WebServices.DataService2.MeasValue;
import com.FensaLio.WebServices.DataService2.MeasureValue;
import com.FensaLio.WebServices.DataService2.Settings;
import com.FensaLio.WebServices.DataService2.Station;
import com.FensaLio.WebServices.DataService2.VectorDataStatus;
import com.FensaLio.WebServices.DataService2.VectorMeasInfo;
import com.FensaLio.WebServices.DataService2.VectorMeasureValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.ServiceConnection;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import it.cae.droidmaps2.MainActivity;
import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.StandIns;
import it.cae.droidmaps2.util.AuthenticationUtils;
import it.cae.droidmaps2.util.GzipCompressionUtil;
import standin.DataService;

/** The four data-service operations over JSON and SOAP, through the app's call classes. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceCallsTest
{
    /**
     * The protocol tests loop over both entries, so each assertion in those loops must hold for
     * JSON and SOAP alike.
     */
    private static final int[] PROTOCOLS = {PersistentData.PROTOCOL_JSON, PersistentData.PROTOCOL_SOAP};
    /**
     * The configuration the calls take URL, credentials, butler and filter from; tests change it
     * between calls and later calls see the change.
     */
    private PersistentData data;
    /**
     * The model the server answers from, used to recompute every expected value.
     */
    private DataService model;

    @Before
    public void setUp() throws Exception
    {
        // useDataService resets the persistent configuration to a new one pointed at the local
        // server, so a password, butler or URL changed by one test does not carry into the next.
        data = StandIns.useDataService();
        model = StandIns.dataService().data();
    }

    /**
     * The filter held by data when this runs applies to the request, as the two calls in the
     * basic-data test show.
     */
    private BasicData basicData(int protocol)
    {
        CallWSGetBasicData call = CallWSGetBasicData.create(protocol, data.getCleanUrl(), "GetBasicData");
        call.setParams(data);
        call.setHttpMethod(1);
        call.setNameSpace(MainActivity.NAMESPACE);
        return (BasicData) StandIns.run(call);
    }

    /**
     * Keeps the elements in returned order, so comparing lists also checks order.
     */
    private static List<Integer> ids(BasicData basicData)
    {
        List<Integer> ids = new ArrayList<>();
        for (ExtendedElement e : basicData.extendedElements)
            ids.add(e.elementId);
        return ids;
    }

    @Test
    public void basicDataListsTheButlersElementsOrOnlyTheFilters()
    {
        // The process's default SSL socket factory is saved so the end of the test can check that
        // trusting all certificates left it unchanged.
        SSLSocketFactory processDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
        List<Integer> all = new ArrayList<>();
        // The expected ids are the model's elements for the butler with a null filter, in the
        // model's order.
        for (DataService.Element e : model.elementsOf(StandIns.BUTLER, null))
            all.add(e.id);
        for (int protocol : PROTOCOLS)
        {
            // An empty filter asks for all of the butler's elements.
            data.setCurrentFilter("");
            BasicData basicData = basicData(protocol);
            assertEquals(all, ids(basicData));
            // Element 102 is checked field by field: station name, rain-gauge flag, latitude, dtr
            // of 600 and the model's quantity carried as descrA.
            ExtendedElement rain = basicData.extendedElements.getElementByNum(102);
            assertEquals("Ponte Alto", rain.stationName);
            assertTrue(rain.isRainGauge());
            assertEquals(46.03, rain.latitude, 1e-9);
            assertEquals(600, rain.dtr);
            assertEquals(model.element(102).quantity, rain.descrA);

            // Naming a custom filter narrows the reply to exactly its three elements in that
            // order.
            data.setCurrentFilter("Rain gauges");
            assertEquals(List.of(102, 401, 802), ids(basicData(protocol)));
        }
        data.setCurrentFilter("");
        // trusting every certificate is this call's own choice, not the process's
        assertSame(processDefault, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    public void dataStatusIsEachElementsCurrentReadingAndState()
    {
        SSLSocketFactory processDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
        for (int protocol : PROTOCOLS)
        {
            CallWSGetDataStatus call = CallWSGetDataStatus.create(protocol, data.getCleanUrl(), "GetDataStatus");
            call.setParams(data);
            call.setHttpMethod(1);
            call.setNameSpace(MainActivity.NAMESPACE);
            // The reply's moment lies between before and now, both in whole seconds.
            long before = System.currentTimeMillis() / 1000;
            VectorDataStatus statuses = (VectorDataStatus) StandIns.run(call);
            long now = System.currentTimeMillis() / 1000;
            int count = 0;
            for (DataStatus status : statuses)
            {
                DataService.Element e = model.element(status.id);
                // If a new sample came due while the call ran, lastSample differs between before
                // and now and the reply may carry either one. So when the status time doesn't
                // match the later sample, the earlier is used: with 0 at before and 900 at now, a
                // status dated 0 is checked against 0.
                long last = model.lastSample(e, now);
                if (last != model.lastSample(e, before) && status.dateTime.getTime() / 1000 != last)
                    last = model.lastSample(e, before);
                double value = model.value(e, last);
                // A NaN from the model is a missing reading, which the service reports as value
                // -9999 with state 5 instead of checking date, state and trend.
                if (Double.isNaN(value))
                {
                    assertEquals(-9999, status.lastValue, 0);
                    assertEquals(5, status.elementStateId);
                }
                else
                {
                    assertEquals(new Date(last * 1000), status.dateTime);
                    assertEquals(value, status.lastValue, 1e-9);
                    assertEquals(model.stateOf(e, value), status.elementStateId);
                    assertEquals(model.trend(e, last), status.trend, 1e-9);
                }
                // Only rain gauges with a reading carry a customTrend; every other status must
                // have it null.
                assertEquals(DataService.isRainGauge(e) && !Double.isNaN(value), status.customTrend != null);
                count++;
            }
            // The number of statuses must equal the number of the butler's elements.
            assertEquals(model.elementsOf(StandIns.BUTLER, null).size(), count);
        }
        assertSame(processDefault, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    /**
     * An id of 0 means no element, so setId is skipped; the types are appended to the call's own
     * list and choose which sections the reply fills.
     */
    private Settings settings(int protocol, int id, String... types)
    {
        CallWSGetSettings call = CallWSGetSettings.create(protocol, data.getCleanUrl(), "GetSettings");
        call.setParams(data);
        if (id != 0)
            call.setId(id);
        Collections.addAll(call.getSettingTypes(), types);
        call.setHttpMethod(1);
        call.setNameSpace(MainActivity.NAMESPACE);
        return (Settings) StandIns.run(call);
    }

    @Test
    public void settingsHoldAlertStatesFiltersOrTheElementsAlertRows()
    {
        for (int protocol : PROTOCOLS)
        {
            // Without an id, asking for AlertStates and CustomFilters fills those two sections and
            // leaves alerts null.
            Settings main = settings(protocol, 0, "AlertStates", "CustomFilters");
            assertEquals(6, main.alertStates.size());
            assertEquals("#F44336", main.alertStates.get(3).valueColor);
            assertEquals("Alarm", main.alertStates.get(3).name);
            assertEquals(List.of("Rain gauges", "River levels"), List.of(main.customFilters.get(0).name, main.customFilters.get(1).name));
            assertNull(main.alerts);

            // With element 201 and Alerts, the reply holds just that element's alert rows, and its
            // last row has no max.
            Settings plot = settings(protocol, 201, "Alerts");
            assertEquals(1, plot.alerts.size());
            assertEquals(201, plot.alerts.get(0).elementId);
            List<String> rows = new ArrayList<>();
            for (AlertRow row : plot.alerts.get(0).alertRows)
                rows.add(row.alertStateId + ":" + row.minValue + "-" + row.maxValue);
            assertEquals(List.of("1:2.5-3.2", "2:3.2-3.8", "3:3.8-null"), rows);
        }
    }

    @Test
    public void measuresComeInRequestOrderWithTheRainHistogram()
    {
        for (int protocol : PROTOCOLS)
        {
            // Element 201 is asked for by id and element 102 by a MeasInfo naming an elaboration;
            // here the id-requested series comes back first.
            CallWSGetMeasures call = CallWSGetMeasures.create(protocol, data.getCleanUrl(), "GetMeasures");
            call.setParams(data);
            call.setHttpMethod(1);
            call.setNameSpace(MainActivity.NAMESPACE);
            call.getElementIds().add(201);
            MeasInfo histogram = new MeasInfo();
            histogram.id = 102;
            histogram.elaborationName = "ElabMvRainHistogram_3hours";
            call.dataInfo.add(histogram);
            VectorMeasureValue measures = (VectorMeasureValue) StandIns.run(call);

            assertEquals(2, measures.size());
            MeasureValue level = measures.get(0), rain = measures.get(1);
            assertEquals(201, level.dataInfo.id);
            // Four samples an hour over data.getDays() days, less one day's worth as slack; for 3
            // days that is at least 288 - 96 = 192 values.
            assertTrue(level.values.size() >= data.getDays() * 24 * 4 - 4 * 24);
            for (int i = 0; i < level.values.size(); i++)
            {
                MeasValue v = level.values.get(i);
                long t = v.getDate().getTime() / 1000;
                // Each level sample sits on a 900 s boundary and equals the model's value at that
                // second.
                assertEquals(0, t % 900);
                assertEquals(model.value(model.element(201), t), v.value, 1e-9);
            }
            assertEquals("ElabMvRainHistogram_3hours", rain.dataInfo.elaborationName);
            long now = System.currentTimeMillis() / 1000;
            for (MeasValue v : rain.values)
            {
                long t = v.getDate().getTime() / 1000;
                // Histogram bars fall on 10800 s (3 h) boundaries, and a bar ending at t is the
                // rain from t - 10800 to t.
                assertEquals(0, t % 10800);
                // Only bars ending at least 3 h before now are compared, since later ones depend
                // on when the reply was made.
                if (t <= now - 10800)
                    assertEquals(model.rainBetween(model.element(102), t - 10800, t, now), v.value, 1e-9);
            }
        }
    }

    @Test
    public void dataService2ProxyReadsTheDataStatusAndTheMeasures()
    {
        List<Exception> failures = new ArrayList<>();
        // The proxy reports failures only through this listener, so exceptions are collected and
        // the list is checked empty after each call.
        DataService2 service = new DataService2(new IFensaLioEvents()
        {
            public void FensaLioFinishedWithException(Exception ex) { failures.add(ex); }
            public void FensaLioEndedRequest() { }
            public void FensaLioStartedRequest() { }
            public void FensaLioFinished(String methodName, Object result) { }
        }, data.getCleanUrl());
        List<HeaderProperty> headers = new ArrayList<>();
        // The Authorization header is built from user, password and the app's start tick, which
        // useDataService sets if it was still null.
        headers.add(new HeaderProperty("Authorization", AuthenticationUtils.createAuthenticationToken(StandIns.USER, StandIns.PASSWORD, MainActivity.TickStart)));

        VectorDataStatus statuses = service.GetDataStatus(StandIns.BUTLER, headers);

        assertEquals(List.of(), failures);
        DataStatus level = null;
        for (DataStatus status : statuses)
            if (status.id == 201)
                level = status;
        // The reading is checked against the model at the time the status itself reports.
        long last = level.dateTime.getTime() / 1000;
        assertEquals(model.value(model.element(201), last), level.lastValue, 1e-9);

        VectorMeasInfo dataInfo = new VectorMeasInfo();
        MeasInfo info = new MeasInfo();
        info.id = 201;
        // The requested window is the 24 h (86400000 ms) ending now.
        info.dateEnd = new Date();
        info.dateStart = new Date(info.dateEnd.getTime() - 86400000L);
        dataInfo.add(info);
        VectorMeasureValue measures = service.GetMeasures(StandIns.BUTLER, dataInfo, false, false, headers);

        assertEquals(List.of(), failures);
        // Only the first returned sample is compared with the model.
        MeasValue first = measures.get(0).values.get(0);
        assertEquals(model.value(model.element(201), first.getDate().getTime() / 1000), first.value, 1e-9);
    }

    /**
     * A failed call hands its listener null, and the reason is then read from getLastError.
     */
    private String failure(int protocol)
    {
        CallWSGetBasicData call = CallWSGetBasicData.create(protocol, data.getCleanUrl(), "GetBasicData");
        call.setParams(data);
        call.setHttpMethod(1);
        call.setNameSpace(MainActivity.NAMESPACE);
        assertNull(StandIns.run(call));
        return call.getLastError();
    }

    @Test
    public void refusedAndFailedCallsReportTheirError()
    {
        // A wrong password is refused with Unauthorized under both protocols.
        data.setPassword("wrong");
        assertEquals("Unauthorized", failure(PersistentData.PROTOCOL_JSON));
        assertEquals("Unauthorized", failure(PersistentData.PROTOCOL_SOAP));

        data.setPassword(StandIns.PASSWORD);
        data.setButler("nobody");
        // The error text for an unknown butler differs by protocol: JSON keeps the exception class
        // prefix, SOAP gives only the message.
        assertEquals("java.lang.Exception: Unknown butler: nobody", failure(PersistentData.PROTOCOL_JSON));
        assertEquals("Unknown butler: nobody", failure(PersistentData.PROTOCOL_SOAP));

        data.setButler(StandIns.BUTLER);
        // Nothing listens on port 1 of localhost: JSON reports ConnectionError, while SOAP passes
        // on the underlying connection-refused text.
        data.setCleanUrl("https://localhost:1/DataService2/DataService2.svc/web");
        assertEquals("ConnectionError", failure(PersistentData.PROTOCOL_JSON));
        assertTrue(failure(PersistentData.PROTOCOL_SOAP).contains("Connection refused"));
    }

    @Test
    public void numbersTheEnvelopeAlreadyDecodedKeepTheirValue()
    {
        // These properties are Java numbers already, not the text a parsed envelope would give,
        // and each must come through as the same number.
        DataStatus status = new DataStatus(new SoapObject("", "DataStatus").addProperty("LastValue", 2.5).addProperty("Trend", -0.25)
                .addProperty("CustomTrend", new SoapObject("", "CustomTrend").addProperty("Trend1h", 1.5)));
        assertEquals(2.5, status.lastValue, 0);
        assertEquals(-0.25, status.trend, 0);
        assertEquals(1.5, status.customTrend.trend1h, 0);
        // Values holds a SoapPrimitive with the text 3.5, which must be parsed into the list as
        // 3.5.
        MeasValue value = new MeasValue(new SoapObject("", "MeasValue").addProperty("Value", 0.75)
                .addProperty("Values", new SoapObject("", "Values").addProperty("double", new SoapPrimitive("", "double", "3.5"))));
        assertEquals(0.75, value.value, 0);
        assertEquals(List.of(3.5), value.values);
        Station station = new Station(new SoapObject("", "Station").addProperty("Latitude", 46.03).addProperty("Longitude", 11.12)
                .addProperty("SubtendedBasinExtent", 12.5));
        assertEquals(46.03, station.latitude, 0);
        assertEquals(11.12, station.longitude, 0);
        assertEquals(12.5, station.subtendedBasinExtent, 0);
        // 5000000000 is beyond int range (about 2.1 billion), so maxValue must keep it as a long.
        Element element = new Element(new SoapObject("", "Element").addProperty("Latitude", 46.03).addProperty("MaxValue", 5000000000L));
        assertEquals(46.03, element.latitude, 0);
        assertEquals(5000000000L, element.maxValue);
    }

    private static String written(Object item) throws IOException
    {
        // A SOAP 1.1 envelope in .NET mode wraps the item as the Item property of a Put request in
        // the app namespace.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(new SoapObject(MainActivity.NAMESPACE, "Put").addProperty("Item", item));
        StringWriter out = new StringWriter();
        // Android's Xml serializer writes the envelope into a string that the tests search for
        // element text.
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(out);
        envelope.write(writer);
        writer.flush();
        return out.toString();
    }

    @Test
    public void elementsAreWrittenWithEachValueUnderItsName() throws IOException
    {
        Element element = new Element();
        element.startDate = "2026-12-01";
        element.downstreamOrder = 3;
        String xml = written(element);
        assertTrue(xml.contains("<StartDate>2026-12-01</StartDate>"));
        // The closing Item tag right after DownstreamOrder shows it is the last property written.
        assertTrue(xml.contains("<DownstreamOrder>3</DownstreamOrder></Item>"));
        ExtendedElement extended = new ExtendedElement();
        extended.disabled = true;
        // A boolean is written as the text true.
        assertTrue(written(extended).contains("<Disabled>true</Disabled></Item>"));
    }

    /** A SOAP reply read with the given status line and headers (key, value, ...). */
    private static String soapReply(String status, String... headers) throws IOException, XmlPullParserException
    {
        // A header with a null key carries the HTTP status line, as HttpURLConnection presents it.
        List<HeaderProperty> reply = new ArrayList<>(List.of(new HeaderProperty(null, status)));
        for (int i = 0; i < headers.length; i += 2)
            reply.add(new HeaderProperty(headers[i], headers[i + 1]));
        // The connection answers 200 with an <Envelope/> body, so between calls only the headers
        // vary.
        ServiceConnection connection = new ServiceConnection()
        {
            public void connect() { }
            public void disconnect() { }
            public List getResponseProperties() { return reply; }
            public int getResponseCode() { return 200; }
            public void setRequestProperty(String key, String value) { }
            public void setRequestMethod(String method) { }
            public OutputStream openOutputStream() { return null; }
            public InputStream openInputStream() { return new ByteArrayInputStream("<Envelope/>".getBytes()); }
            public InputStream getErrorStream() { return null; }
        };
        // readGzipStream gets null for its first two arguments and reads from the connection; its
        // stream is returned as text.
        return new String(GzipCompressionUtil.readGzipStream(null, null, connection).is.readAllBytes());
    }

    @Test
    public void onlyAnUnsupportedMediaTypeStatusRefusesASoapReply() throws Exception
    {
        // A 200 status line passes the body through, whatever Content-Length says.
        assertEquals("<Envelope/>", soapReply("HTTP/1.1 200 OK", "Content-Length", "4150"));
        try
        {
            // A 415 status line makes reading throw an IOException instead of returning the body.
            soapReply("HTTP/1.1 415 Unsupported Media Type");
            fail();
        }
        catch (IOException e)
        {
            assertEquals("Unsupported media type", e.getMessage());
        }
    }
}
