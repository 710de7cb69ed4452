package it.cae.droidmaps2.proxy;

import com.FensaLio.WebServices.DataService2.BasicData;

import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.json.JCallWSGetBasicData;
import it.cae.droidmaps2.soap.KCallWSGetBasicData;

/**
 * The GetBasicData call of the data service, over JSON or SOAP as the protocol says.
 */
public abstract class CallWSGetBasicData extends CallWS<BasicData> {

    /**
     * PersistentData.PROTOCOL_SOAP gives the SOAP client, any other protocol the JSON one. url is
     * the service address and method the operation name.
     */
    public static CallWSGetBasicData create(int protocol, String url, String method) {
        if (protocol == PersistentData.PROTOCOL_SOAP)
            return new KCallWSGetBasicData(url, method);
        return new JCallWSGetBasicData(url, method);
    }
}
