/*
 * Adapts the wjOBU library singleton to the ZjOBUhelper contract by converting between the
 * library's types and the contract's types. Each device call fetches wjOBU.getInstance(), invokes
 * the matching library method and turns the library's status object into an
 * etc.obu.data.ServiceStatus through standardize. The two reading calls give the library a fresh
 * object of its own, then copy what it filled into the caller's CardInformation or record list
 * with the other standardize overloads. initialize and releaseLocalContext forward directly, since
 * they return nothing.
 */
package com.alnero.etc.utils.manufactor;

import aldaria.etc.obu.common.CardInformation;
import etc.obu.data.CardTransactionRecord;
import etc.obu.data.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

import aldaria.etc.obu.service.WJStructs;
import aldaria.etc.obu.service.wjOBU;

public class WjOBUhelper implements ZjOBUhelper {
	
	/**
	 * Builds a new contract-side status holding the library status's ServiceCode, Message and
	 * ServiceInfo. The standardize overloads are told apart only by their parameter types.
	 */
	private ServiceStatus standardize(aldaria.etc.obu.common.ServiceStatus wjServiceStatus) {
		ServiceStatus serviceStatus = new ServiceStatus();
		serviceStatus.setServiceCode(wjServiceStatus.ServiceCode);
		serviceStatus.setMessage(wjServiceStatus.Message);
		serviceStatus.setServiceInfo(wjServiceStatus.ServiceInfo);
		return serviceStatus;
	}
	
	/**
	 * Works the other way from the status standardize, copying the same three fields into a new
	 * library status object.
	 */
	private aldaria.etc.obu.common.ServiceStatus individualization(ServiceStatus serviceStatus) {
		aldaria.etc.obu.common.ServiceStatus wjServiceStatus = new aldaria.etc.obu.common.ServiceStatus();
		wjServiceStatus.Message = serviceStatus.getMessage();
		wjServiceStatus.ServiceCode = serviceStatus.getServiceCode();
		wjServiceStatus.ServiceInfo = serviceStatus.getServiceInfo();
		return wjServiceStatus;
	}
	
	/**
	 * Fills the caller's CardInformation in place and returns that same object. Fields not listed
	 * here keep whatever value they had before. The library's getVehicleMode feeds
	 * setVehicleMode.
	 */
	private CardInformation standardize(CardInformation cardInfo, aldaria.etc.obu.common.CardInformation wjCardInfo) {
		// Both parameters are of the same imported CardInformation class, so this is a plain
		// field-by-field copy from the library-filled object into the caller's object.
		cardInfo.setCardId(wjCardInfo.getCardId());
		cardInfo.setCardType(wjCardInfo.getCardType());
		cardInfo.setCardVersion(wjCardInfo.getCardVersion());
		cardInfo.setProvider(wjCardInfo.getProvider());
		cardInfo.setSignedDate(wjCardInfo.getSignedDate());
		cardInfo.setExpiredDate(wjCardInfo.getExpiredDate());
		
		cardInfo.setVehicleNumber(wjCardInfo.getVehicleNumber());
		cardInfo.setUserType(wjCardInfo.getUserType());
		cardInfo.setPlateColor(wjCardInfo.getPlateColor());
		cardInfo.setVehicleMode(wjCardInfo.getVehicleMode());
		cardInfo.setBalance(wjCardInfo.getBalance());
		return cardInfo;
	}
	
	private List<CardTransactionRecord> standardize(List<CardTransactionRecord> transactionRecords, List<WJStructs.CardTransactionRecord> wjTransactionRecords) {
		// Clearing first makes index i of the loop the record just added, so get(i) addresses it;
		// without the clear, get(i) would hit the caller's old entries. Example: a caller list of
		// five entries and three library records ends with exactly three converted records.
		transactionRecords.clear();
		for (int i = 0; i < wjTransactionRecords.size(); i++) {
			WJStructs.CardTransactionRecord wjCardTransactionRecord = wjTransactionRecords.get(i);
			transactionRecords.add(new CardTransactionRecord());
			transactionRecords.get(i).setOnlineSn(wjCardTransactionRecord.onlineSn);
			transactionRecords.get(i).setOverdrawLimit(wjCardTransactionRecord.overdrawLimit);
			transactionRecords.get(i).setTransAmount(wjCardTransactionRecord.transAmount);
			transactionRecords.get(i).setTransType(wjCardTransactionRecord.transType);
			transactionRecords.get(i).setTerminalNo(wjCardTransactionRecord.terminalNo);
			transactionRecords.get(i).setTransDate(wjCardTransactionRecord.transDate);
			transactionRecords.get(i).setTransTime(wjCardTransactionRecord.transTime);
		}
		return transactionRecords;
	}

	@Override
	public ServiceStatus connectDevice() {
		return standardize(wjOBU.getInstance().connectDevice());
	}
	
	@Override
	public ServiceStatus disconnectDevice() {
		return standardize(wjOBU.getInstance().disconnectDevice());
	}
	
	@Override
	public ServiceStatus getCardInformation(CardInformation cardInfo) {
		aldaria.etc.obu.common.CardInformation wjCardInfo = new aldaria.etc.obu.common.CardInformation();
		// The status is converted before the copy, and the copy runs whatever the status says. A
		// failed read therefore still overwrites the caller's fields with whatever the fresh
		// object holds.
		ServiceStatus serviceStatus = standardize(wjOBU.getInstance().getCardInformation(wjCardInfo));
		standardize(cardInfo, wjCardInfo);
		return serviceStatus;
	}
	
	@Override
	public ServiceStatus loadCreditGetMac1(String Tac, int time, String terminalNo, String cardRand, String randomNum, String dateTime) {
		return standardize(wjOBU.getInstance().loadCreditGetMac1(Tac, time, terminalNo, cardRand, randomNum, dateTime));
	}
	
	@Override
	public ServiceStatus loadCreditWriteCard(String response) {
		return standardize(wjOBU.getInstance().loadCreditWriteCard(response));
	}

	@Override
	public ServiceStatus readCardTransactionRecord(String startTime, int overdrawLimit, List<CardTransactionRecord> transactionRecords) {
		ArrayList<WJStructs.CardTransactionRecord> wjTransactionRecords = new ArrayList<WJStructs.CardTransactionRecord>();
		ServiceStatus serviceStatus = standardize(wjOBU.getInstance().readCardTransactionRecord(startTime, overdrawLimit, wjTransactionRecords));
		// The caller's list is always cleared and refilled here, even on failure; if the library
		// adds nothing, the caller gets an empty list.
		standardize(transactionRecords, wjTransactionRecords);
		return serviceStatus;
	}

	@Override
	public void initialize() {
		wjOBU.getInstance().initialize();
	}

	@Override
	public void releaseLocalContext() {
		wjOBU.getInstance().releaseLocalContext();
	}
}
