/*
 * Stand-in for ksoap2-android, which is not served: one named property (parameter or reply
 * element) of a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    public Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
