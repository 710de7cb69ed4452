/*
 * Declares listener callbacks for a request's start, end, named result and failure.
 */
package com.FensaLio.WebServices.DataService2;

public interface IFensaLioEvents
{

    void FensaLioFinishedWithException(Exception ex);


    void FensaLioEndedRequest();

    void FensaLioStartedRequest();

    void FensaLioFinished(String methodName, Object result);

}
