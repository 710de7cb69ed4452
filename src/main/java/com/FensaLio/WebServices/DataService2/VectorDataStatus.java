/*
 * Wraps a list of DataStatus objects so one value can be built from a SOAP response, written back
 * through ksoap2, stored with Java serialization, walked in a for-each loop and mapped by Gson.
 * The SoapObject constructor fills the private list. getProperty, getPropertyCount and iterator
 * all read that same list, so element order follows the order of the response's SoapObject
 * children.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The Class VectorDataStatus.
 */
public class VectorDataStatus  implements Iterable<DataStatus>, KvmSerializable, Serializable{

	private static final long serialVersionUID = -1474104229064318553L;
	
	/**
	 * Gson uses the key "d" for this list. The initializer runs before either constructor body, so
	 * both start with an empty list, including after the early return on null input.
	 */
	@SerializedName("d")
	private Vector<DataStatus> dataStatus = new Vector<DataStatus>();

	/**
	 * Instantiates a new vector data status.
	 */
	public VectorDataStatus()
    {
    }

	/**
	 * Instantiates a new vector data status.
	 * @param innerObject The SoapObject for initialization.
	 */
    public VectorDataStatus(SoapObject innerObject){
		if (innerObject == null) {
			return;
		}
		if(innerObject != null){
			int limit = innerObject.getPropertyCount();
			for(int i = 0; i < limit; i++){
				Object obj = innerObject.getProperty(i);
				// Only exact SoapObject children are converted to DataStatus; other children are
				// dropped without leaving a placeholder.
				if(obj != null && obj.getClass().equals(SoapObject.class)){
					SoapObject j =(SoapObject) innerObject.getProperty(i);
					DataStatus  result= new DataStatus (j);
					this.dataStatus.add(result);
				}
			}
		}
	}

    /**
     * (non-Javadoc)
     * 
     * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
     */
	public Object getProperty(int arg0) {
		return this.dataStatus.get(arg0);
	}

    /**
     * (non-Javadoc)
     * 
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
     */
    public int getPropertyCount() {	
        return dataStatus.size();
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.ksoap2.serialization.KvmSerializable#setProperty(int, java.lang.Object)
     */
    public void setProperty(int arg0, Object arg1) {

    }

    /**
     * (non-Javadoc)
     * 
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int, java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
     */
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
        info.name="DataStatus";
        info.type= DataStatus.class;       
    }

	@Override
	public Iterator<DataStatus> iterator() {
		// Returns the list's own iterator, so remove() through it changes this object. Changing
		// the list by other means during iteration makes the Vector iterator throw
		// ConcurrentModificationException.
		return dataStatus.iterator();
	}
}
