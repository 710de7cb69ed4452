/*
 * Holds the fields of a web service JSON reply: the BasicData payload under the key "d", plus the
 * exception fields the service can return.
 */
package it.cae.droidmaps2.json;

import com.FensaLio.WebServices.DataService2.BasicData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonBasicData implements Serializable{
    
    private static final long serialVersionUID = -7105902916437787330L;
    /**
     * Gson fills this field from the "d" key.
     */
    @SerializedName("d")
    BasicData basicData = new BasicData();
    
    @SerializedName("ExceptionType")
    public String exceptionType;
    
    @SerializedName("Message")
    public String message;
    
    @SerializedName("StackTrace")
    public String stackTrace;
    
    @SerializedName("ExceptionDetail")
    public String exceptionDetail;
}
