/*
 * Fetches string lists from a SOAP web service. Each method builds a request with one string
 * property named packagename and sends it over HTTP, blocking until it returns. It then turns the
 * top-level properties of the response object into a String array. The two methods differ only in
 * the remote method name and SOAP action. Because the call blocks, the thread policy is relaxed
 * first when SantaliUtils.isUpHoneycomb is set, so the call can run on whichever thread invokes
 * it. Any failure while reading the response yields an empty array instead of an exception.
 */
package com.drabeto.fontforu.santali.adapter;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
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
public class URLsearch {
    PackageManager pm;

    @TargetApi(9)
    public String[] get_category_list_by_packagename(String packagename) {
        String[] str;
        SoapObject response;
        // The relaxed policy applies to the calling thread and stays in place after this method
        // returns, so later network work on that thread is also permitted.
        if (SantaliUtils.isUpHoneycomb) {
            // Allow the blocking network call on the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        SoapObject request = new SoapObject("ns_getsticker",
                "get_category_list_by_packagename");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        PropertyInfo pro = new PropertyInfo();
        pro.setName("packagename");
        pro.setValue(packagename);
        request.addProperty(pro);
        envelope.setOutputSoapObject(request);
        // dotNet tells ksoap2 to format the request for a .NET-style service.
        envelope.dotNet = true;
        HttpTransportSE transport = new HttpTransportSE(
                "http://stickerservice.example/getsticker/ws_getsticker.asmx?WSDL");

        // Transport errors are only printed, and execution still goes on to read the envelope. Any
        // failure reading it in the next block yields an empty array.
        try {
            transport.call("ns_getsticker/get_category_list_by_packagename", envelope);

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        try {
            response = (SoapObject) envelope.getResponse();

            // Each property becomes one element through toString, in server order; a response
            // holding three entries gives a length-3 array. A null response throws here and falls
            // into the catch, giving a zero-length array.
            int propertyCount = response.getPropertyCount();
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

    /**
     * Follows the same flow as get_category_list_by_packagename, but the category name is sent
     * under the property name packagename.
     */
    @TargetApi(9)
    public String[] get_no_of_stickers_by_category(String categoryname) {
        String[] str;
        SoapObject response;
        if (SantaliUtils.isUpHoneycomb) {
            // Allow the blocking network call on the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        SoapObject request = new SoapObject("ns_getsticker",
                "get_no_of_stickers_by_category");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        PropertyInfo pro = new PropertyInfo();
        pro.setName("packagename");
        pro.setValue(categoryname);
        request.addProperty(pro);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        HttpTransportSE transport = new HttpTransportSE(
                "http://stickerservice.example/getsticker/ws_getsticker.asmx?WSDL");

        try {
            transport.call("ns_getsticker/get_no_of_stickers_by_category", envelope);

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        try {
            response = (SoapObject) envelope.getResponse();

            int propertyCount = response.getPropertyCount();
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
