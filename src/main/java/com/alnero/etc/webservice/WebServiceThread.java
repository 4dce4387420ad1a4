/*
 * Background thread that sends one SOAP request carrying a JSON string as the jsonStr property and
 * reports through a Handler. It sends what 3 before the request, 1 with the parsed JSONObject, and
 * 2 when the reply is not JSON or anything throws. interruptThread only sets a flag checked before
 * the request and before the result message. So it suppresses delivery but does not stop a call
 * already running.
 */
package com.alnero.etc.webservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class WebServiceThread extends Thread {

	String json;
	Handler handler;
	String method;
	//默认接口路径
	String url = "/webservice/ETC.asmx";
	JSONObject params;
	private boolean interrupt = false;



	public WebServiceThread(JSONObject params, Handler handler, String method) {
		super();
		this.handler = handler;
		this.method = method;
		// A null JSONObject throws NullPointerException here.
		this.json = params.toString();
	}

	public WebServiceThread(String params, Handler handler, String method) {
		super();
		this.handler = handler;
		this.method = method;
		this.json = params;
	}

	/**
	 * Hook for subclasses to transform a message before it is sent; the exception path in run
	 * bypasses it.
	 */
	protected void returnReuslt(Message msg) {
		handler.sendMessage(msg);
	}

	/**
	 * No JSON is stored, so run sends the operation without a jsonStr property.
	 */
	public WebServiceThread(Handler handler, String method, String url) {
		super();
		this.handler = handler;
		this.method = method;
		this.url = url;
	}
	public WebServiceThread(String params, Handler handler, String method, String url) {
		super();
		this.handler = handler;
		this.method = method;
		this.json = params;
		this.url = url;
	}
	public WebServiceThread(JSONObject params, Handler handler, String method, String url) {
		super();
		this.handler = handler;
		this.method = method;
		this.json = params.toString();
		this.url = url;
	}

	public void interruptThread() {
		interrupt = true;
	}

	public void run() {
		super.run();
		try {
			String resultStr = "";
			JSONObject result = null;
			if (!interrupt) {
				Message msg = new Message();
				//请求进行中
				msg.what = 3;
				returnReuslt(msg);

				SoapObject soapObject = new SoapObject(WebServiceContants.SOAPACTION_HEAD, method);
				if(json!=null){
					Log.d("TAG", json);
					soapObject.addProperty("jsonStr",json);
				}

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = soapObject;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(soapObject);

				// url keeps its default ETC.asmx path unless a constructor taking url replaced it.
				HttpsTransportSE httpSE = new HttpsTransportSE(WebServiceContants.HOST, 443, url,15000);
				httpSE.debug = true;
				httpSE.call(WebServiceContants.SOAPACTION_HEAD + method, envelope);

				// A response that is not a SoapPrimitive throws ClassCastException, which the
				// outer catch turns into message 2.
				SoapPrimitive object = (SoapPrimitive) envelope.getResponse();
				resultStr = object.toString();

				try {
					result = new JSONObject(resultStr);
				} catch (JSONException e) {
					Log.e("TAG", "返回JSON解析异常");
					Log.e("TAG", e.getMessage() + "");
				}
			}

			if (!interrupt) {
				Log.d("TAG", resultStr);
				Message msg = new Message();
				if (result == null) {
					//失败
					msg.what = 2;
				} else {
					//成功
					msg.what = 1;
					msg.obj = result;
				}

				returnReuslt(msg);
			} else {
				Log.i("TAG", this + "线程被中断");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TAG", e.getMessage() + "");
			if (handler != null) {
				// Sent straight to the handler, so a subclass's returnReuslt never sees it, and it
				// is sent even after interruptThread.
				handler.sendEmptyMessage(2);
			}
		}
	}

}
