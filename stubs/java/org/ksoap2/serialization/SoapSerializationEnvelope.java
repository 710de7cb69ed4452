// Stand-in for ksoap2-android (not served by any registry here): writes KvmSerializable and
// SoapObject values as SOAP 1.1 XML and parses a reply into SoapObject and SoapPrimitive, written
// from the app's callers.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope
{
    /** Each element in its own default namespace, as .NET services expect. */
    public boolean dotNet;
    /** No xsi:type attributes in the request; this writer never adds them. */
    public boolean implicitTypes;

    private static class Mapping
    {
        final String namespace, name;
        final Marshal marshal;

        Mapping(String namespace, String name, Marshal marshal)
        {
            this.namespace = namespace;
            this.name = name;
            this.marshal = marshal;
        }
    }

    private final Map<Class<?>, Mapping> byClass = new HashMap<>();
    private final Map<String, Mapping> byType = new HashMap<>();

    public SoapSerializationEnvelope(int version)
    {
    }

    public void setOutputSoapObject(Object soapObject)
    {
        bodyOut = soapObject;
    }

    /** A value of this class is written with its properties in namespace. */
    public void addMapping(String namespace, String name, Class<?> clazz)
    {
        addMapping(namespace, name, clazz, null);
    }

    /** A value of this class, or an element typed namespace:name, goes through marshal. */
    public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal)
    {
        Mapping mapping = new Mapping(namespace, name, marshal);
        byClass.put(clazz, mapping);
        byType.put(namespace + ":" + name, mapping);
    }

    /** The result element of the reply, or null for an empty one; a Fault is thrown. */
    public Object getResponse() throws SoapFault
    {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        KvmSerializable body = (KvmSerializable) bodyIn;
        return (body == null || body.getPropertyCount() == 0) ? null : body.getProperty(0);
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException
    {
        SoapObject request = (SoapObject) bodyOut;
        writeElement(writer, request.getNamespace(), request.getName(), request, SoapEnvelope.ENV);
    }

    private void writeElement(XmlSerializer writer, String namespace, String name, Object value, String parentNamespace) throws IOException
    {
        if (dotNet && !namespace.equals(parentNamespace))
            writer.setPrefix("", namespace);
        writer.startTag(namespace, name);
        if (value == null)
        {
            writer.attribute(xsi, "nil", "true");
        }
        else
        {
            Mapping mapping = byClass.get(value.getClass());
            if (mapping != null && mapping.marshal != null)
            {
                mapping.marshal.writeInstance(writer, value);
            }
            else if (value instanceof KvmSerializable)
            {
                KvmSerializable object = (KvmSerializable) value;
                String childNamespace = (mapping != null) ? mapping.namespace : namespace;
                for (int i = 0; i < object.getPropertyCount(); i++)
                {
                    PropertyInfo info = new PropertyInfo();
                    object.getPropertyInfo(i, null, info);
                    writeElement(writer, info.namespace != null ? info.namespace : childNamespace, info.name, object.getProperty(i), namespace);
                }
            }
            else
            {
                writer.text(value.toString());
            }
        }
        writer.endTag(namespace, name);
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        bodyIn = readElement(parser);
    }

    /**
     * An element with child elements becomes a SoapObject, one with text a SoapPrimitive, an empty
     * one an empty SoapObject and a nil one null; a registered xsi:type goes through its marshal.
     */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        String namespace = parser.getNamespace(), name = parser.getName();
        if ("true".equals(parser.getAttributeValue(xsi, "nil")))
        {
            skip(parser);
            return null;
        }
        String type = parser.getAttributeValue(xsi, "type");
        if (type != null)
        {
            int colon = type.indexOf(':');
            String typeNamespace = parser.getNamespace(colon < 0 ? "" : type.substring(0, colon));
            Mapping mapping = byType.get(typeNamespace + ":" + type.substring(colon + 1));
            if (mapping != null && mapping.marshal != null)
                return mapping.marshal.readInstance(parser, typeNamespace, mapping.name, null);
        }
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next())
        {
            if (event == XmlPullParser.START_TAG)
            {
                if (object == null)
                    object = new SoapObject(namespace, name);
                PropertyInfo info = new PropertyInfo();
                info.name = parser.getName();
                info.namespace = parser.getNamespace();
                info.setValue(readElement(parser));
                object.addProperty(info);
            }
            else if (event == XmlPullParser.TEXT)
            {
                text.append(parser.getText());
            }
        }
        if (object != null)
            return object;
        return text.length() > 0 ? new SoapPrimitive(namespace, name, text.toString()) : new SoapObject(namespace, name);
    }
}
