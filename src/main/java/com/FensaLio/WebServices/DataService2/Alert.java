/*
 * Turns a ksoap2 SoapObject reply into an alert holding an element id and a set of alert rows, and
 * hands the same two values back to ksoap2 by index through the KvmSerializable methods.
 * getProperty and getPropertyInfo must agree on the index of each field, 0 for the id and 1 for
 * the rows, and getPropertyCount must equal the highest index plus one.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Alert implements KvmSerializable {
    @SerializedName("ElementId")
    public int elementId;
    @SerializedName("ValueAlertRows")
    public VectorAlertRow alertRows;

    public Alert() {
    }

    /**
     * A property that is absent or null leaves its field at the default, 0 for the id and null for
     * the rows, and a null input leaves both unset.
     */
    public Alert(SoapObject input) {
        if (input == null) {
            return;
        }
        Object obj;
        if (input.hasProperty("ElementId")) {
            obj = input.getProperty("ElementId");
            if (obj != null) {
                // The class must be exactly SoapPrimitive, whose value arrives as text, so "42" is
                // parsed to 42; text that is not an integer makes parseInt throw
                // NumberFormatException.
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive)obj;
                    String result = j.toString();
                    this.elementId = Integer.parseInt(result);
                } else if (obj instanceof Number){
                    Integer result = (Integer)obj;
                    this.elementId = result;
                }
            }
        }

        if (input.hasProperty("ValueAlertRows")) {
            // The nested object is passed whole to the VectorAlertRow constructor, which builds
            // the rows from it.
            SoapObject j= (SoapObject) input.getProperty("ValueAlertRows");
            VectorAlertRow result = new VectorAlertRow(j);
            this.alertRows = result;
        }

    }

    @Override
    public Object getProperty(int arg0) {
        switch(arg0){
            case 0:
                return this.elementId;
            case 1:
                return this.alertRows;
        }
        // Any index other than 0 or 1 yields null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "ElementId";
                break;
            case 1:
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "ValueAlertRows";
                break;
            default:
                break;
        }
    }

    @Override
    public void setProperty(int index, Object arg1) {
    }

}
