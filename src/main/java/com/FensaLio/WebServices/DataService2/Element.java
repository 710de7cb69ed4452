/*
 * Maps one SOAP record, with up to 28 named properties, onto public fields and hands those fields
 * back to the ksoap2 serializer. The SoapObject constructor is the read path: it looks up each
 * property by name and converts it. getProperty, getPropertyInfo and getPropertyCount form the
 * write path and describe 29 indexed slots whose positions must agree across all three. Slot 18
 * has no field of its own and is produced on the fly. setProperty has an empty body, so values
 * reach the fields only through the constructor or by direct assignment.
 */
package com.FensaLio.WebServices.DataService2;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Each public field holds one property. When the incoming object lacks a property, primitive
 * fields stay at 0 or false, so an absent value looks the same as a sent zero. decimals and the
 * String fields stay null instead.
 */
public class Element implements KvmSerializable
	{
		/**
		 * An object built this way carries 0, false or null in every slot until its public fields
		 * are assigned.
		 */
		public  Element() {
			
		}

		/**
		 * Properties are read by name, so their order in the incoming object does not matter, and
		 * each block stands alone: a missing name skips that block and leaves the field at its
		 * default. A parse failure in any block throws NumberFormatException out of the
		 * constructor, so no object is returned. For example, Integer.parseInt fails on the text
		 * "abc".
		 */
		public  Element(SoapObject soapObject) {
			
			// A null source yields the same all-default object as the no-argument constructor
			// rather than an exception.
			if (soapObject == null) 
				return;
			
			if (soapObject.hasProperty("Id"))
				{ 
					Object obj = soapObject.getProperty("Id");

					// Values arrive either as SoapPrimitive text or as already typed objects. The
					// check is on the exact class, so a subclass of SoapPrimitive goes to the
					// second branch. A null value matches neither branch and leaves id at 0.
					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						id = Integer.parseInt(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						id = ((Integer)obj).intValue();
				}
			if (soapObject.hasProperty("Disabled"))
				{ 
					Object obj = soapObject.getProperty("Disabled");

					// Boolean.parseBoolean never throws: only "true" in any letter case gives
					// true, so text such as "1" or "yes" sets disabled to false.
					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						disabled = Boolean.parseBoolean(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Boolean)
						disabled = (Boolean)obj;
				}
			if (soapObject.hasProperty("Latitude"))
				{ 
					Object obj = soapObject.getProperty("Latitude");

					// Double.parseDouble accepts forms such as "45.07" or "4.507E1", both giving
					// 45.07, and trims leading and trailing whitespace before parsing.
					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						latitude = Double.parseDouble(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						latitude = ((Number)obj).doubleValue();
				}
			if (soapObject.hasProperty("Longitude"))
				{ 
					Object obj = soapObject.getProperty("Longitude");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						longitude = Double.parseDouble(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						longitude = ((Number)obj).doubleValue();
				}
			if (soapObject.hasProperty("Altitude"))
				{ 
					Object obj = soapObject.getProperty("Altitude");

					// Altitude is parsed as an int, so text with a fraction such as "312.5" throws
					// NumberFormatException rather than being rounded.
					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						altitude = Integer.parseInt(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						altitude = (Integer)obj;
				}
			if (soapObject.hasProperty("Locality"))
				{ 
					Object obj = soapObject.getProperty("Locality");

					// String properties take the SoapPrimitive text as it is, with no trimming and
					// no null-to-empty conversion.
					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						locality = ((SoapPrimitive)obj).toString();
					else if (obj!=null && obj instanceof String)
						locality = (String)obj;
				}
			if (soapObject.hasProperty("StationId"))
				{ 
					Object obj = soapObject.getProperty("StationId");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						stationId = Integer.parseInt(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						stationId = (Integer)obj;
				}
			if (soapObject.hasProperty("DescrC"))
				{ 
					Object obj = soapObject.getProperty("DescrC");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						descrC = ((SoapPrimitive)obj).toString();
					else if (obj!=null && obj instanceof String)
						descrC = (String)obj;
				}
			if (soapObject.hasProperty("InstrumentName"))
				{ 
					Object obj = soapObject.getProperty("InstrumentName");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						instrumentName = ((SoapPrimitive)obj).toString();
					else if (obj!=null && obj instanceof String)
						instrumentName = (String)obj;
				}
			if (soapObject.hasProperty("QuantityDescrC"))
				{ 
					Object obj = soapObject.getProperty("QuantityDescrC");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						quantityDescrC = ((SoapPrimitive)obj).toString();
					else if (obj!=null && obj instanceof String)
						quantityDescrC = (String)obj;
				}
			if (soapObject.hasProperty("MeasUnitName"))
				{ 
					Object obj = soapObject.getProperty("MeasUnitName");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						measUnitName = ((SoapPrimitive)obj).toString();
					else if (obj!=null && obj instanceof String)
						measUnitName = (String)obj;
				}
			if (soapObject.hasProperty("HeightAboveGround"))
				{ 
					Object obj = soapObject.getProperty("HeightAboveGround");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						heightAboveGround = Double.parseDouble(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						heightAboveGround = ((Number)obj).doubleValue();
				}
			if (soapObject.hasProperty("MinValue"))
				{ 
					Object obj = soapObject.getProperty("MinValue");

					// MinValue is parsed as a long, so a value beyond the int range such as
					// 3000000000 is kept whole. The Number branch uses longValue, which drops any
					// fraction, so 2.9 becomes 2.
					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						minValue = Long.parseLong(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						minValue = ((Number)obj).longValue();
				}
			if (soapObject.hasProperty("MaxValue"))
				{ 
					Object obj = soapObject.getProperty("MaxValue");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						maxValue = Long.parseLong(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						maxValue = ((Number)obj).longValue();
				}
			if (soapObject.hasProperty("Decimals"))
				{ 
					Object obj = soapObject.getProperty("Decimals");

					// Byte.parseByte accepts only -128 to 127, so "2" gives 2 while "200" throws
					// NumberFormatException. Unlike the other numeric fields, decimals stays null
					// when the property is absent.
					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						decimals = Byte.parseByte(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Byte)
						decimals = (Byte)obj;
				}
			if (soapObject.hasProperty("Dtc"))
				{ 
					Object obj = soapObject.getProperty("Dtc");

					// Dtc, Dtm and Dtr use the same int parsing as Id. Of the three, only Dtr is
					// paired with an extra flag slot in getPropertyInfo.
					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						dtc = Integer.parseInt(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						dtc = (Integer)obj;
				}
			if (soapObject.hasProperty("Dtm"))
				{ 
					Object obj = soapObject.getProperty("Dtm");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						dtm = Integer.parseInt(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						dtm = (Integer)obj;
				}
			if (soapObject.hasProperty("Dtr"))
				{ 
					Object obj = soapObject.getProperty("Dtr");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						dtr = Integer.parseInt(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						dtr = (Integer)obj;
				}
			if (soapObject.hasProperty("StartDate"))
				{ 
					Object obj = soapObject.getProperty("StartDate");

					// Dates are kept as the received text, with no parsing or format check here,
					// so getProperty later returns exactly this string.
					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						startDate = ((SoapPrimitive)obj).toString();
					else if (obj!=null && obj instanceof String)
						startDate = (String)obj;
				}
			if (soapObject.hasProperty("EndDate"))
				{ 
					Object obj = soapObject.getProperty("EndDate");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						endDate = ((SoapPrimitive)obj).toString();
					else if (obj!=null && obj instanceof String)
						endDate = (String)obj;
				}
			if (soapObject.hasProperty("TypeId"))
				{ 
					Object obj = soapObject.getProperty("TypeId");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						typeId = Integer.parseInt(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						typeId = (Integer)obj;
				}
			if (soapObject.hasProperty("Alias"))
				{ 
					Object obj = soapObject.getProperty("Alias");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						alias = ((SoapPrimitive)obj).toString();
					else if (obj!=null && obj instanceof String)
						alias = (String)obj;
				}
			if (soapObject.hasProperty("DescrB"))
				{ 
					Object obj = soapObject.getProperty("DescrB");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						descrB = ((SoapPrimitive)obj).toString();
					else if (obj!=null && obj instanceof String)
						descrB = (String)obj;
				}
			if (soapObject.hasProperty("DescrA"))
				{ 
					Object obj = soapObject.getProperty("DescrA");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						descrA = ((SoapPrimitive)obj).toString();
					else if (obj!=null && obj instanceof String)
						descrA = (String)obj;
				}
			if (soapObject.hasProperty("Basin"))
				{ 
					Object obj = soapObject.getProperty("Basin");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						basin = ((SoapPrimitive)obj).toString();
					else if (obj!=null && obj instanceof String)
						basin = (String)obj;
				}
			if (soapObject.hasProperty("River"))
				{ 
					Object obj = soapObject.getProperty("River");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						river = ((SoapPrimitive)obj).toString();
					else if (obj!=null && obj instanceof String)
						river = (String)obj;
				}
			if (soapObject.hasProperty("HydrometricZero"))
				{ 
					Object obj = soapObject.getProperty("HydrometricZero");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						hydrometricZero = Double.parseDouble(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						hydrometricZero = ((Number)obj).doubleValue();
				}
			if (soapObject.hasProperty("DownstreamOrder"))
				{ 
					Object obj = soapObject.getProperty("DownstreamOrder");

					if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
						downstreamOrder = Integer.parseInt(((SoapPrimitive)obj).toString());
					else if (obj!=null && obj instanceof Number)
						downstreamOrder = (Integer)obj;
				}
		}

		/**
		 * Returns the field for each slot index, with primitives boxed, so id 7 comes back as
		 * Integer 7. The index order must match getPropertyInfo so that each value is written
		 * under the right name and type.
		 */
		@Override
		public Object getProperty(int propertyIndex) {
			
			switch(propertyIndex){

				case 0: return id;
				case 1: return disabled;
				case 2: return latitude;
				case 3: return longitude;
				case 4: return altitude;
				case 5: return locality;
				case 6: return stationId;
				case 7: return descrC;
				case 8: return instrumentName;
				case 9: return quantityDescrC;
				case 10: return measUnitName;
				case 11: return heightAboveGround;
				case 12: return minValue;
				case 13: return maxValue;
				// Decimals is handed over as its decimal text, so Byte 2 becomes "2". A null field
				// returns null instead of failing on toString.
				case 14: return decimals == null ? null : decimals.toString();
				case 15: return dtc;
				case 16: return dtm;
				case 17: return dtr;
				case 18: return true; // DtrSpecified: dtr always holds a value
				case 19: return startDate;
				case 20: return endDate;
				case 21: return typeId;
				case 22: return alias;
				case 23: return descrB;
				case 24: return descrA;
				case 25: return basin;
				case 26: return river;
				case 27: return hydrometricZero;
				case 28: return downstreamOrder;
				// Indexes outside 0 to 28 give null rather than throwing.
				default:
					return null;
				}			
		}

		@Override
		public int getPropertyCount() {
			// Must equal the number of cases in both switches, including the synthetic slot 18.
			// With a smaller count the serializer would stop early and leave the trailing slots
			// unwritten.
			return 29;
		}

		/**
		 * Empty body: any value passed in is dropped and no field changes, so the SoapObject
		 * constructor is the only path that converts incoming data.
		 */
		@Override
		public void setProperty(int propertyIndex, Object value) {

		}

		/**
		 * Fills info with the wire name and type for a slot. The names match those the constructor
		 * reads, plus DtrSpecified, which the constructor never reads.
		 */
		@Override
		public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
			     // There is no default case, so for an index outside 0 to 28 info keeps whatever
			     // name and type it held on entry.
			     switch(propertyIndex)
			        {
			        
							case 0:
							info.type = PropertyInfo.INTEGER_CLASS;
							info.name = "Id";
							break;
							
							case 1:
							info.type = PropertyInfo.BOOLEAN_CLASS;
							info.name = "Disabled";
							break;
							
							// Doubles use Double.class directly, as do the Long and Byte slots
							// below, while ints, booleans and strings use the PropertyInfo
							// constants.
							case 2:
							info.type = Double.class;
							info.name = "Latitude";
							break;
							
							case 3:
							info.type = Double.class;
							info.name = "Longitude";
							break;
							
							case 4:
							info.type = PropertyInfo.INTEGER_CLASS;
							info.name = "Altitude";
							break;
							
							case 5:
							info.type = PropertyInfo.STRING_CLASS;
							info.name = "Locality";
							break;
							
							case 6:
							info.type = PropertyInfo.INTEGER_CLASS;
							info.name = "StationId";
							break;
							
							case 7:
							info.type = PropertyInfo.STRING_CLASS;
							info.name = "DescrC";
							break;
							
							case 8:
							info.type = PropertyInfo.STRING_CLASS;
							info.name = "InstrumentName";
							break;
							
							case 9:
							info.type = PropertyInfo.STRING_CLASS;
							info.name = "QuantityDescrC";
							break;
							
							case 10:
							info.type = PropertyInfo.STRING_CLASS;
							info.name = "MeasUnitName";
							break;
							
							case 11:
							info.type = Double.class;
							info.name = "HeightAboveGround";
							break;
							
							case 12:
							info.type = Long.class;
							info.name = "MinValue";
							break;
							
							case 13:
							info.type = Long.class;
							info.name = "MaxValue";
							break;
							
							case 14:
							info.type = Byte.class;
							info.name = "Decimals";
							break;
							
							case 15:
							info.type = PropertyInfo.INTEGER_CLASS;
							info.name = "Dtc";
							break;
							
							case 16:
							info.type = PropertyInfo.INTEGER_CLASS;
							info.name = "Dtm";
							break;
							
							case 17:
							info.type = PropertyInfo.INTEGER_CLASS;
							info.name = "Dtr";
							break;
							
							// Paired with the constant true returned for slot 18, so every written
							// record carries DtrSpecified set to true alongside Dtr.
							case 18:
							info.type = PropertyInfo.BOOLEAN_CLASS;
							info.name = "DtrSpecified";
							break;
							
							case 19:
							info.type = PropertyInfo.STRING_CLASS;
							info.name = "StartDate";
							break;
							
							case 20:
							info.type = PropertyInfo.STRING_CLASS;
							info.name = "EndDate";
							break;
							
							case 21:
							info.type = PropertyInfo.INTEGER_CLASS;
							info.name = "TypeId";
							break;
							
							case 22:
							info.type = PropertyInfo.STRING_CLASS;
							info.name = "Alias";
							break;
							
							case 23:
							info.type = PropertyInfo.STRING_CLASS;
							info.name = "DescrB";
							break;
							
							case 24:
							info.type = PropertyInfo.STRING_CLASS;
							info.name = "DescrA";
							break;
							
							case 25:
							info.type = PropertyInfo.STRING_CLASS;
							info.name = "Basin";
							break;
							
							case 26:
							info.type = PropertyInfo.STRING_CLASS;
							info.name = "River";
							break;
							
							case 27:
							info.type = Double.class;
							info.name = "HydrometricZero";
							break;
							
							case 28:
							info.type = PropertyInfo.INTEGER_CLASS;
							info.name = "DownstreamOrder";
							break;
							
			        	}
		}
		
		/**
		 * Field types follow the conversions in the constructor: ints for ids, altitude and the Dt
		 * fields, doubles for coordinates and heights, and longs for the value range.
		 */
		public int id;
		public boolean disabled;
		public double latitude;
		public double longitude;
		public int altitude;
		public String  locality;
		public int stationId;
		public String  descrC;
		public String  instrumentName;
		public String  quantityDescrC;
		public String  measUnitName;
		public double heightAboveGround;
		public long minValue;
		public long maxValue;
		/**
		 * A boxed Byte, unlike the other numeric fields, so null can mark a missing Decimals
		 * property and getProperty can return null for it.
		 */
		public Byte decimals;
		public int dtc;
		public int dtm;
		public int dtr;
		public String  startDate;
		public String  endDate;
		public int typeId;
		public String  alias;
		public String  descrB;
		public String  descrA;
		public String  basin;
		public String  river;
		public double hydrometricZero;
		public int downstreamOrder;
	}
