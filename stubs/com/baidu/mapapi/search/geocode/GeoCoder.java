// Stand-in for the Baidu map SDK's geocoder: there is no geocode service, so each request reports "no result" on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetGeoCodeResult(new GeoCodeResult());
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
