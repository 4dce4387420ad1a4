// Stand-in for the OBU vendor SDK's etc.obu.data.CreditForLoadResult: the card's answers during a load (hex strings).
package etc.obu.data;

public class CreditForLoadResult {
	private String oldMoney;
	private String paySerial;
	private String rand;
	private String mac1;
	private String tac;

	public String creditGetOldMoney() {
		return oldMoney;
	}

	public void creditSetOldMoney(String oldMoney) {
		this.oldMoney = oldMoney;
	}

	public String creditGetPaySerial() {
		return paySerial;
	}

	public void creditSetPaySerial(String paySerial) {
		this.paySerial = paySerial;
	}

	public String creditGetRand() {
		return rand;
	}

	public void creditSetRand(String rand) {
		this.rand = rand;
	}

	public String creditGetMac1() {
		return mac1;
	}

	public void creditSetMac1(String mac1) {
		this.mac1 = mac1;
	}

	public String creditGetTac() {
		return tac;
	}

	public void creditSetTac(String tac) {
		this.tac = tac;
	}
}
