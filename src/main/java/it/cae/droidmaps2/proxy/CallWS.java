/*
 * Abstract call contract on top of BaseTask. Subclasses take a description, namespace, HTTP
 * method, parameters and an update listener through setters, and report through isRunning and
 * getLastError. Nothing is implemented here.
 */
package it.cae.droidmaps2.proxy;

import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.persistance.BaseTask;

/**
 * What every data-service call offers its callers, over JSON or SOAP.
 */
public abstract class CallWS<R> extends BaseTask<R> {

    public abstract void setDescription(String description);

    public abstract void setNameSpace(String nameSpace);

    public abstract void setIWSUpdateListener(IWSUpdateListener listener);

    public abstract void setHttpMethod(int httpMethod);

    public abstract void setParams(PersistentData data);

    public abstract boolean isRunning();

    public abstract String getLastError();
}
