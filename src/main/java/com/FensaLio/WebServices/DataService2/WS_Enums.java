/*
 * Groups one nested enum, SoapProtocolVersion, valued SOAP11 and SOAP12.
 */
package com.FensaLio.WebServices.DataService2;

public class WS_Enums
{
	public enum SoapProtocolVersion
	{
		SOAP11,
		SOAP12
	}
}
