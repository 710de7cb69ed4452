package it.cae.droidmaps2.proxy;

import com.FensaLio.WebServices.DataService2.Settings;

import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.json.JCallWSGetSettings;
import it.cae.droidmaps2.soap.KCallWSGetSettings;

import java.util.List;

/**
 * The GetSettings call of the data service, over JSON or SOAP as the protocol says.
 */
public abstract class CallWSGetSettings extends CallWS<Settings> {

    /**
     * PersistentData.PROTOCOL_SOAP gives the SOAP client, any other protocol the JSON one. url is
     * the service address and method the operation name.
     */
    public static CallWSGetSettings create(int protocol, String url, String method) {
        if (protocol == PersistentData.PROTOCOL_SOAP)
            return new KCallWSGetSettings(url, method);
        return new JCallWSGetSettings(url, method);
    }

    /** The live list of setting types to ask for. */
    public abstract List<String> getSettingTypes();

    /** The element whose alerts are asked for; 0 for none. */
    public abstract void setId(int id);
}
