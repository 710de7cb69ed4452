package com.FensaLio.WebServices.DataService2;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The Class VectorAlertState.
 */
public class VectorAlertState extends Vector<AlertState> implements KvmSerializable {

	/**
	 * Instantiates a new vector alert state.
	 */
	public VectorAlertState()
    {
    }

	/**
	 * Instantiates a new vector alert state.
	 * @param innerObject The SoapObject for initialization.
	 */
    public VectorAlertState(SoapObject innerObject){
		super();
		// A null SoapObject yields an empty list.
		if (innerObject == null) {
			return;
		}
		if(innerObject != null){
			int limit = innerObject.getPropertyCount();
			for(int i = 0; i < limit; i++){
				Object obj = innerObject.getProperty(i);
				// Only children whose class is exactly SoapObject become AlertState entries.
				// Primitives and null children are skipped, so the size can be below
				// getPropertyCount() of the input.
				if(obj != null && obj.getClass().equals(SoapObject.class)){
					SoapObject j =(SoapObject) innerObject.getProperty(i);
					AlertState  result= new AlertState (j);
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
        // The index is ignored, and all elements share this name and type.
        info.name="AlertState";
        info.type= AlertState.class;       
    }
}
