package it.cae.droidmaps2.proxy;

import com.FensaLio.WebServices.DataService2.MeasInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON body of GetMeasures; the field names are the keys.
 */
public class GetMeasuresRequest {
    public String butlerName;
    public List<MeasInfo> dataInfo = new ArrayList<>();
    public boolean isSelective;
}
