/*
 * Stores and reads the local login account with LitePal, choosing among three kinds of record by
 * the login type held in MySharedPreferences: 1 for the registered user (UserAccount), 2 for a
 * customer account (UserAccountEntity) and 3 for a card account (CardAccountEntity).
 * saveRegAccountInfo is the entry point for a server response. It saves the registered user, then
 * saves the customer or card record through the other save methods and records the matching login
 * type. The getters read the first stored row of each table, and BaseContext holds whichever
 * object is the current login account.
 */
package com.alnero.etc;

import android.content.ContentValues;

import com.alnero.etc.base.BaseContext;
import com.alnero.etc.entity.CardAccountEntity;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.entity.UserAccountEntity;
import com.alnero.etc.webbean.CardAccount;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 获取账户
 */
public class AccountHelper {

	/**
	 * findFirst returns the first row of the table, or null when the table is empty, and the same
	 * holds for the two getters below.
	 */
	public static UserAccount getRegAccount(){
		return DataSupport.findFirst(UserAccount.class);
	}

	public static UserAccountEntity getUserAccount(){
		return DataSupport.findFirst(UserAccountEntity.class);
	}

	public static CardAccountEntity getCardAccount(){
		return DataSupport.findFirst(CardAccountEntity.class);
	}

	/**
	 * Sets column `type` to loginType and column `id` to accountId on every row of cls's table.
	 * The caller supplies both column names.
	 */
	public static void updateAccount(Class<?> cls, String type, String loginType, String id, String accountId){
		ContentValues values = new ContentValues();
		values.put(type, loginType);
		values.put(id, accountId);
		DataSupport.updateAll(cls, values);
	}

	/**
	 * Type 2 yields the customer ID. Type 3 yields the ID of the customer that owns the card,
	 * which saveCardInfo fills from "n_customer_id". Any other type, including 1, yields "". If no
	 * row of the matching kind is stored, the getter returns null and this throws a
	 * NullPointerException.
	 */
	public static String getAccountId(){
		int loginType = MySharedPreferences.getLoginType();
		if(loginType == 2){
			return getUserAccount().getCustomerId();
		}
		if(loginType == 3){
			return getCardAccount().getUserAccountId();
		}
		return "";
	}

	/**
	 * Same as getAccountId, except that type 1 returns the registered user's uaAccountId instead
	 * of "".
	 */
	public static String getRegAccountId(){
		String queryId = "";
		int loginType = MySharedPreferences.getLoginType();
		if(loginType == 2){
			queryId =  getUserAccount().getCustomerId();
		}else if(loginType == 3){
			queryId =  getCardAccount().getUserAccountId();
		}else if(loginType == 1){
			queryId =  getRegAccount().getUaAccountId();
		}
		return queryId;
	}

	/**
	 * Unlike getRegAccountId, type 3 returns the card account's own ID, not the ID of the customer
	 * that owns it.
	 */
	public static String getQueryId(){
		int loginType = MySharedPreferences.getLoginType();
		String queryId = "";
		if(loginType == 1){
			queryId =  AccountHelper.getRegAccount().getUaAccountId();
		}else if(loginType == 2){
			queryId =  getUserAccount().getCustomerId();
		}else if(loginType == 3){
			queryId =  AccountHelper.getCardAccount().getCardAccountId();
		}
		return queryId;
	}

	public static String getIssuerId(String cardId) {
		// Default returned for type 1, when no usable issuer is found, or when any exception is
		// thrown below.
		String issuerId="3301";
		try {
			int type = MySharedPreferences.getLoginType();
			if (type==2) {
				// 帐户登陆
				List<CardAccount> ca = DataSupport.where("strCardId = ?", cardId).find(CardAccount.class);
				// Only the first matching CardAccount row counts, and its issuer is used only when
				// it is non-null and non-empty.
				if(ca!=null&&ca.size()>0&&ca.get(0).getsIssuer()!=null&&!"".equals(ca.get(0).getsIssuer())){
					issuerId = ca.get(0).getsIssuer();
				}
				
			} else if (type==3) {
				// 卡片登陆
				issuerId = getCardAccount().getIssuerId();
			}
		} catch (Exception e) {
		}
		return issuerId;
	}

