// Stand-in for the OBU vendor SDK's etc.obu.data.CardOwner: the card's 0016 owner file, kept as hex.
package etc.obu.data;

import android.util.Log;

public class CardOwner {
	private String data;

	/** str: the READ BINARY reply in hex with its status word. */
	public boolean parseFromString(String str) {
		if (str == null || str.length() <= 4)
			return false;
		data = str.substring(0, str.length() - 4);
		return true;
	}

	public void printData() {
		Log.i("CardOwner", "data=" + data);
	}
}
