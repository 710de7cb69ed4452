/*
 * Lets Gson read Date fields from strings that IsoDateExt parses in its DATE_TIME format.
 */
package it.cae.droidmaps2.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import it.cae.droidmaps2.util.IsoDateExt;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonDateDeserializer implements JsonDeserializer<Date> {
    
    @Override
    public Date deserialize(JsonElement json,   Type typeOfT, 
            JsonDeserializationContext context) {
        
        // A JSON element that is not a primitive makes getAsJsonPrimitive throw
        // IllegalStateException.
        return IsoDateExt.stringToDate(
                json.getAsJsonPrimitive().getAsString(), IsoDateExt.DATE_TIME);
    }
}
