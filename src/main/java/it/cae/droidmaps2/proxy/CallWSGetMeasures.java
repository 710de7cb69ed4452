package it.cae.droidmaps2.proxy;

import com.FensaLio.WebServices.DataService2.VectorMeasureValue;
import com.FensaLio.WebServices.DataService2.VectorMeasInfo;

import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.json.JCallWSGetMeasures;
import it.cae.droidmaps2.soap.KCallWSGetMeasures;

import java.util.List;

/**
 * The GetMeasures call of the data service, over JSON or SOAP as the protocol says.
 */
public abstract class CallWSGetMeasures extends CallWS<VectorMeasureValue> {

    /** Requests sent after one plain request per element id. */
    public VectorMeasInfo dataInfo = new VectorMeasInfo();

    /**
     * PersistentData.PROTOCOL_SOAP gives the SOAP client, any other protocol the JSON one. url is
     * the service address and method the operation name.
     */
    public static CallWSGetMeasures create(int protocol, String url, String method) {
        if (protocol == PersistentData.PROTOCOL_SOAP)
            return new KCallWSGetMeasures(url, method);
        return new JCallWSGetMeasures(url, method);
    }

    /** The live list of element ids to ask for. */
    public abstract List<Integer> getElementIds();

    public abstract void setIsSelective(boolean selective);
}
