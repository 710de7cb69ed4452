package com.FensaLio.WebServices.DataService2;

import it.cae.droidmaps2.soap.BasicDataType;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The Class VectorBasicDataType.
 */
public class VectorBasicDataType extends Vector<BasicDataType> implements KvmSerializable {

	/**
	 * Instantiates a new vector basic data type.
	 */
	public VectorBasicDataType()
    {
    }

	/**
	 * Instantiates a new vector basic data type.
	 * @param innerObject The SoapObject for initialization.
	 */
    public VectorBasicDataType(SoapObject innerObject){
		super();
		// A null SoapObject yields an empty list.
		if (innerObject == null) {
			return;
		}
		if(innerObject != null){
			int limit = innerObject.getPropertyCount();
			for(int i = 0; i < limit; i++){
				Object obj = innerObject.getProperty(i);
				// Only children whose class is exactly SoapObject are converted. Any other child
				// is skipped, so indexes need not match child positions.
				if(obj != null && obj.getClass().equals(SoapObject.class)){
			        SoapObject j =(SoapObject) innerObject.getProperty(i);
			        // Entries come from BasicDataType.valueOf rather than a constructor. Whatever
			        // it returns is added as is, and Vector accepts null elements.
			        BasicDataType  result = BasicDataType.valueOf(j);
			        this.add(result);
				}
			}
		}
	}

    /* (non-Javadoc)
     * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
     */
	public Object getProperty(int arg0) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to size() - 1.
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
        // The index is ignored, and every element is described the same way.
        info.name="BasicDataType";
        info.type= BasicDataType.class;       
    }
}
