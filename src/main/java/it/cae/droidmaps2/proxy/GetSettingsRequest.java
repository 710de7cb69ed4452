package it.cae.droidmaps2.proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON body of GetSettings; the field names are the keys, and an unset Id is left out.
 */
public class GetSettingsRequest {
    public String butlerName;
    public Integer Id;
    public List<String> settingTypes = new ArrayList<>();
}
