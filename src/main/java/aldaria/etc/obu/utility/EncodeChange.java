/*
 * Converts between byte arrays and uppercase hex text, and turns four bytes into a decimal string.
 * Frame2String and Parse are inverse directions, with Parse relying on Char2Byte to map each hex
 * character to its value.
 */
package aldaria.etc.obu.utility;

public class EncodeChange {
	/**
	 * Indexed by a four-bit value, giving uppercase hex digits.
	 */
	static final char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
		'9', 'A', 'B', 'C', 'D', 'E', 'F' };
	//转为时间戳格式为1497942356的格式，4位byte转为int
	public static String bytesToInt2(byte[] src, int offset) {
		// Reads four bytes big-endian as a signed int, so a first byte of 0x80 or above gives a
		// negative number in the text.
		int value;
		value = ((src[offset] & 0xFF) << 24
				| (src[offset + 1] & 0xFF) << 16
				| (src[offset + 2] & 0xFF) << 8
				| (src[offset + 3] & 0xFF));
		String str = value + "";
		return str;
	}
	
	public static String Frame2String(byte data[]) {
		String str = "";
		for (int i = 0; i < data.length; i++) {
			// The high nibble, then the low nibble, index the table with no separator; for
			// example, 0x0A and 0xFF give "0AFF".
			str += (String.valueOf(digits[(data[i] >> 4) & 0xf]) + String
					.valueOf(digits[data[i] & 0xf]));
		}
		return str;
	}
	
	// 十六进制字符串转换为字节数组
	public static byte[] Parse(String values) {
		char[] pickV = values.toCharArray();
		byte retbyte[] = new byte[pickV.length / 2];
		// Takes two characters for each byte, high digit first; an odd-length string throws
		// ArrayIndexOutOfBoundsException on the last i + 1.
		for (int i = 0, j = 0; i < pickV.length; j++, i = i + 2) {
			retbyte[j] = (byte) (Char2Byte(pickV[i]) * 16 + Char2Byte(pickV[i + 1]));
		}
		return retbyte;

	}
	private static byte Char2Byte(char ch) {
		
		byte b;
		
		switch(ch)
		
		{ case '0':
					
					b=0;
					break;
					
  	case '1':
		
	b=1;
	
	break;
	
	case '2':
		
	b=2;
	
	break;
	
	case '3':
		
	b=3;
	
	break;
	
	case '4':
		
	b=4;
	
	break;
	
	case '5':
		
	b=5;
	
	break;
	
	case '6':
		
	b=6;
	
	break;
	
	case '7':
		
	b=7;
	
	break;
	
	case '8':
		
	b=8;
	
	break;
	
	case '9':
		
	b=9;
	
	break;
	
	case 'A':
		
	b=10;
	
	break;
	
	case 'a':
		
	b=10;
		
	break;
	
	case 'B':
		
	b=11;
	
	break;
		
	case'b':
		
	b=11;
	
	break;
	
	case 'C':
		
	b=12;
	
	break;
	
	case 'c':
		
	b=12;
	
	break;
	
	case 'D':
		
	b=13;
	
	break;
	
	case 'd':
		
	b=13;
	
	break;
	
	case 'E':
		
	b=14;
	
	break;
	
	case 'e':
		
	b=14;
	
	break;
	
	case 'F':
	b=15;
	
	break;
	
	case 'f':
	b=15;
	
	break;
	
                default:
	// Any character that is not a hex digit in either case maps to -1.
	b= -1;
		}
return b;
	}
	
	
}
