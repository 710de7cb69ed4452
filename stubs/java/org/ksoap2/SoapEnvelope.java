// Stand-in for ksoap2-android (not served by any registry here): a SOAP 1.1 envelope that writes
// its body out and reads the reply's body in, written from the app's callers.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope
{
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public String xsd = "http://www.w3.org/2001/XMLSchema";
    public String xsi = "http://www.w3.org/2001/XMLSchema-instance";
    /** The reply's body: its first element, or a SoapFault. */
    public Object bodyIn;
    /** The request's body element. */
    public Object bodyOut;

    public void write(XmlSerializer writer) throws IOException
    {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    /** Reads Envelope, then Body; a Fault becomes bodyIn as a SoapFault. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName()))
            skip(parser);
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        if (parser.nextTag() != XmlPullParser.START_TAG)
            return;
        if ("Fault".equals(parser.getName()))
        {
            String faultstring = null;
            while (parser.nextTag() == XmlPullParser.START_TAG)
            {
                if ("faultstring".equals(parser.getName()))
                    faultstring = parser.nextText();
                else
                    skip(parser);
            }
            bodyIn = new SoapFault(faultstring);
        }
        else
        {
            parseBody(parser);
        }
    }

    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    /** Called on the body's first start tag; reads through its end tag. */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        for (int depth = 1; depth > 0; )
        {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG)
                depth++;
            else if (event == XmlPullParser.END_TAG)
                depth--;
        }
    }
}
