/*
 * Fetches the package names of promoted apps from a SOAP web service through ksoap2. It builds a
 * request carrying ConstantsBanner.PACKAGE_NAME, sends it in a SOAP 1.1 envelope on the calling
 * thread, and copies each property of the reply into a string array. Transport errors are only
 * logged, and any problem reading the reply turns into an empty array.
 */
package com.online;

import android.annotation.TargetApi;
import android.os.StrictMode;

import com.drabeto.fontforu.santalikeyboard.SantaliUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@TargetApi(9)
public class URLsearchBanner {

    /**
     * Asks the banner service for the promoted apps of ConstantsBanner.PACKAGE_NAME and returns
     * one package name per property of the reply. Never null: a fault or a failed call gives an
     * empty array.
     */
    @TargetApi(9)
    public String[] get_app_packagename_listbanner() {
        String[] str;
        SoapObject response;
        // On Honeycomb and later the default policy throws on network use from the main thread.
        // Permitting everything lets the blocking call below run there.
        if (SantaliUtils.isUpHoneycomb) {
            // Allow the blocking network call on the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        SoapObject request = new SoapObject("ns_getsticker",
                "get_app_packagename_list");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        PropertyInfo pro = new PropertyInfo();
        pro.setName("packagename");
        pro.setValue(ConstantsBanner.PACKAGE_NAME);
        request.addProperty(pro);
        envelope.setOutputSoapObject(request);
        // Formats the envelope as a .NET ASMX service expects.
        envelope.dotNet = true;
        HttpTransportSE transport = new HttpTransportSE(
                "http://stickerservice.example/getsticker/ws_getsticker.asmx?WSDL");

        try {
            // A failure here is only printed, and execution goes on to read the envelope. With no
            // reply stored, the block below ends in one of its catches and returns an empty array.
            transport.call("ns_getsticker/get_app_packagename_list", envelope);

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        try {
            // A fault reply makes getResponse throw SoapFault. A reply that is not a SoapObject
            // fails the cast and is caught by the general catch.
            response = (SoapObject) envelope.getResponse();

            int propertyCount = response.getPropertyCount();
            // The array matches the reply's size and order: a reply with three properties gives a
            // three-element array, index 0 being the first property.
            str = new String[propertyCount];
            for (int i = 0; i < response.getPropertyCount(); i++) {
                str[i] = response.getProperty(i).toString();
            }

        } catch (SoapFault f) {
            str = new String[0];
        } catch (Exception e) {
            str = new String[0];
        }
        return str;
    }
}
