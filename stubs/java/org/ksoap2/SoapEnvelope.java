/*
 * Stand-in for ksoap2-android, which is not served: the SOAP envelope base with its version
 * constant. This small replacement speaks SOAP 1.1 only.
 */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
