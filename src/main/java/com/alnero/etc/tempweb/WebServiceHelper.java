/*
 * Sends SOAP 1.0 requests with ksoap2 to a fixed HTTPS .asmx endpoint, adding strFrom=8 and every
 * ContentValues entry as request properties. doCall runs on the calling thread and returns an
 * array whose first slot is a status marker. call wraps the same request in a MyTask AsyncTask,
 * which takes its method name from the static METHOD at construction. call registers the task in
 * the tasks map under its toString key and returns that key for cancelTask. The task keeps success
 * in a flag and hands a result array without a status slot to the OnCallListener in onPostExecute.
 */
package com.alnero.etc.tempweb;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class WebServiceHelper {

	public static final String HOST = "ws.tollcard.example";
	public static final String URL = "/webservice/syncetc.asmx";

	public static final String NAME_SPACE ="http://tempuri.org/" ;
	private static final String TAG = "TEMPWEB";
	/**
	 * Read only when a MyTask is constructed, so it must be set just before each call. The
	 * synchronous doCall ignores it.
	 */
	public static String METHOD;

	// 接口回调方法
	public interface OnCallListener {
		public void onResult(boolean isSuccess, String[] result);
	}

	/**
	 * Holds each started task by its key until it finishes or is cancelled.
	 */
	private static Map<String, AsyncTask<Void, Void, String[]>> tasks;

	static {
		tasks = new HashMap<String, AsyncTask<Void, Void, String[]>>();
	}

	public static void cancelTask(String key) {
		AsyncTask<?, ?, ?> task = tasks.get(key);
		if (task != null) {
			// Under AsyncTask rules, cancel(false) lets a running request finish but skips
			// onPostExecute, so the listener is not invoked. The entry is therefore removed here
			// instead.
			task.cancel(false);
		}
		tasks.remove(key);
	}

	public static String call(ContentValues params, OnCallListener listener) {
		return call(params, listener, true);
	}

	public static String call(ContentValues params, OnCallListener listener,
			boolean paraller) {
		MyTask myTask = new MyTask(params, listener);
		// true uses the shared thread pool. false queues the task behind other serial-executor
		// tasks.
		myTask.executeOnExecutor(paraller ? AsyncTask.THREAD_POOL_EXECUTOR
				: AsyncTask.SERIAL_EXECUTOR);
		// The key is the task's default Object toString, the same value doInBackground stores in
		// key.
		String key = myTask.toString();
		tasks.put(key, myTask);
		return key;
	}

	/**
	 * 同步的方式调用Webservice接口
	 */
	public static String[] doCall(String methodName, ContentValues params) {
		return doCall(URL, NAME_SPACE, methodName, params);
	}

	public static String[] doCall(String url, String nameSpace,
			String methodName, ContentValues params) {
		// On success this array is replaced: slot 0 holds the success marker and slots 1..n hold
		// the response properties, so one property gives two elements. If bodyIn is null, this
		// two-element array is returned with null entries.
		String[] result = new String[2];
		/** 指定web service的命名空间和调用方法的名字 */
		SoapObject request = new SoapObject(nameSpace, methodName);
		request.addProperty("strFrom", 8);

		// 客户端存放传送项
		for (String string : params.keySet()) {
			request.addProperty(string, params.get(string));
		}
		Log.i(TAG, methodName + " > " + params.keySet());
		// 生成调用Webservice方法的SOAP请求信息。该信息由SoapSerializationEnvelope对象描述
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = request;
		// Makes ksoap2 encode properties in the form an ASP.NET service expects.
		envelope.dotNet = true;

		// Port 443 with a 15000 ms timeout.
		HttpsTransportSE httpTransport = new HttpsTransportSE(HOST, 443,
				url, 15000);
		// 调试模式
		httpTransport.debug = true;
		SoapObject object = null;
		try {
			// 接着使用HttpTransportSE的call（）方法、传递SoapAction执行命名空间
			httpTransport.call(nameSpace + methodName, envelope);
		} catch (Exception e) {
			result[0] = "失败";
			result[1] = "网络请求失败";
			Log.w(TAG, e);
			return result;
		}
		if (envelope.bodyIn instanceof SoapFault) {
			Log.w(TAG, ((SoapFault) envelope.bodyIn).getMessage());
			result[0] = "失败";
			result[1] = "访问服务器故障";
			return result;
		}
		object = (SoapObject) envelope.bodyIn;
		if (object != null) {
			result = new String[object.getPropertyCount() + 1];
			result[0] = "成功";
			for (int i = 0; i < object.getPropertyCount(); i++) {
				result[i + 1] = object.getProperty(i).toString();
				Log.i(TAG, "result" + i + " : " + result[i + 1]);
			}
		}
		return result;
	}

	static class MyTask extends AsyncTask<Void, Void, String[]> {

		String method;
		boolean isSuccess = false;
		String key;
		OnCallListener lis;
		ContentValues values;

		public MyTask(ContentValues values, OnCallListener listener) {
			this.lis = listener;
			this.values = values;
			method = METHOD;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			key = this.toString();

			// Unlike doCall, there is no status slot: success is kept in isSuccess, and result[0]
			// is either the first response property or an error text.
			String[] result = new String[1];
			/** 指定web service的命名空间和调用方法的名字 */
			SoapObject request = new SoapObject(NAME_SPACE, method);
			request.addProperty("strFrom", 8);
			
			// 客户端存放传送项
			for (String string : values.keySet()) {
				request.addProperty(string, values.get(string));
			}
			Log.i(TAG, method + " > " + values.keySet());
			// 生成调用Webservice方法的SOAP请求信息。该信息由SoapSerializationEnvelope对象描述
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;
			envelope.dotNet = true;

			HttpsTransportSE httpTransport = new HttpsTransportSE(HOST, 443,
					URL, 15000);
			// 调试模式
			httpTransport.debug = true;
			SoapObject object = null;
			try {
				// 接着使用HttpTransportSE的call（）方法、传递SoapAction执行命名空间
				String soap = NAME_SPACE + method;
				httpTransport.call(soap, envelope);
			} catch (Exception e) {
				result[0] = "网络请求失败";
				isSuccess = false;
				Log.w(TAG, e);
				return result;
			}
			if (envelope.bodyIn instanceof SoapFault) {
				Log.w(TAG, ((SoapFault) envelope.bodyIn).getMessage());
				result[0] = "访问服务器故障";
				isSuccess = false;
				return result;
			}
			object = (SoapObject) envelope.bodyIn;
			// If bodyIn is null, isSuccess stays false and the one-element array is returned with
			// a null entry.
			if (object != null) {
				isSuccess = true;
				result = new String[object.getPropertyCount()];
				for (int i = 0; i < object.getPropertyCount(); i++) {
					result[i] = object.getProperty(i).toString();
					Log.i(TAG, "result" + i + " : " + result[i]);
				}
			}
			return result;

		}

		@Override
		protected void onPostExecute(String[] result) {

			// onPostExecute runs on the main thread, so listeners run there. The finished task is
			// dropped from the map before they run.
			tasks.remove(key);
			lis.onResult(isSuccess, result);
		}
	}
}
