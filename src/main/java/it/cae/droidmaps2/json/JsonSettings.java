/*
 * Gson wrapper that reads or writes a Settings object stored under the JSON key "d".
 */
package it.cae.droidmaps2.json;

import com.FensaLio.WebServices.DataService2.Settings;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Json wrapper for Settings in the "d" field
 */
public class JsonSettings implements Serializable {
	
	private static final long serialVersionUID = -7105902916437787330L;
	
	@SerializedName("d")
	Settings settings;
	
	/**
	 * Gson calls this no-arg constructor, so if "d" is missing the field keeps an empty Settings
	 * rather than null.
	 */
	public JsonSettings() {
		settings = new Settings();
	}
}
