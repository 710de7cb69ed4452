// Stand-in for ksoap2-android (not served by any registry here): an object the envelope writes
// property by property, written from the app's callers.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable
{
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    @SuppressWarnings("rawtypes")
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
