// Stand-in for ksoap2-android (not served by any registry here): an element with named, ordered
// child properties, for requests and for parsed replies, written from the app's callers.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoapObject implements KvmSerializable
{
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getName()
    {
        return name;
    }

    public SoapObject addProperty(String name, Object value)
    {
        // This stub leaves the property's type unset, whereas ksoap2 sets it to the value's class,
        // or to PropertyInfo.OBJECT_CLASS for null.
        PropertyInfo info = new PropertyInfo();
        info.setName(name);
        info.setValue(value);
        return addProperty(info);
    }

    public SoapObject addProperty(PropertyInfo info)
    {
        properties.add(info);
        return this;
    }

    public boolean hasProperty(String name)
    {
        return find(name) != null;
    }

    /** The first property of that name; throws when there is none. */
    public Object getProperty(String name)
    {
        PropertyInfo info = find(name);
        if (info == null)
            throw new RuntimeException("illegal property: " + name);
        return info.getValue();
    }

    @Override
    public Object getProperty(int index)
    {
        return properties.get(index).getValue();
    }

    @Override
    public int getPropertyCount()
    {
        return properties.size();
    }

    @Override
    public void setProperty(int index, Object value)
    {
        properties.get(index).setValue(value);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int index, Hashtable table, PropertyInfo info)
    {
        PropertyInfo p = properties.get(index);
        info.name = p.name;
        info.namespace = p.namespace;
        info.type = p.type;
        info.setValue(p.getValue());
    }

    private PropertyInfo find(String name)
    {
        for (PropertyInfo p : properties)
            if (name.equals(p.name))
                return p;
        return null;
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties)
            text.append(p.name).append('=').append(p.getValue()).append("; ");
        return text.append('}').toString();
    }
}
