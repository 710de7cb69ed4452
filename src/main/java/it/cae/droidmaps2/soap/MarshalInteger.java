/*
 * Maps the xsd type named Integer to java.lang.Integer for ksoap2. Reading parses the element text
 * with Integer.parseInt, so empty or non-numeric text throws NumberFormatException. Writing emits
 * the value's toString.
 */
package it.cae.droidmaps2.soap;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalInteger implements Marshal {

	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		        return Integer.parseInt(parser.nextText());
	}

	@Override
	public void register(SoapSerializationEnvelope cm) {
		  cm.addMapping(cm.xsd, "Integer", Integer.class, this);
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object obj)
			throws IOException {
		writer.text(obj.toString());
	}

}
