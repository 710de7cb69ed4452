package com.FensaLio.WebServices.DataService2;

import org.ksoap2.serialization.SoapObject;

/**
 * A kind of setting GetSettings returns: AlertStates, CustomFilters or Alerts. It is written as
 * its name.
 */
public class SettingType
{
	public String name;

	public SettingType(String name)
	{
		this.name = name;
	}

	/**
	 * A reply item names its kind in its first child; an item without children gives an empty name.
	 */
	public SettingType(SoapObject soapObject)
	{
		this(soapObject.getPropertyCount() > 0 ? String.valueOf(soapObject.getProperty(0)) : "");
	}

	@Override
	public String toString()
	{
		return name;
	}
}
