/*
 * Stand-in for ksoap2-android, which is not served: the HTTP transport. call() writes the
 * envelope's SOAP 1.1 request, POSTs it to the URL as given (also one ending in "?WSDL") over
 * HttpURLConnection with a SOAPAction header, and parses the reply into the envelope. A fault
 * reply (also with HTTP 500) is stored so that getResponse() throws it.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Sends one envelope per call over a new HttpURLConnection with fixed 20-second connect and read
 * timeouts, then disconnects. Unlike ksoap2, it takes only a SoapSerializationEnvelope and has no
 * constructor for a timeout or proxy. It also has no debug dumps of the request and response.
 */
public class HttpTransportSE {

    private static final int TIMEOUT_MS = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        envelope.bodyIn = null;
        byte[] request = envelope.createRequestXml().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setFixedLengthStreamingMode(request.length);

            OutputStream out = connection.getOutputStream();
            try {
                out.write(request);
                out.flush();
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            InputStream in;
            if (status == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
            } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // A SOAP fault comes back with HTTP 500; its body is on the error stream.
                in = connection.getErrorStream();
                if (in == null) {
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
            } else {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(in, null);
                try {
                    envelope.parseResponse(parser);
                } catch (XmlPullParserException e) {
                    envelope.bodyIn = null;
                    if (status != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP request failed, HTTP status: " + status, e);
                    }
                    throw e;
                }
                if (status != HttpURLConnection.HTTP_OK && !(envelope.bodyIn instanceof SoapFault)) {
                    envelope.bodyIn = null;
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
