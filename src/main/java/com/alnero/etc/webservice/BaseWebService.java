/*
 * Runs SOAP 1.1 requests over HTTPS on AsyncTasks and hands the reply text to a listener once the
 * task finishes. Each call overload builds a MyTask and starts it on the thread-pool or the serial
 * executor. The task is built either from one named property carrying a JSON string or from a
 * ContentValues map. Each call then records the task in the static tasks map under its toString
 * key and returns that key. MyTask copies the static URL and METHOD when it is constructed, so
 * both must be assigned before call. onPostExecute drops the map entry and reports a null or empty
 * reply as failure.
 */
package com.alnero.etc.webservice;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class BaseWebService {

	public static String URL;
	public static String METHOD;
	/**
	 * Entries are added in call and removed in onPostExecute, so the map holds only tasks whose
	 * result has not been delivered yet.
	 */
	private static Map<String, AsyncTask<Void, Void, String>> tasks = new HashMap<String, AsyncTask<Void, Void, String>>();


	/**
	 * Passing true selects AsyncTask.THREAD_POOL_EXECUTOR so calls can run in parallel; false
	 * would queue them one after another.
	 */
	public static String call(ContentValues cv, String SOAPACTION_HEAD, OnCallListener lis) {
		return call(cv, SOAPACTION_HEAD, lis, true);
	}
	public static String call(String propertyName, String json, OnCallListener lis) {
		return call(propertyName, json, lis, true);
	}

	/**多线程异步执行WebService
	 * @param keyValue 字段名
	 * @param json 字段值
	 * @param lis
	 * @param is 是否选择并发线程池执行
	 * @return 执行的Task唯一标识
	 */
	public static String call(String keyValue, String json,OnCallListener lis, boolean is) {
		MyTask myTask = new MyTask(keyValue, json, lis);
		myTask.executeOnExecutor(is ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR);
		// When call runs on the main thread, onPostExecute can only run after this method returns,
		// so key is set before tasks.remove(key) reads it.
		String key = myTask.toString();
		myTask.key = key;
		tasks.put(key, myTask);
		return key;
	}

	/**多线程异步执行WebService
	 * @param cv 字段jsonValuesMap
	 * @param SOAPACTION_HEAD 不同webservice的命名空间，不同的URL传不同的webservice接口
	 * @param lis
	 * @param is 是否选择并发线程池执行
	 * @return 执行的Task唯一标识
	 */
	public static String call(ContentValues cv, String SOAPACTION_HEAD, OnCallListener lis, boolean is) {
		MyTask myTask = new MyTask(cv,SOAPACTION_HEAD, lis);
		myTask.executeOnExecutor(is ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR);
		String key = myTask.toString();
		myTask.key = key;
		tasks.put(key, myTask);
		return key;
	}


	static class MyTask extends AsyncTask<Void, Void, String> {

		OnCallListener lis;
		String propertyName, json;
		ContentValues cv;
		String key;
		boolean isSuccess = false;
		String SOAPACTION_HEAD;
		String method = METHOD, url = URL;


		public MyTask(String propertyName, String json, OnCallListener lis) {
			super();
			this.lis = lis;
			this.json = json;
			this.propertyName = propertyName;
		}

		public MyTask(ContentValues cv,String SOAPACTION_HEAD, OnCallListener lis) {
			super();
			this.lis = lis;
			this.cv = cv;
			this.SOAPACTION_HEAD = SOAPACTION_HEAD;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String wsResult = null;

			try {
				// A null namespace falls back to the shared default, and the field keeps it so the
				// SOAP action below is built from the same value.
				if(SOAPACTION_HEAD==null){
					SOAPACTION_HEAD = WebServiceContants.SOAPACTION_HEAD;
				}
				SoapObject request = new SoapObject(SOAPACTION_HEAD, method);

				// The JSON form sends exactly one property; otherwise every ContentValues key
				// becomes a property with its stored value.
				if (json != null) {
					Log.d("TAG", json+"");
					request.addProperty(propertyName, json);
				} else if (cv != null) {
					for (Object item : cv.keySet()) {
						String key = item.toString();
						request.addProperty(key, cv.get(key));
						cv.getAsString(key);
					}
				}
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpsTransportSE se = new HttpsTransportSE(WebServiceContants.HOST, 443, url, 15000);
				se.debug = true;
				se.call(SOAPACTION_HEAD + method, envelope);

				wsResult = envelope.getResponse().toString();
                Log.d("TAG", "wsResult>>"+wsResult);
			} catch (SoapFault e) {
				// Every failure is only printed, leaving wsResult null so the listener receives
				// isSuccess false.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}

			return wsResult;
		}

		@Override
		protected void onPostExecute(String wsResult) {
			tasks.remove(key);
			// Success needs a non-null, non-empty reply; the text is passed on either way.
			lis.onResult(wsResult != null && !"".equals(wsResult), wsResult);
		}

	}

	public interface OnCallListener {
		public void onResult(boolean isSuccess, String wsResult);
	}
}
