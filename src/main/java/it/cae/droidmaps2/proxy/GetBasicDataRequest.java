package it.cae.droidmaps2.proxy;

import com.FensaLio.WebServices.DataService2.FilterBy;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON body of GetBasicData; the field names are the keys.
 */
public class GetBasicDataRequest {
    public String butlerName;
    public List<String> basicDataTypes = new ArrayList<>();
    public FilterBy filterBy;
}