	/**
	 * 储存卡账户
	 */
	public static void saveCardInfo(JSONObject cardObj){
		CardAccountEntity cardAccountEntity = new CardAccountEntity();
		try{
			// getString throws on a missing key, which skips the remaining setters and save().
			// Note that "cardAcountId" and "cardAcountPswod" are the exact keys read here.
			cardAccountEntity.setIssuerId(cardObj.getString("sIssuer"));
			cardAccountEntity.setCarColor(cardObj.getString("carColor"));
			cardAccountEntity.setCardAccountId(cardObj.getString("cardAcountId"));
			cardAccountEntity.setCardId(cardObj.getString("cardId"));
			cardAccountEntity.setCardType(cardObj.getString("carType"));
			cardAccountEntity.setCarId(cardObj.getString("carId"));
			cardAccountEntity.setCarNo(cardObj.getString("carNo"));
			cardAccountEntity.setDate(cardObj.getString("n_update_date"));
			cardAccountEntity.setTime(cardObj.getString("n_update_time"));
			cardAccountEntity.setUserAccountId(cardObj.getString("n_customer_id"));
			cardAccountEntity.setDistributionMoney(cardObj.getString("distributionMoney"));
			cardAccountEntity.setPwd(cardObj.getString("cardAcountPswod"));
			cardAccountEntity.save();
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Runs even when parsing failed, so an unsaved, partly filled entity can become the login
		// account.
		BaseContext.setLoginAccount(cardAccountEntity);
	}


	/**
	 * 储存帐户账户
	 */
	public static void saveUserAccountInfo(JSONObject accountObj){
		UserAccountEntity userAccountEntity = new UserAccountEntity();
		try {

			userAccountEntity.setAccountAddress(""+accountObj.getString("accountAddress"));
			userAccountEntity.setAccountEmail(""+accountObj.getString("accountEmail"));
			userAccountEntity.setAccountMobile(""+accountObj.getString("accountMobile"));
			userAccountEntity.setAvailableMoney(""+accountObj.getString("availableMoney"));
			userAccountEntity.setContacts(""+accountObj.getString("contacts"));
			userAccountEntity.setCredentialsNo(""+accountObj.getString("credentialsNo"));
			// A non-numeric credentialsType throws NumberFormatException, which the JSONException
			// catch does not handle.
			userAccountEntity.setCredentialsType(Integer.parseInt(accountObj.getString("credentialsType")));
			userAccountEntity.setCustomerId(""+accountObj.getString("n_customer_id"));
			userAccountEntity.setCustomerName(""+accountObj.getString("vc_customer_name"));
			// An unknown userType makes parseUserType return null, and ""+null stores the string
			// "null".
			userAccountEntity.setCustomerType(""+parseUserType(accountObj.getInt("userType")));
			userAccountEntity.setOpenDate(""+accountObj.getString("n_open_date"));
			userAccountEntity.setZipCode(""+accountObj.getString("zipCode"));
			userAccountEntity.setThePhone(""+accountObj.getString("thePhone"));
			userAccountEntity.setCardType(accountObj.getString("carType"));

			userAccountEntity.save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BaseContext.setLoginAccount(userAccountEntity);
	}

	/**
	 * 保存注册账户
	 */
	public static void saveRegAccountInfo(JSONObject object){
		UserAccount regUser = new UserAccount();
		try{
			regUser.setUaAccountId(object.getString("userId"));
			regUser.setUaUserName(object.getString("userName"));
			regUser.setUaEnrollName(object.getString("enrollName"));
			regUser.setUaPwd(object.getString("userPswd"));

			String userAccount = object.getString("accountId");
			String cardAccount = object.getString("cardAccountId");
			// A value of "0" means no account, so it is turned into "" for the isNull checks
			// below.
			if("0".equals(userAccount)){
				userAccount = "";
			}
			if("0".equals(cardAccount)){
				cardAccount = "";
			}
			regUser.setUaUserAccount(userAccount);
			regUser.setUaCardAccount(cardAccount);
			regUser.setUaUserMobile(object.getString("userMobile"));
			regUser.setUaUserAddress(object.getString("userAddress"));
			regUser.setUaUserEmail(object.getString("userEmail"));
			regUser.save();

			//如果用户账户和卡账户中的一个存在，则保存
			if(!isNull(userAccount)){
				MySharedPreferences.saveLoginType(2);
				saveUserAccountInfo(object.getJSONObject("userAccountInfo"));
			}else if(!isNull(cardAccount)){
				MySharedPreferences.saveLoginType(3);
				saveCardInfo(object.getJSONObject("cardAccountInfo"));
			}else{
				MySharedPreferences.saveLoginType(1);
			}

			//如果没登陆账户则置当前账户为注册账户
			if(BaseContext.getLoginAccount() == null){
				BaseContext.setLoginAccount(regUser);
			}

		}catch(JSONException e){
			e.printStackTrace();
		}

	}


	/**
	 * Only null and "" count as empty; a blank string such as " " returns false.
	 */
	public static boolean isNull(String string) {
		if(string==null || "".equals(string)){
			return true;
		}
		return false;
	}

	/**
	 * Maps codes 1–3 to labels for individual, enterprise and public institution; any other code
	 * gives null.
	 */
	public static String parseUserType(int userType){
		if(userType == 1){
			return "个人";
		}
		if(userType == 2){
			return "企业";
		}
		if(userType == 3){
			return "事业单位";
		}
		return null;
	}

}
