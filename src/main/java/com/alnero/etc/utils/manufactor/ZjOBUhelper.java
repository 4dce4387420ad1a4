/*
 * Common contract for the OBU device helpers: connect and disconnect, card reading, a two-call
 * credit load, transaction record reading, and library set-up and release. Each device call
 * reports through a ServiceStatus.
 */
package com.alnero.etc.utils.manufactor;

import aldaria.etc.obu.common.CardInformation;
import etc.obu.data.CardTransactionRecord;
import etc.obu.data.ServiceStatus;

import java.util.List;

public interface ZjOBUhelper {
	ServiceStatus connectDevice();
	ServiceStatus disconnectDevice();
	ServiceStatus getCardInformation(CardInformation cardInfo);
	ServiceStatus loadCreditGetMac1(String Tac, int time, String terminalNo, String cardRand, String randomNum, String dateTime);
	ServiceStatus loadCreditWriteCard(String response);
	ServiceStatus readCardTransactionRecord(String startTime, int overdrawLimit, List<CardTransactionRecord> transactionRecords);

	void initialize();
	void releaseLocalContext();
}
