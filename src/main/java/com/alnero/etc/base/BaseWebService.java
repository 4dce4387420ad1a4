/*
 * Runs one SOAP call on a background thread and reports its JSON answer to a Handler through
 * message codes: 3 before the call, 1 with the JSONObject in obj on success, and 2 when no result
 * was obtained. Constructors set the service method, the optional JSON payload sent as the jsonStr
 * property, and the endpoint path, which defaults to WebServiceContants.BASE. doInBackground
 * builds and sends the envelope. onPreExecute and onPostExecute run on the UI thread and forward
 * through returnReuslt, which subclasses can override.
 */
package com.alnero.etc.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnero.etc.webservice.WebServiceContants;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class BaseWebService extends AsyncTask<String, Integer, JSONObject> {
    /**
     * Path on the HTTPS host that is handed to the transport; the constructors that take url
     * replace it.
     */
    String url= WebServiceContants.BASE;
    String method;//调用的wcf接口
    JSONObject params;
    /**
     * Request payload sent as jsonStr; when it is null the request carries no properties.
     */
    String json;
    private Handler handler;

    public BaseWebService() {

    }

    public BaseWebService(Handler handler, String method, String url) {
        this.handler = handler;
        this.method = method;
        this.url = url;
    }

    public BaseWebService(String json, Handler handler, String method) {
        this.handler = handler;
        this.method = method;
        this.json = json;

    }

    public BaseWebService(String json, Handler handler, String method, String url) {
        this.handler = handler;
        this.method = method;
        this.json = json;
        this.url = url;
    }

    public BaseWebService(JSONObject params, Handler handler, String method) {
        this.handler = handler;
        this.method = method;
        this.json = params.toString();

    }

    public BaseWebService(JSONObject params, Handler handler, String method, String url) {
        this.handler = handler;
        this.method = method;
        this.json = params.toString();
        this.url = url;
    }

    protected final Handler getHanlder() {
        return handler;
    }

    /**
     * Every status message passes through here, so a handler must be set before execute.
     */
    protected void returnReuslt(Message msg) {
        handler.sendMessage(msg);
    }


    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            // The SOAP action used below is this same namespace head followed by the method name.
            SoapObject request = new SoapObject(WebServiceContants.SOAPACTION_HEAD, method);

            if (json != null) {
                Log.d("TAG", json);
                request.addProperty("jsonStr", json);
            }
            SoapSerializationEnvelope envelope = new
                    SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = request;
            // Marks the envelope for a .NET-style service, matching the WCF interface named by
            // method.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Port 443, path taken from url, and a 15 000 ms timeout.
            HttpsTransportSE transport = new HttpsTransportSE("soap.service.example", 443, url, 15 * 1000);
            transport.debug = true;
            transport.call(WebServiceContants.SOAPACTION_HEAD + method, envelope);

            Object response = envelope.getResponse();
            // A response that is not a primitive becomes an empty string, which JSONObject
            // rejects, leaving result null.
            String jsonstr = response instanceof SoapPrimitive ? response.toString() : "";
            Log.d("TAG", jsonstr);

            result = new JSONObject(jsonstr);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // A network failure returns null at once; parse failures fall through with result
            // still null, so both end as message code 2.
            e.printStackTrace();
            Log.e("TAG", e.getMessage() + "");
            return null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        Message msg = new Message();
        // Code 2 means no JSON was obtained; obj stays empty.
        if (json == null) {
            msg.what = 2;
        } else {
            msg.what = 1;
            msg.obj = json;
        }
        returnReuslt(msg);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Message msg = new Message();
        msg.what = 3;
        returnReuslt(msg);
    }
}
