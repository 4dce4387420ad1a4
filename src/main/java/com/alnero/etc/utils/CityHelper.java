/*
 * Fetches a city list from the "CityCollection" web service, parses the JSON reply in a nested
 * Handler, stores the cities with LitePal, then passes the list to the caller's Handler as a
 * message with what = 1. Only the Handler constructor sets citys and handler; the no-argument one
 * leaves both null.
 */
package com.alnero.etc.utils;

import android.os.Handler;
import android.os.Message;

import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.CityEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class CityHelper {
	/**
	 * Replies are appended here and never cleared, so a second initCitys adds and saves the same
	 * cities again.
	 */
	List<CityEntity> citys;
	Handler handler;
	public CityHelper(){
		
	}
	public CityHelper(Handler handler){
		this.handler = handler;
		this.citys = new ArrayList<CityEntity>();
	}
	public void initCitys(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("dfa", "fda");
			CityHandler cityHandler = new CityHandler();
			// The reply arrives later on CityHandler; initCitys itself returns at once.
			BaseActivity.startWebService(cityHandler, "CityCollection",
					jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	class CityHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored.
			if (msg.what == 1) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					// A success value of 0 means data is present; a non-numeric value or missing
					// key is caught and logged, and the caller's Handler is never told.
					if (Integer.parseInt(jsonObject.getString("success")) == 0) {
						JSONArray dataJson = jsonObject
								.getJSONArray("data");
						for (int i = 0; i < dataJson.length(); i++) {
							JSONObject jsonObject2 = dataJson
									 .getJSONObject(i);
							CityEntity city = new CityEntity();
							city.setcId(jsonObject2.getInt("CityId"));
							city.setcName(jsonObject2.getString("CityTitle"));
							citys.add(city);
						}
						// Cities are stored before the caller is notified.
						DataSupport.saveAll(citys);
						Message message = new Message();
						message.what = 1;//标记一下cityHelper传来的什么数据
						message.obj = citys;
						handler.sendMessage(message);
					} 
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		}
	}
}
