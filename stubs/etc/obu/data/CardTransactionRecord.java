// Replacement of the OBU vendor SDK's etc.obu.data.CardTransactionRecord: one record of the card's 0018 file.
package etc.obu.data;

public class CardTransactionRecord {
	private String onlineSn;
	private String overdrawLimit;
	private String transAmount;
	private String transType;
	private String terminalNo;
	private String transDate;
	private String transTime;

	/**
	 * str: the READ RECORD reply in hex, 23 data bytes (serial 2, overdraw limit 3, amount 4,
	 * type 1, terminal 6, date 4, time 3) and the status word. Serial and type stay hex, limit
	 * and amount become decimal fen, as the WJ SDK gives them. false for a short or empty record.
	 */
	public boolean parseFromString(String str) {
		if (str == null || str.length() < 46)
			return false;
		String sn = str.substring(0, 4);
		if (sn.equals("0000") || sn.equalsIgnoreCase("FFFF"))
			return false;
		onlineSn = sn;
		overdrawLimit = String.valueOf(Long.parseLong(str.substring(4, 10), 16));
		transAmount = String.valueOf(Long.parseLong(str.substring(10, 18), 16));
		transType = str.substring(18, 20);
		terminalNo = str.substring(20, 32);
		transDate = str.substring(32, 40);
		transTime = str.substring(40, 46);
		return true;
	}

	public String getOnlineSn() {
		return onlineSn;
	}

	public void setOnlineSn(String onlineSn) {
		this.onlineSn = onlineSn;
	}

	public String getOverdrawLimit() {
		return overdrawLimit;
	}

	public void setOverdrawLimit(String overdrawLimit) {
		this.overdrawLimit = overdrawLimit;
	}

	public String getTransAmount() {
		return transAmount;
	}

	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
}
