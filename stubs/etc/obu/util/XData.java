// Replacement of the OBU vendor SDK's etc.obu.util.XData: number parsing for ObuInterface.
package etc.obu.util;

public class XData {
	/** Decimal text to int; text that is not a number gives 0. */
	public static int str_to_int(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
