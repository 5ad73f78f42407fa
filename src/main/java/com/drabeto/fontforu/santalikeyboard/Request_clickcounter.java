/*
 * Reports a click to a SOAP click-counter service on a background task. The constructor stores
 * three strings, and doInBackground sends them to clickcount_bypackagename as packagefrom
 * (AppPackgeName), packageto (package_name) and type (checkAppOrIcon). Transport failures and any
 * other exception end the task quietly. doInBackground returns null on every path, so the task's
 * result is always null and the call matters only for the request it sends.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("NewApi")
@TargetApi(9)
class Request_clickcounter extends AsyncTask<Void, Void, String> {
    String package_name, AppPackgeName, checkAppOrIcon;

    @SuppressLint("NewApi")
    final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

    public Request_clickcounter(String package_name, String AppPackgeName,
                                String checkAppOrIcon) {
        this.package_name = package_name;
        this.AppPackgeName = AppPackgeName;
        this.checkAppOrIcon = checkAppOrIcon;
    }

    @Override
    protected String doInBackground(Void... params) {
        StrictMode.setThreadPolicy(policy);
        final String NAMESPACE = "ns_allclickcounter";
        final String URL = "http://www.stickerservice.example/ws_allclickcounter.asmx";
        final String SOAP_ACTION = "ns_allclickcounter/clickcount_bypackagename";
        String response = null;
        final String METHOD_NAME = "clickcount_bypackagename";
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            PropertyInfo pro = new PropertyInfo();
            pro.setName("packagefrom");
            pro.setValue(AppPackgeName);
            Request.addProperty(pro);

            PropertyInfo pro1 = new PropertyInfo();
            pro1.setName("packageto");
            pro1.setValue(package_name);
            Request.addProperty(pro1);

            PropertyInfo pro2 = new PropertyInfo();
            pro2.setName("type");
            pro2.setValue(checkAppOrIcon);
            Request.addProperty(pro2);

            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            HttpTransportSE transport = new HttpTransportSE(URL);
            // Each transport failure returns null at once and skips reading the response.
            try {
                transport.call(SOAP_ACTION, envelope);
            } catch (SocketTimeoutException e) {
                return null;
            } catch (IOException e) {
                return null;
            } catch (XmlPullParserException e) {
                return null;
            }
            // The first property of the response is converted to text into the local response. A
            // missing property throws, and the inner catch swallows it.
            SoapObject responce = (SoapObject) envelope.getResponse();
            try {
                response = responce.getProperty(0).toString();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return null;
    }

}
