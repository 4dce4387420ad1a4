/*
 * Adapts the ObuInterface library to the ZjOBUhelper contract. The constructor builds one
 * ObuInterface from the Android Context. Each interface method logs its own name under the tag
 * "TAG" and then passes its arguments straight through. The returned ServiceStatus, and anything
 * written into the caller's CardInformation or record list, come from ObuInterface with no
 * conversion here.
 */
package com.alnero.etc.utils.manufactor;

import android.content.Context;
import android.util.Log;

import com.android.recharge.ObuInterface;

import aldaria.etc.obu.common.CardInformation;
import etc.obu.data.CardTransactionRecord;
import etc.obu.data.ServiceStatus;

import java.util.List;

public class GvOBUhelper implements ZjOBUhelper {
	/**
	 * Created once in the constructor and used by every method below, so all calls on one helper
	 * reach the same ObuInterface, bound to the Context given at construction.
	 */
	private ObuInterface m_obuhelper;
	public GvOBUhelper(Context ctx) {
		Log.i("TAG","GvOBUhelper");
		m_obuhelper = new ObuInterface(ctx);
	}
	
	@Override
	public ServiceStatus connectDevice() {
		Log.i("TAG","connectDevice");
		return m_obuhelper.connectDevice();
	}
	
	@Override
	public ServiceStatus disconnectDevice() {
		Log.i("TAG","disconnectDevice");
		return m_obuhelper.disconnectDevice();
	}
	
	@Override
	public ServiceStatus getCardInformation(CardInformation cardInfo) {
		Log.i("TAG","getCardInformation");
		return m_obuhelper.getCardInformation(cardInfo);
	}
	
	@Override
	public ServiceStatus loadCreditGetMac1(String Tac, int time, String terminalNo,
			String cardRand, String randomNum, String dateTime) {
		Log.i("TAG","loadCreditGetMac1");
		return m_obuhelper.loadCreditGetMac1(Tac, time, terminalNo, cardRand, randomNum, dateTime);
	}
	
	@Override
	public ServiceStatus loadCreditWriteCard(String response) {
		Log.i("TAG","loadCreditWriteCard");
		return m_obuhelper.loadCreditWriteCard(response);
	}

	@Override
	public ServiceStatus readCardTransactionRecord(String startTime, int overdrawLimit, List<CardTransactionRecord> records) {
		Log.i("TAG","readCardTransactionRecord");
		return m_obuhelper.readCardTransactionRecord(startTime, overdrawLimit, records);
	}

	@Override
	public void initialize() {
		Log.i("TAG","initialize");
		m_obuhelper.initialize();
	}

	@Override
	public void releaseLocalContext() {
		Log.i("TAG","releaseLocalContext");
		m_obuhelper.releaseLocalContext();
	}
}
