package it.cae.droidmaps2.soap;

import it.cae.droidmaps2.util.IsoDateExt;

import java.io.IOException;
import java.util.Date;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A ksoap2 marshal that maps xsd dateTime to java.util.Date. Reading and writing both pass 3 to
 * IsoDateExt, so the two directions stay symmetric.
 */
public class MarshalDate implements Marshal {
    
	@Override
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
        return IsoDateExt.stringToDate(parser.nextText(), IsoDateExt.DATE_TIME);
    }

    @Override
    public void register(SoapSerializationEnvelope cm) {
        cm.addMapping(cm.xsd, "dateTime", Date.class, this);
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        writer.text(IsoDateExt.dateToString((Date) obj, IsoDateExt.DATE_TIME));
    }
}
