/*
 * Static helpers that turn bytes read from numbered data files (@0001, @000A, @0012) into display
 * text and numbers, plus a few date, time and version utilities. Each method stands alone: the
 * caller passes a byte array with offsets or a single byte, and gets back a string or number
 * computed only from its arguments and the clock; none of them reads or writes the static buffer.
 * The code-to-label methods start from a fallback label and overwrite it only for listed codes, so
 * an unknown code never throws. Hex output here uses lowercase digits.
 */
package aldaria.etc.obu.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonFunct {
	
	/**
	 * One eight-byte buffer shared by every caller through this public static field, so its
	 * position and limit are common state across threads and call sites.
	 */
	public static ByteBuffer buffer = ByteBuffer.allocate(8); 
	
	//获取本机软件版本信息
	public static void getAppVersion(Context context) {
		// Results are only logged through ActionUtil.showLogI and nothing is returned; if the
		// package is not found, a stack trace is printed and no log lines are written.
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// 获取本应用的包信息
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			ActionUtil.showLogI(packInfo.versionName);
			ActionUtil.showLogI("versionCode : " + packInfo.versionCode);
			ActionUtil.showLogI("packageNames : " + packInfo.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 获取日期，格式为20150413
	 */
	public static int getDate()
	{
		Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added; for example, year Y, month index 0 and
        // day 5 give Y*10000 + 1*100 + 5.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DATE);  
	}
	
	/**
	 * Builds the date prefix with SimpleDateFormat, which leaves two trailing spaces, and appends
	 * the weekday name chosen from the calendar; the date and the weekday are read from two
	 * separate clock calls.
	 */
	public static String getCurrentDayOfWeek(){
        String strWeek = null;  
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy年MM月dd日  ");  
        String cTime = dateFm.format(new Date());  
        Calendar calendar = Calendar.getInstance();  
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 1 to 6
        // for Monday to Saturday and 0 for Sunday, which falls to the default branch.
        switch(calendar.get(Calendar.DAY_OF_WEEK)-1){
        case 1:
        	strWeek = cTime + "星期一";
        	break;
        case 2:
        	strWeek = cTime + "星期二";
        	break;
        case 3:
        	strWeek = cTime + "星期三";
        	break;
        case 4:
        	strWeek = cTime + "星期四";
        	break;
        case 5:
        	strWeek = cTime + "星期五";
        	break;
        case 6:
        	strWeek = cTime + "星期六";
        	break;
        default:
        	strWeek = cTime + "星期日";
        	break;
        }
        return strWeek;  
    }
	
	/**
	 * Only bstr and index affect the result; the four bytes from index onward are read big-endian
	 * as an unsigned count of seconds.
	 */
	public static String byte_To_strTime(byte[] bstr,int unitindex,int index,int length)
	{
		// Masking with 0xFF before widening to long stops bytes of 0x80 or above from
		// sign-extending; for example, 00 00 0E 10 gives 3600 seconds, then 3600000 milliseconds.
		long times = (long)(bstr[index+0]&0xFF)<<24 |
				    (long)(bstr[index+1]&0xff)<<16 |
				    (long)(bstr[index+2]&0xff)<<8 |
				    (long)(bstr[index+3]&0xff);
		times = times *1000;

		// %tF prints yyyy-MM-dd and %<tT reuses the same argument for HH:mm:ss, in the default
		// time zone.
		return String.format("%tF %<tT", times);

	}
	
	/**
	 * The string holds whole seconds; Long.parseLong throws NumberFormatException on non-numeric
	 * text.
	 */
	public static String toLocalTime(String time){  
        Long ltime = Long.parseLong(time) * 1000;  
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        return sdf.format(new Date(ltime));  
    } 
	public static String toLocalTime(String time,int datetype){  
        Long ltime = Long.parseLong(time) * 1000;  
        SimpleDateFormat sdf;  
        String strTime = "";
        // Only datetype 0 is formatted, with underscores in place of spaces and colons; any other
        // value returns the empty string, but the number has already been parsed, so bad text
        // still throws.
        if(datetype == 0)
        	sdf =new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss"); 
        else
        	return strTime;
        	
        return sdf.format(new Date(ltime));  
    } 
	
	public static String GetObuVehInfo_VehPlateColor(byte[] obuVehName,int iVersion){
		String hexStr = "";
		// The first two bytes are turned into signed base-16 text with no padding and joined; for
		// example, 0x00 then 0x01 gives "0" + "1" = "01", which maps to yellow, and any other text
		// maps to the invalid label.
		for (int i = 0; i < 2; i++) {
			String tmp = Integer.toString(obuVehName[i], 16);
			hexStr += tmp;
		}
		String vehicle_PlateColor = "";
		if(hexStr.equals("00")){
			vehicle_PlateColor = "蓝色";
		}else if(hexStr.equals("01")){
			vehicle_PlateColor = "黄色";
		}else if(hexStr.equals("02")){
			vehicle_PlateColor = "黑色";
		}else if(hexStr.equals("03")){
			vehicle_PlateColor = "白色";
		}else if(hexStr.equals("04")){
			vehicle_PlateColor = "出厂默认";
		}else {
			vehicle_PlateColor = "非法";
		}
		
		
		return vehicle_PlateColor;
		
		
	}
	//解析车牌号
	public static String GetObuSysInfo_PlateNum(byte[] obuplate,int iVersion,int idxb,int idxe){
		String endstr = "";
		// The range is idxb inclusive to idxe exclusive; idxe below idxb makes the size negative
		// and throws NegativeArraySizeException.
		int slen = idxe -idxb;
		byte[] obuplaterd = new byte[slen];
		for (int i = 0; i < slen; i++) {
			obuplaterd[i] = obuplate[idxb+i];
		}
		// 车牌按GB2312编码解码
		try {
			// If GB2312 is unsupported, the exception is printed and the empty string is returned.
			endstr = new String(obuplaterd, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return endstr;
	}
	//解析车牌号，末尾4字节不计入
	public static String GetObuSysInfo_PlateNum_2(byte[] obuplate,int iVersion,int idxb,int idxe){
		String endstr = "";
		int sdiff = 4;
		
		// The last four bytes of the range are left out; for example, idxb 0 and idxe 16 decode 12
		// bytes.
		int slen = idxe -idxb-sdiff;
		byte[] obuplaterd = new byte[slen];
		for (int i = 0; i < slen; i++) {
			obuplaterd[i] = obuplate[idxb+i];
		}
		// 车牌按GB2312编码解码
		try {
			endstr = new String(obuplaterd, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return endstr;
	}
	
	/**
	 * Reads the first len bytes as an unsigned big-endian integer and divides it by 100; for
	 * example, len 2 with 0x01, 0x2C gives 256 + 44 = 300, returned as 3.0.
	 */
	public static float GetObuSysInfo_Money(byte[] moneys,int len){
		float moneycnt = 0;
		for (int i = 0; i < len; i++) {
			// Adding 256 turns a negative byte back into its unsigned value 128 to 255 before it
			// is shifted into place.
			if(moneys[i] < 0)
			moneycnt += (moneys[i]+256)<<(((len-1)*8)-i*8);
			else
			moneycnt += (moneys[i])<<(((len-1)*8)-i*8);
		}
		moneycnt = (float)((double) moneycnt / 100d);
		
		return moneycnt;
	}
	public static int GetObuSysInfo_Moneyfen(byte[] moneys,int len){
		float moneycnt = 0;
		for (int i = 0; i < len; i++) {
			if(moneys[i] < 0)
			moneycnt += (moneys[i]+256)<<(((len-1)*8)-i*8);
			else
			moneycnt += (moneys[i])<<(((len-1)*8)-i*8);
		}
		
		// Same big-endian sum as GetObuSysInfo_Money but without the division, so 0x01, 0x2C
		// returns 300.
		return (int)moneycnt;
	}
	//byte转化为16进制
	public static String byte_to_hexstring(byte[] obudata,int len) {
		// Emits lowercase hex pairs separated by single spaces; for example, 0x0A and 0xFF give
		// "0a ff".
		String str = "";
		for (int i = 0; i < len; i++) {
			if(i != 0){
				str += " ";
			}
			int ch = (int) obudata[i];
			// Negative bytes become 128 to 255 and so always print two digits; only values 0 to 15
			// need the leading zero.
			if (ch < 0) {
				ch = ch + 256;
			}else if (ch < 16) {		
				str = str + "0";
			}
			str = str + Integer.toString(ch, 16);
		}
		return str;
	}
	//byte转化为16进制带分隔符
	public static String byte_to_hexstring(byte[] obudata,int Length,int nBegin,int nEnd,String strSplit) {
	    String result = "";
	    // On a negative argument or a bad ordering, the method logs the failed condition and
	    // returns the empty string.
	    if( (nBegin < 0) ||(nEnd < 0) ||(Length < 0) )
	    {
	    	ActionUtil.showLogI("(nBegin < 0) ||(nEnd < 0) ||(Length < 0)");
	        return result;
	    }
	    if( (nBegin > nEnd) ||(nBegin > Length) ||(nEnd > Length))
	    {
	    	ActionUtil.showLogI("(nBegin > nEnd) ||(nBegin > Length) ||(nEnd > Length)");
	        return result;
	    }
	    String strSpliTmp = "";
		// Covers nBegin inclusive to nEnd exclusive, putting strSplit only between pairs; nBegin
		// equal to nEnd returns the empty string.
		for (int i = nBegin; i < nEnd; i++) {
			if(i != nBegin){
				strSpliTmp += strSplit;
			}
			String strTmp = byte_to_hexstring(obudata[i]);
			strSpliTmp += strTmp;
		}
	    return strSpliTmp;
	}
	
	public static String byte_to_hexstring(byte obudata){
		String str = "";
		int ch =  (int) obudata;
		// Same padding rule as the array version, so 0x05 gives "05" and 0xFF gives "ff".
		if (ch < 0) {
			ch = ch + 256;
		}else if (ch < 16) {		
			str = str + "0";
		}
		str = str + Integer.toString(ch, 16);
		return str;
	}
	/**
	 * 将两个ASCII字符合成一个字节；
	 * 如："EF"--> 0xEF
	 * @param src0 listData[0]
	 * @param src1	listData[1]
	 */
	public static byte uniteBytes(byte src0, byte src1) {
		// Byte.decode reads each character as one hex digit, and a non-hex character throws
		// NumberFormatException; the high digit is then shifted left by four.
		byte b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
		b0 = (byte)(b0 << 4);
		byte b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
		// The shifted high digit has zero low bits, so XOR combines the two like OR; for example,
		// '4' and '1' give 0x40 ^ 0x01 = 0x41.
		byte ret = (byte)(b0^b1);
		return ret;
	}

	
	//读@0012文件进出状态
	public static String Get0012FileInfo_InOutStatus(byte data)
	{
		String inoutStatus = "其它类型";
		// Codes 1 to 6 get an entry or exit label; every other byte keeps the fallback label.
		switch(data)
		{
		case 1:inoutStatus = "封闭MTC入口";break;
		case 2:inoutStatus = "封闭MTC出口";break;
		case 3:inoutStatus = "封闭ETC入口";break;
		case 4:inoutStatus = "封闭ETC出口";break;
		case 5:inoutStatus = "MTC开放式";break;
		case 6:inoutStatus = "ETC开放式";break;
		default:
			inoutStatus = "其它类型";
			break;
		}
		return inoutStatus;
	}
	
	//读取@Obu的0012文件中的车辆类型
	public static String Get0012FileInfo_VehType(byte data)
	{
		String vehtype = "其它类型";
		
		// The high nibble comes from an arithmetic shift, so bytes 0x80 and above give a negative
		// value that matches no branch and keep the fallback label.
		byte high = (byte) (data >>  4);
		
		byte low  = (byte) (data & 0x0f);
		
		// With a high nibble of 0, the low nibble selects the type; low values 0 and 7 to 9 have
		// no case and keep the fallback. High nibble 6 also keeps the fallback.
		if (high == 0) {
			switch (low) {
			case 1:
				vehtype = "客1";
				break;
			case 2:
				vehtype = "客2";
				break;
			case 3:
				vehtype = "客3";
				break;
			case 4:
				vehtype = "客4";
				break;
			case 5:
				vehtype = "集1";
				break;
			case 6:
				vehtype = "集2";
				break;
			case 10:
				vehtype = "货车";
				break;
			case 11:
				vehtype = "货1";
				break;
			case 12:
				vehtype = "货2";
				break;
			case 13:
				vehtype = "货3";
				break;
			case 14:
				vehtype = "货4";
				break;
			case 15:
				vehtype = "货5";
				break;
			}

		} else if (high == 1) {
			vehtype = "联合收割";
		} else if (high == 2) {
			vehtype = "防汛";
		} else if (high == 3) {
			vehtype = "防火";
		} else if (high == 4) {
			vehtype = "救灾";
		} else if (high == 5) {
			vehtype = "临时免费";
		} else if (high == 7) {
			vehtype = "电煤";
		}

		return vehtype;
	}
	
	///@0001文件信息解析////
	//读取@0001文件中的卡类型
	public static String GetObuSysInfo_CardType(byte data)
	{
		String strCardType = "其它类型";
		// Codes not listed, including those between the groups, keep the fallback label; the
		// trailing numbers are the decimal values of the hex codes.
		switch(data)
		{
		case 0x00:strCardType = "正常通行卡";break;
		case 0x01:strCardType = "测试通行卡";break;
		case 0x02:strCardType = "预编码通行卡";break;
		case 0x03:strCardType = "公务卡";break;
		case 0x04:strCardType = "预付卡";break;
		case 0x05:strCardType = "ETC电子标签";break;
		
		case 0x15:strCardType = "年／月票卡";break;//21
		case 0x16:strCardType = "ETC储值卡";break;
		case 0x17:strCardType = "ETC记账卡";break;//23
		case 0x18:strCardType = "PSAM卡";break;//24
		case 0x19:strCardType = "ISAM卡";break;//25
		case 0x1A:strCardType = "ETC公务卡";break;//26
		
		case 0x33:strCardType = "收费员工作卡";break;//51
		case 0x34:strCardType = "值班员工作卡";break;//52
		case 0x35:strCardType = "维修员工作卡";break;//53
		case 0x36:strCardType = "维护员工作卡";break;//54
		case 0x37:strCardType = "高级维护员卡";break;//55
		}
		return strCardType;
	}
	
	//读取@0001中的用户类型
	public static String GetObuSysInfo_ICCUserType(byte data)
	{
		String strCardUserType = "其它类型";
		//00 普通用户，06 全免用户，07 区间用户
		switch(data)
		{
		case 0x00:strCardUserType = "普通用户";break;
		case 0x06:strCardUserType = "鲁通C卡全免用户";break;
		case 0x07:strCardUserType = "鲁通C卡区间用户";break;
		}
		return strCardUserType;
	}
	
	//读取@0001中的拆卸标志
	public static String GetObuSysInfo_TamperFlag(byte data)
	{
		//01 已激活，其他 未激活或已拆卸
		String strCardUserType = "未激活或已拆卸";
		// Only 0x01 counts as activated; every other value maps to the not activated or removed
		// label.
		switch(data)
		{
		case 0x01:strCardUserType = "已激活";break;
		}
		return strCardUserType;
	}
	///@000A文件信息解析////
	//读取@000A文件中的车辆类型
	public static String GetObuVehInfo_VehClass(byte data)
	{
		String strVehClass = "非法";
		//0xFF 出厂默认，1-13，分别表示一至十三类车
		switch(data)
		{
		// A Java byte is signed, so case -1 matches the raw value 0xFF.
		case -1:strVehClass = "出厂默认";break;
		case 1:strVehClass = "一类车";break;
		case 2:strVehClass = "二类车";break;
		case 3:strVehClass = "三类车";break;
		case 4:strVehClass = "四类车";break;
		case 5:strVehClass = "五类车";break;
		case 6:strVehClass = "六类车";break;
		case 7:strVehClass = "七类车";break;
		case 8:strVehClass = "八类车";break;
		case 9:strVehClass = "九类车";break;
		case 10:strVehClass = "十类车";break;
		case 11:strVehClass = "十一类车";break;
		case 12:strVehClass = "十二类车";break;
		case 13:strVehClass = "十三类车";break;
		}
		return strVehClass;
	}
	
	//读取@000A文件中的车辆用户类型
	public static String GetObuVehInfo_VehUserType(byte data)
	{
		String strVehClass = "非法";
		//车辆用户类型：0xFF 出厂默认,0x00 公务车车卡绑定用户,0x01 商业运营车辆车卡绑定用户,其他 非法 
		switch(data)
		{
		// As in GetObuVehInfo_VehClass, -1 is 0xFF; values other than -1, 0 and 1 keep the invalid
		// label.
		case -1:strVehClass = "出厂默认";break;
		case 0:strVehClass = "公务车车卡绑定用户";break;
		case 1:strVehClass = "商业运营车辆车卡绑定用户";break;
		}
		return strVehClass;
	}
}
