package it.cae.droidmaps2.proxy;

import com.FensaLio.WebServices.DataService2.VectorDataStatus;

import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.json.JCallWSGetDataStatus;
import it.cae.droidmaps2.soap.KCallWSGetDataStatus;

/**
 * The GetDataStatus call of the data service, over JSON or SOAP as the protocol says.
 */
public abstract class CallWSGetDataStatus extends CallWS<VectorDataStatus> {

    /**
     * PersistentData.PROTOCOL_SOAP gives the SOAP client, any other protocol the JSON one. url is
     * the service address and method the operation name.
     */
    public static CallWSGetDataStatus create(int protocol, String url, String method) {
        if (protocol == PersistentData.PROTOCOL_SOAP)
            return new KCallWSGetDataStatus(url, method);
        return new JCallWSGetDataStatus(url, method);
    }

    public abstract boolean isCleaningFilter();

    public abstract void setCleaningFilter(boolean cleaningFilter);
}
