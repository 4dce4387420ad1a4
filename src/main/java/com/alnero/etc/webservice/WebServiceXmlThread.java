/*
 * Background thread that calls one SOAP operation with strInXml and an empty strOutXml and takes
 * strOutXml from the response body. It parses that text with dom4j and sends the root's RetMsg
 * text to the Handler under the caller's what. Any exception sends empty message 2 instead,
 * including a missing strOutXml or RetMsg.
 */
package com.alnero.etc.webservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class WebServiceXmlThread extends Thread {

    private int what;
    private Handler handler;
    private String method;
    private String strInXml;


    /**
     * A what of 2 delivers the reply under the same code as failure.
     */
    public WebServiceXmlThread(Handler handler, int what, String method, String strInXml) {
        super();
        this.handler = handler;
        this.what = what;
        this.method = method;
        this.strInXml = strInXml;
    }


    //默认接口路径
    String url = "/webservice/ETCNew.asmx";

    public void run() {
        super.run();
        try {
            String retMsg = "";
            SoapObject soapObject = new SoapObject(WebServiceContants.SOAPACTION_HEAD, method);
            soapObject.addProperty("strInXml", strInXml);
            // strOutXml is sent empty so the reply can return it as a property of the response
            // body.
            soapObject.addProperty("strOutXml", "");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = soapObject;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObject);

            // url is only set by its field initializer, so every request goes to the ETCNew path.
            HttpsTransportSE httpSE = new HttpsTransportSE(WebServiceContants.HOST, 443, url, 15000);
            httpSE.debug = true;

            httpSE.call(WebServiceContants.SOAPACTION_HEAD + method, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            response.toString();

            String strOutXML = response.getProperty("strOutXml").toString();
            // Only the first lower-case "cdata" is rewritten, so a section opening "<![cdata["
            // becomes "<![CDATA[", the spelling XML parsers accept.
            String mynode = strOutXML.replaceFirst("cdata", "CDATA");

            Document defaultParse = DocumentHelper.parseText(mynode);

            Element rootElement = defaultParse.getRootElement();
            // element returns null when RetMsg is absent, and getText then throws into the catch
            // below.
            Element element = rootElement.element("RetMsg");

            retMsg = element.getText();
            Log.i("TAG", retMsg + "");

            Message msg = new Message();
            msg.what = what;
            msg.obj = retMsg;
            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            //请求失败
            handler.sendEmptyMessage(2);
        }
    }

}
