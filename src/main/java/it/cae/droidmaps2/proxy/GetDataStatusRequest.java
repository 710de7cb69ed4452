package it.cae.droidmaps2.proxy;

import com.FensaLio.WebServices.DataService2.CustomFilter;

/**
 * JSON body of GetDataStatus; the field names are the keys, and a null filter is left out.
 */
public class GetDataStatusRequest {
    public String butlerName;
    public CustomFilter customFilter;
}
