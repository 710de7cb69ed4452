/*
 * Holds a list of Alert objects and lets ksoap2 treat the list itself as a SOAP array. The
 * SoapObject constructor turns each nested SoapObject child into an Alert. The KvmSerializable
 * methods then expose those elements by position, each under the element name Alert.
 */
package com.FensaLio.WebServices.DataService2;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The Class VectorAlert.
 */
public class VectorAlert extends Vector<Alert> implements KvmSerializable, Serializable {

	/**
	 * Instantiates a new vector Alert.
	 */
	public VectorAlert()
    {
    }

	/**
	 * Instantiates a new vector Alert.
	 * @param innerObject The SoapObject for initialization.
	 */
    public VectorAlert(SoapObject innerObject){
		super();
		if (innerObject == null) {
			return;
		}
		if(innerObject != null){
			int limit = innerObject.getPropertyCount();
			// Only children whose class is exactly SoapObject become Alerts; primitive or null
			// children are skipped, so size() can be smaller than the response's property count.
			for(int i = 0; i < limit; i++){
				Object obj = innerObject.getProperty(i);
				if(obj != null && obj.getClass().equals(SoapObject.class)){
					SoapObject j =(SoapObject) innerObject.getProperty(i);
					Alert  result= new Alert (j);
					this.add(result);
				}
			}
		}
	}

    /* (non-Javadoc)
     * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
     */
	public Object getProperty(int arg0) {
		// Delegates to Vector.get, so an index outside 0 to size()-1 throws
		// ArrayIndexOutOfBoundsException.
		return this.get(arg0);
	}

    /* (non-Javadoc)
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
     */
    public int getPropertyCount() {	
        return this.size();
    }

    /* (non-Javadoc)
     * @see org.ksoap2.serialization.KvmSerializable#setProperty(int, java.lang.Object)
     */
    public void setProperty(int arg0, Object arg1) {

    }

    /* (non-Javadoc)
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int, java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
     */
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
        // The same name and type are given for every index, since each element is an Alert.
        info.name="Alert";
        info.type= Alert.class;       
    }
}
