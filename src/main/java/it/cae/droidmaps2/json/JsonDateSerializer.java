/*
 * Gson serializer that writes a Date as a JSON string formatted by IsoDateExt with its DATE_TIME
 * pattern.
 */
package it.cae.droidmaps2.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import it.cae.droidmaps2.util.IsoDateExt;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Serialize Date object for JsonGson processing
 */
public class JsonDateSerializer implements JsonSerializer<Object> {

	/**
	 * The argument is cast to Date, so register this adapter only for Date values; any other type
	 * throws ClassCastException.
	 */
	@Override
	public JsonElement serialize(Object date, Type type,
			JsonSerializationContext jsonSRContext) {
		return new JsonPrimitive(
					IsoDateExt.dateToString((Date) date, IsoDateExt.DATE_TIME)
				);
	}

}
