/*
 * Stand-in for ksoap2-android, which is not served: the SOAP 1.1 envelope that holds the outgoing
 * request (bodyOut) and the parsed reply (bodyIn). It writes the request XML and reads the reply
 * for HttpTransportSE.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes bodyOut as request XML and reads the reply into bodyIn. Unlike ksoap2, this stub has no
 * type mappings and writes no i:type attributes on parameters. It reads every leaf element as a
 * plain String, where ksoap2 gives a SoapPrimitive.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET (ASMX) style: the method element carries xmlns=namespace, parameters unqualified. */
    public boolean dotNet;

    /** The request written by HttpTransportSE. */
    public SoapObject bodyOut;

    /** The reply's first Body element: a SoapObject, a SoapFault, or null when none arrived. */
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first child of the reply's response element (for .NET, the XResult element): a
     * SoapObject when it has child elements, else its text. Null when nothing was received.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        // Only the first child is returned, even when the response element has several, unlike
        // ksoap2, which returns a Vector of all of them.
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    // ---- request writing ----

    /** The whole request document as XML text. */
    public String createRequestXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC)
                .append("\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header />");
        sb.append("<v:Body>");
        if (bodyOut != null) {
            if (dotNet) {
                sb.append('<').append(bodyOut.getName());
                if (bodyOut.getNamespace() != null) {
                    sb.append(" xmlns=\"").append(escape(bodyOut.getNamespace())).append('"');
                }
                sb.append('>');
                writeProperties(sb, bodyOut);
                sb.append("</").append(bodyOut.getName()).append('>');
            } else {
                String prefix = bodyOut.getNamespace() != null ? "n0:" : "";
                sb.append('<').append(prefix).append(bodyOut.getName());
                if (bodyOut.getNamespace() != null) {
                    sb.append(" xmlns:n0=\"").append(escape(bodyOut.getNamespace())).append('"');
                }
                sb.append('>');
                writeProperties(sb, bodyOut);
                sb.append("</").append(prefix).append(bodyOut.getName()).append('>');
            }
        }
        sb.append("</v:Body>");
        sb.append("</v:Envelope>");
        return sb.toString();
    }

    private void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo p = object.getPropertyInfo(i);
            if (p.value == null) {
                sb.append('<').append(p.name).append(" i:nil=\"true\" />");
            } else if (p.value instanceof SoapObject) {
                sb.append('<').append(p.name).append('>');
                writeProperties(sb, (SoapObject) p.value);
                sb.append("</").append(p.name).append('>');
            } else {
                sb.append('<').append(p.name).append('>')
                        .append(escape(p.value.toString()))
                        .append("</").append(p.name).append('>');
            }
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- reply reading ----

    /**
     * Reads a reply document (namespace processing on) into bodyIn: the first Body element as a
     * SoapObject, or a SoapFault for a soap:Fault.
     */
    public void parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        int type = parser.next();
        while (type != XmlPullParser.START_TAG) {
            if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No SOAP envelope in the reply");
            }
            type = parser.next();
        }
        if (!"Envelope".equals(parser.getName())) {
            throw new XmlPullParserException("Expected a SOAP Envelope, got " + parser.getName());
        }
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the SOAP reply");
            }
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Body".equals(parser.getName())) {
                readBody(parser);
            } else {
                // The Header is skipped like any other non-Body element, so no headerIn is filled,
                // unlike ksoap2, which keeps the reply's header elements.
                skip(parser);
            }
        }
    }

    private void readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the SOAP Body");
            }
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            if (bodyIn != null) {
                skip(parser);
            } else if ("Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
                // Only faultcode and faultstring are kept; ksoap2's SoapFault also carries
                // faultactor and detail, which this stub drops.
                SoapObject fault = (SoapObject) readElement(parser, true);
                SoapFault soapFault = new SoapFault();
                for (int i = 0; i < fault.getPropertyCount(); i++) {
                    PropertyInfo p = fault.getPropertyInfo(i);
                    if ("faultcode".equals(p.name)) {
                        soapFault.faultcode = p.value == null ? null : p.value.toString();
                    } else if ("faultstring".equals(p.name)) {
                        soapFault.faultstring = p.value == null ? null : p.value.toString();
                    }
                }
                bodyIn = soapFault;
            } else {
                bodyIn = readElement(parser, true);
            }
        }
    }

    /**
     * Reads the element the parser is on, up to its end tag: a SoapObject when it has child
     * elements (or always, with asObject), else its text; null for xsi:nil="true".
     */
    private Object readElement(XmlPullParser parser, boolean asObject)
            throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the SOAP reply");
            }
            if (type == XmlPullParser.START_TAG) {
                hasChildren = true;
                PropertyInfo p = new PropertyInfo();
                p.name = parser.getName();
                p.value = readElement(parser, false);
                object.addProperty(p);
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (asObject || hasChildren) {
            return object;
        }
        return nil ? null : text.toString();
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the SOAP reply");
            }
        }
    }
}
