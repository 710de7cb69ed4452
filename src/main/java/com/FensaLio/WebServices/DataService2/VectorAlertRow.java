package com.FensaLio.WebServices.DataService2;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The Class VectorAlertRow.
 */
public class VectorAlertRow extends Vector<AlertRow> implements KvmSerializable, Serializable {

	/**
	 * Instantiates a new vector Alert row.
	 */
	public VectorAlertRow()
    {
    }

	/**
	 * Instantiates a new vector Alert row.
	 * @param innerObject The SoapObject for initialization.
	 */
    public VectorAlertRow(SoapObject innerObject){
		super();
		// A null SoapObject yields an empty list.
		if (innerObject == null) {
			return;
		}
		if(innerObject != null){
			int limit = innerObject.getPropertyCount();
			for(int i = 0; i < limit; i++){
				Object obj = innerObject.getProperty(i);
				// Only children whose class is exactly SoapObject become AlertRow entries. Any
				// other child is dropped, so list indexes may differ from child positions.
				if(obj != null && obj.getClass().equals(SoapObject.class)){
					SoapObject j =(SoapObject) innerObject.getProperty(i);
					AlertRow  result= new AlertRow (j);
					this.add(result);
				}
			}
		}
	}

    /* (non-Javadoc)
     * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
     */
	public Object getProperty(int arg0) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to size() - 1, unlike
		// Station, which returns null.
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
        // Every element is written under the same name and type, regardless of index.
        info.name="AlertRow";
        info.type= AlertRow.class;       
    }
}
