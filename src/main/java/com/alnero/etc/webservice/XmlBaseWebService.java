/*
 * Runs SOAP calls on AsyncTasks, sending each ContentValues entry as a request property to the
 * static METHOD on the static URL path. The namespace is always
 * WebServiceContants.SOAPACTION_HEAD. The reply's first property is a return code and the second
 * an XML string, returned only for code "0". With an OnXmlCallListener, onPostExecute parses that
 * string with dom4j and passes the root element. With an OnXmlStrCallListener, it passes the raw
 * string. Tasks stay in the static map under their toString key until they finish.
 */
package com.alnero.etc.webservice;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class XmlBaseWebService {

    /**
     * Copied into each MyTask when it is created, so they must be set before call.
     */
    public static String URL;
    public static String METHOD;
    private static Map<String, AsyncTask<Void, Void, String>> tasks = new HashMap<String, AsyncTask<Void, Void, String>>();


    public static String call(ContentValues cv, OnXmlCallListener lis) {
        return call(cv, lis, true);

    }

    public static String call(ContentValues cv, OnXmlStrCallListener lis) {
        return call(cv, lis, true);
    }

    /**
     * @param cv 字段jsonValuesMap
     * @param lis
     * @param is 是否开启ExecutorService
     * @return
     */
    public static String call(ContentValues cv, OnXmlCallListener lis, boolean is) {

        // Only the listener field matching this overload is set; the other stays null and is
        // skipped in onPostExecute.
        MyTask myTask = new MyTask(cv, lis);
        myTask.executeOnExecutor(is ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR);

        String key = myTask.toString();
        myTask.key = key;
        tasks.put(key, myTask);
        return key;
    }

    /**
     * @param cv  字段jsonValuesMap
     * @param lis
     * @param is  是否开启ExecutorService
     * @return
     */
    public static String call(ContentValues cv, OnXmlStrCallListener lis, boolean is) {
        MyTask myTask = new MyTask(cv, lis);
        myTask.executeOnExecutor(is ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR);
        String key = myTask.toString();
        myTask.key = key;
        tasks.put(key, myTask);
        return key;
    }


    static class MyTask extends AsyncTask<Void, Void, String> {

        OnXmlCallListener lis;
        OnXmlStrCallListener strLis;

        ContentValues cv;
        String key;
        boolean isSuccess = false;
        String strOutXml = "";
        String method = METHOD;
        String url = URL;

        public MyTask(ContentValues cv, OnXmlCallListener lis) {
            super();
            this.lis = lis;
            this.cv = cv;
        }

        public MyTask(ContentValues cv, OnXmlStrCallListener lis) {
            super();
            this.strLis = lis;
            this.cv = cv;
        }

        @Override
        protected String doInBackground(Void... arg0) {

            SoapObject request = new SoapObject(WebServiceContants.SOAPACTION_HEAD, method);
            // This loop runs outside the try, so a null cv or an error while adding properties is
            // not caught by this method.
            for (Object item : cv.keySet()) {
                String key = item.toString();
                request.addProperty(key, cv.get(key));
                cv.getAsString(key);
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            HttpsTransportSE se = new HttpsTransportSE(WebServiceContants.HOST, 443, url, 15000);
            se.debug = true;

            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            try {
                se.call(WebServiceContants.SOAPACTION_HEAD + method, envelope);


                // A reply body that is not a SoapObject, such as a SoapFault, is treated as no
                // response and the task returns null.
                SoapObject response = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
                if (response != null) {


                    Log.d("TAG", "strOutXML==" + response.toString());
                    String[] property = null;
                    if (response != null) {
                        property = new String[response.getPropertyCount()];
                        for (int i = 0; i < response.getPropertyCount(); i++) {
                            property[i] = response.getProperty(i).toString();
                        }
                    }

                    // 第一个属性为返回码，"0"表示成功，第二个属性为返回的XML
                    if (property.length > 1 && "0".equals(property[0])) {
                        // For example, properties ["0", "<Root/>"] return "<Root/>", while ["1",
                        // "<Root/>"] or a lone ["0"] fall through to return null.
                        return property[1];
                    }
                }
            } catch (IOException e) {
                // Only these two exception types are caught; each leaves the method returning
                // null.
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            tasks.remove(key);
            if (lis != null) {
                Element mainRootElement = null;
                try {
                    // A null or empty result skips parsing, so the listener gets false with a null
                    // element.
                    if (result != null && !"".equals(result)) {
                        Document doc = DocumentHelper.parseText(result);
                        mainRootElement = doc.getRootElement();
                    }
                    lis.onResult(mainRootElement != null, mainRootElement);
                } catch (DocumentException e) {
                    // Text that is not well-formed XML is reported as failure instead of being
                    // thrown.
                    e.printStackTrace();
                    lis.onResult(false, null);
                }

            }
            if (strLis != null) {
                // Only null counts as failure here, so an empty string is reported as success,
                // unlike the element listener above.
                strLis.onResult(result == null ? false : true, result);
            }

        }

    }

    public interface OnXmlCallListener {
        public void onResult(boolean isSuccess, Element result);
    }

    public interface OnXmlStrCallListener {
        public void onResult(boolean isSuccess, String result);
    }
}
