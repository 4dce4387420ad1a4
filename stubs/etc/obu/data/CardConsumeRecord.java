// Stand-in for the OBU vendor SDK's etc.obu.data.CardConsumeRecord: one record of the card's 0019 file, kept as hex.
package etc.obu.data;

public class CardConsumeRecord {
	private String data;

	/** str: the READ RECORD reply in hex with its status word; false when it holds no data. */
	public boolean parseFromString(String str) {
		if (str == null || str.length() <= 4)
			return false;
		String body = str.substring(0, str.length() - 4);
		if (body.matches("0+|[Ff]+"))
			return false;
		data = body;
		return true;
	}
}
