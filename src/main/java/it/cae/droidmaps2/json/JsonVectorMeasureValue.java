/*
 * Gson wrapper that reads or writes a VectorMeasureValue stored under the JSON key "d".
 */
package it.cae.droidmaps2.json;

import com.FensaLio.WebServices.DataService2.VectorMeasureValue;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Json wrapper for VectorMeasureValue in the "d" field
 */
public class JsonVectorMeasureValue implements Serializable {
	
	private static final long serialVersionUID = 2592911397208192204L;
	
	@SerializedName("d")
	VectorMeasureValue measureValues;
	
	/**
	 * Gson calls this no-arg constructor, so if "d" is absent measureValues stays an empty
	 * VectorMeasureValue instead of null.
	 */
	public JsonVectorMeasureValue() {
		measureValues = new VectorMeasureValue();
	}
}
