/*
 * Runs WebServiceXmlThread against the local EtcServer and checks the RateQuery replies. rateQuery
 * posts the reply through a main-looper Handler, drains the looper and returns the first message.
 * That message's what echoes the id given to the thread, and its obj is a JSON array string.
 */
package com.alnero.etc.webservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.EtcServer;

/** The strInXml form (ETCNew.asmx, reply in strOutXml) against the server replacement: RateQuery as RateQueryActivity sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServiceXmlThreadTest {

	/**
	 * Starts the server once for the whole class, before any query is sent.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		EtcServer.start();
	}

	private static Message rateQuery(String xml) {
		final List<Message> got = new ArrayList<Message>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, because the looper recycles the original
				// after handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		// Calling run() instead of start() keeps the request on the test thread, so the reply is
		// already queued when idle() delivers it.
		new WebServiceXmlThread(h, 7, "RateQuery", xml).run();
		shadowOf(Looper.getMainLooper()).idle();
		return got.get(0);
	}

	@Test
	public void rateQueryAnswersRoadsAndTheStationsOfARoad() throws Exception {
		Message roads = rateQuery("<root><SearchType>GetRoad</SearchType><Parameter><RoadName>无</RoadName></Parameter></root>");
		assertEquals(7, roads.what);
		assertEquals("杭宁高速", new JSONArray((String) roads.obj).getJSONObject(0).getString("c_road_name"));

		Message stations = rateQuery("<root><SearchType>GetTollStation</SearchType><Parameter><RoadId>3311</RoadId></Parameter></root>");
		JSONArray a = new JSONArray((String) stations.obj);
		assertEquals(2, a.length());
		assertEquals("杭州东", a.getJSONObject(0).getString("c_station_name"));
	}
}
