/*
 * Stand-in for ksoap2-android, which is not served: an XML element with an ordered list of
 * properties. In a request the properties are the method's parameters; in a parsed reply each
 * property is a child element, either a nested SoapObject (it has child elements) or its text
 * (a String) for a leaf element.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    protected final String namespace;
    protected final String name;
    protected final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** The value of the property at index: a nested SoapObject or a leaf's text. */
    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append('{');
        for (PropertyInfo p : properties) {
            sb.append(p.name).append('=').append(p.value).append("; ");
        }
        sb.append('}');
        return sb.toString();
    }
}
