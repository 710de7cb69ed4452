// Stand-in for ksoap2-android (not served by any registry here): the marshal for xsd float, double
// and decimal, written from the app's callers.
package org.ksoap2.serialization;

import java.io.IOException;
import java.math.BigDecimal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalFloat implements Marshal
{
    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException
    {
        String text = parser.nextText();
        if ("float".equals(name))
            return Float.valueOf(text);
        if ("double".equals(name))
            return Double.valueOf(text);
        // Any name but float or double gives a BigDecimal in this stub, whereas ksoap2 throws
        // unless the name is decimal.
        return new BigDecimal(text);
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object instance) throws IOException
    {
        writer.text(instance.toString());
    }

    @Override
    public void register(SoapSerializationEnvelope envelope)
    {
        envelope.addMapping(envelope.xsd, "float", Float.class, this);
        envelope.addMapping(envelope.xsd, "double", Double.class, this);
        envelope.addMapping(envelope.xsd, "decimal", BigDecimal.class, this);
    }
}
