/*
 * Static, process-wide store of the signed-in account, its login type and the ids derived from it.
 * setLoginAccount records the account and fills the ids according to its concrete class, and
 * signOut resets them. The values live only in memory, so they are lost when the process ends.
 */
package com.alnero.etc.base;

import com.alnero.etc.entity.CardAccountEntity;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.entity.UserAccountEntity;

import org.litepal.crud.DataSupport;

public abstract class BaseContext {
	private static String userAccountId;
	private static String registAccountId;
	private static String cardAccountId;
	/**
	 * -1 stands for no login; signOut restores it.
	 */
	private static int loginType=-1;
	private static DataSupport loginAccount;

	public static String getUserAccountId() {
		return userAccountId;
	}
	public static String getRegistAccountId() {
		return registAccountId;
	}
	public static String getCardAccountId() {
		return cardAccountId;
	}
	public static DataSupport getLoginAccount() {
		return loginAccount;
	}
	/**
	 * Ids that the matched branch does not set keep their earlier values. An account of any other
	 * class is stored but changes no id.
	 */
	public static final  void setLoginAccount(DataSupport loginAccount){
		BaseContext.loginAccount=loginAccount;
		if (loginAccount instanceof UserAccount) {
			UserAccount userAccount=(UserAccount)loginAccount;
			userAccountId=userAccount.getUaUserAccount();
			registAccountId=userAccount.getUaAccountId();
		}else if (loginAccount instanceof UserAccountEntity) {
			userAccountId=((UserAccountEntity)loginAccount).getCustomerId();
		}else if (loginAccount instanceof CardAccountEntity) {
			CardAccountEntity cardAccount=(CardAccountEntity)loginAccount;
			userAccountId=cardAccount.getUserAccountId();
			cardAccountId=cardAccount.getCardAccountId();
		}
	}
	
	public static int getLoginType() {
		return loginType;
	}
	public static final  void setLoginType(int loginType) {
		BaseContext.loginType = loginType;
	}
	/**
	 * registAccountId is not reset here and keeps its last value.
	 */
	public static final  void signOut(){
		loginAccount=null;
		loginType=-1;
		userAccountId=null;
		cardAccountId=null;
	}
	

}
