/*
 * Gson-mapped error payload whose four string fields take their values from the capitalised JSON
 * keys named in the annotations.
 */
package it.cae.droidmaps2.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Json exception
 */
public class JsonException implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each SerializedName binds a Java field to a capitalised key, so renaming a field leaves the
	 * JSON mapping unchanged.
	 */
	@SerializedName("ExceptionDetail")
	public String exceptionDetail;
	  
	@SerializedName("ExceptionType")
	public String exceptionType;

	@SerializedName("Message")
	public String message;

	@SerializedName("StackTrace")
	public String stackTrace;
}
