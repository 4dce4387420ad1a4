/*
 * Keeps the current recharge target (account id, card id and type, where 2 is user and 3 is card)
 * in static fields that RechargeActivity sets.
 */
package com.alnero.etc.activity.recharge;

import com.alnero.etc.base.BaseContext;

public class RechargeContext extends BaseContext {
	private static String accountId;
	private static String cardId;
	/**
	 * Static, so the last value written is what every later reader sees.
	 */
	private static int rechargeType;

	public static String getAccountId() {
		return accountId;
	}

	public static void setAccountId(String accountId) {
		RechargeContext.accountId = accountId;
	}

	public static String getCardId() {
		return cardId;
	}

	public static void setCardId(String cardId) {
		RechargeContext.cardId = cardId;
	}

	public static int getRechargeType() {
		return rechargeType;
	}

	public static void setRechargeType(int rechargeType) {
		RechargeContext.rechargeType = rechargeType;
	}
}
