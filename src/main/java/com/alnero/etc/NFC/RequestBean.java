/*
 * Plain holder whose public fields carry the parameters for a TAC/MAC computation and for a 圈存
 * request (card id, amount, 6902 data); callers read and write the fields directly.
 */
package com.alnero.etc.NFC;

public class RequestBean {
	// TAC计算参数
	public String nKeyIndex;
	public String ndiv_flag;
	public String sdiv_factor;
    public String SessionKey_Seed;
    public String MAC1_Data_Len;
    public String MAC1_Data;
    public String MAC1;
    public String MAC2_Data_Len;
    public String MAC2_Data;
    // 圈存参数
    public String sCardId ;
	public int dMoney;
	public String sSourceCode ; // 6902数据
    
    
    
	/**
	 * Copies each argument, in order, into the field of matching name; nothing is checked or
	 * converted.
	 */
	public RequestBean(String nKeyIndex, String ndiv_flag, String sdiv_factor, String sessionKey_Seed,
			String mAC1_Data_Len, String mAC1_Data, String mAC1, String mAC2_Data_Len, String mAC2_Data,
			String sCardId, int dMoney, String sSourceCode) {
		super();
		this.nKeyIndex = nKeyIndex;
		this.ndiv_flag = ndiv_flag;
		this.sdiv_factor = sdiv_factor;
		SessionKey_Seed = sessionKey_Seed;
		MAC1_Data_Len = mAC1_Data_Len;
		MAC1_Data = mAC1_Data;
		MAC1 = mAC1;
		MAC2_Data_Len = mAC2_Data_Len;
		MAC2_Data = mAC2_Data;
		this.sCardId = sCardId;
		this.dMoney = dMoney;
		this.sSourceCode = sSourceCode;
	}


	/**
	 * Leaves every String field null and dMoney at 0, for callers that fill the fields one at a
	 * time.
	 */
	public RequestBean() {
		super();
	}
   
    
}
