/*
 * Static helpers for the Bluetooth protocol code: int and byte-array conversions in both byte
 * orders, hex text encoding and decoding, NUL-terminated GBK strings, a MAC address syntax check,
 * appending log lines to files on external storage, and a millisecond sleep. The class has no
 * fields, so no call depends on an earlier one. ProtoBufProtocol uses binToHex to turn frames into
 * text for writeLog. The little-endian and big-endian conversions come in matching pairs:
 * intToBytes with bytesToInt, and bigIntToBytes with bigBytesToInt.
 */
package com.lannovio.bluetooth.manage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyUtil {
	/**
	 * Zeroes the first len bytes of a; a len above a.length throws ArrayIndexOutOfBoundsException.
	 */
	public static void memset(byte a[],int len)
	{
		for(int i = 0;i < len;i++)
			a[i] = 0x00;
	}
	
	//将byte类型的数据按照小端转换成int类型
	public static int bytesToInt(byte[] ary,int len) {
		// Only 1 to 4 bytes fit in an int; any other len gives 0, which a caller cannot tell apart
		// from real zero data.
		if(len > 4 || len <= 0)
			return 0;

        int value=0;
        // Walks from the highest index down, so ary[0] ends up as the low byte: {0x34, 0x12} with
        // len 2 gives 0x1234. With len 4 and ary[3] at 0x80 or above, the result is negative.
        for(int i=len-1;i>=0;i--)
        {
        	value = (value << 8) | (ary[i]&0xFF); 
        } 
        return value;
    }
	//将byte类型的数据按照大端转换成int类型
	public static int bigBytesToInt(byte[] ary,int len) {
		if(len > 4 || len <= 0)
			return 0;

		int value=0;
		// Walks from index 0 up, so ary[0] is the high byte: {0x34, 0x12} with len 2 gives 0x3412.
		for(int i=0;i < len;i++)
		{
			value = (value << 8) | (ary[i]&0xFF); 
		} 
		return value;
	}
	//long类型按小端转换成8个字节的数组
	public static byte[] longToBytes(long longValue) {
		byte[] bytes = new byte[8];
		for(int i=0;i < 8;i++)
		{
			// Byte i takes bits 8i to 8i+7, so bytes[0] is the lowest byte: 0x0102L gives {0x02,
			// 0x01, 0, 0, 0, 0, 0, 0}.
			bytes[i] = (byte) ((longValue >> 8*i) & 0xFF);
		}
		return bytes;
	}
	//将十六进制字符转成对应的数值
	private static byte asc2bin(char in_asc)
	{
		byte out_bin = 0;
		
		// Maps a hex digit of either case to 0..15, so 'b' and 'B' both give 11; the -1 sentinel
		// cannot clash with a digit value.
		if (in_asc >= '0' && in_asc <= '9')
		{
			out_bin = (byte) (in_asc - '0');
		}
		else if (in_asc >= 'a' && in_asc <= 'f')
		{
			out_bin = (byte) ((in_asc - 'a') + 10);
		}
		else if (in_asc >= 'A' && in_asc <= 'F')
		{
			out_bin = (byte) ((in_asc - 'A') + 10);
		}
		else
		{
			out_bin = (byte) -1;   //非十六进制字符
		}
		return out_bin;
	}
	/**
	 * Parses pairs of hex digits with the first digit as the high nibble: "1A2b" gives {0x1A,
	 * 0x2B}.
	 */
	public static byte[] hexToBin(String in_asc)
	{
		if (in_asc == null)
		{
			return null;
		}

		int i, j;
        int len=in_asc.length()/2;
		// A null string or one shorter than two characters gives null.
		if (len == 0)
		{
			return null;
		}
        byte[] dst=new byte[len];
		byte val = 0;
		boolean first = true, valid_digit_seq=true;
		
		// first flips on every character, so it is true right after the second digit of each pair;
		// only then is the byte stored and val reset. With an odd length the last character is
		// still checked but never stored, because dst holds length/2 bytes.
		for(i = 0, j = 0; i < in_asc.length(); i++)
		{
			val = (byte) (val << 4);
			first = !first;
			
			byte asc = asc2bin(in_asc.charAt(i));
			// One non-hex character anywhere makes the whole call return null, not a partial
			// array.
			if (asc == (byte)-1)
			{
				valid_digit_seq = false;
				break;
			}
			else
			{
				val |= asc;
				if (first)
				{
					dst[j++] = val;
					val = 0;
				}
			}
		}

		if (valid_digit_seq)
		{
			return dst;
		}
		else
		{		
			return null;
		}
	}
	//二进制转成十六进制的字符串
	public static String binToHex(byte []in_bin, int in_offset, int length)  
    {
		byte[] out_str;
		int out_offset = 0;
		String out_string=null;
		int i, c;   
		byte[] tab= { (byte)'0',(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',(byte)'7',(byte)'8',(byte)'9',(byte)'A',(byte)'B',(byte)'C',(byte)'D',(byte)'E',(byte)'F' };//要转换的中介字符

		// Each input byte becomes two characters, so the output is twice length; a length of 0 or
		// less gives null.
		if (length <=0)
		{
			return null;
		}
		out_str = new byte[length *2];

		for (i = 0; i < length; ++i)   
		{   
			// Adding 256 turns a negative byte into the range 0..255: (byte)-1 becomes 255, whose
			// two nibbles both pick tab[15], giving "FF".
			if(in_bin[in_offset] >= 0)
				c = in_bin[in_offset];
			else
				c = 256 + in_bin[in_offset];
			in_offset += 1;   
			   
			out_str[out_offset++] = tab[c >> 4];   
			out_str[out_offset++] = tab[c & 0x0f];   
		}   

		try
		{
			// The buffer holds only ASCII hex digits, so decoding it as GBK yields the same
			// characters.
			out_string=new String(out_str,"GBK");
		}catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			out_string = null;
		}
		System.out.println("binToHex:"+out_string);	
		return out_string;   
    }  
	//byte[]转字符串
    public static String byteToString(byte[] in_bin, int in_offset, int size)
    {
    	String out_str = null;
    	int len = 0;
    	// Reads at most size bytes from in_offset and stops at the first NUL, so {'A','B',0,'C'}
    	// with size 4 gives "AB". A NUL at in_offset gives null rather than an empty string.
    	if(in_bin[in_offset] == '\0')
    	{
    		return out_str;
    	}
    	while((len < size) && (in_bin[in_offset + len] != '\0'))//这里去后面的0x00的思路是：先判断是不是\0,再判断长度
    	{
    		len++;
    	}
		byte[] out_bin = new byte[len];
		System.arraycopy(in_bin, in_offset, out_bin, 0, len);
    	try 
    	{
			out_str = new String(out_bin,"gbk");
		} catch (UnsupportedEncodingException e)
		{
			out_str = null;
			e.printStackTrace();
		}
		
		return out_str;
    }
    //字符串转byte[]
    public static byte[] stringToByte(String str)
    {
    	byte []bResult;

    	try 
    	{
			// Encodes with GBK, the same charset byteToString decodes with, so text round-trips
			// through the two methods.
			bResult = str.getBytes("GBK");
		} catch (UnsupportedEncodingException e)
		{
			bResult = null;
			e.printStackTrace();
		}  
		System.out.println("stringToByte:"+str+",length="+bResult.length);
    	return bResult;
    }
    
    //判断是否是MAC地址
    public static boolean judgeMac(String s)
    {
    	char c;
    	boolean bResult = false;
    	
    	// Accepts only the 17-character form of six two-digit hex groups joined by colons, such as
    	// "AB:cd:EF:01:23:45"; dashes, missing colons or any other length return false.
    	if(s==null || s.length()!=17)
    	{
    		return bResult;
    	}
    	for(int i=0;i<17;i++)
    	{
    		c = s.charAt(i);
    		// Positions 2, 5, 8, 11 and 14 sit between the two-character groups and must be
    		// colons; every other position must be a hex digit of either case.
    		if(i==2||i==5||i==8||i==11||i==14)
    		{
    			if(c!=':')
    			{
    				return bResult;
    			}
    		}
    		else
    		{
    			if(!(c>='0'&&c<='9')&&!(c>='A'&&c<='F')&&!(c>='a'&&c<='f'))
    			{
    				return bResult;
    			}
    		}
    	}
    	bResult = true;
    	return bResult;
    }
    
    //写蓝牙日志 返回值 0
    public static int writeLog(String log)
    {
    	FileWriter body_writer = null;
    	Date now = new Date(); 

    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    	try {
    		// Opens the file in append mode, so each call adds one line stamped with the local
    		// time and ending in CRLF. An IOException is printed, and the method still returns 0.
    		body_writer = new FileWriter("/mnt/sdcard/ble_log.txt",true);
			body_writer.write(dateFormat.format(now)+"  "+log+"\r\n");
			body_writer.flush();
			body_writer.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both paths, so the writer is also closed when write or flush throws; after
			// the normal close, closing again has no effect under Closeable.
			closeQuietly(body_writer);
		}	
    	return 0;	
    }
    
  //写鉴权日志到一个文件
  	public static int writeLog1(String log)
  	{
  		FileWriter body_writer = null;

  		try {
      		// Uses the same append pattern as writeLog, but writes to a separate file and adds no
      		// timestamp.
      		body_writer = new FileWriter("/mnt/sdcard/auth_log.txt",true);
  			body_writer.write(log+"\r\n");
  			body_writer.flush();
  			body_writer.close();
  			
  		} catch (IOException e) {
  			e.printStackTrace();
  		} finally {
  			closeQuietly(body_writer);
  		}	
  		return 0;	
  	}
    
    /**
     * Null is accepted because the FileWriter constructor may have thrown before the writer was
     * assigned.
     */
    private static void closeQuietly(FileWriter writer)
    {
    	if (writer == null)
    		return;
    	try {
    		writer.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
    
    //建立文件
    public static void CreateFile(String filename)
    {
    	String filePath = "/mnt/sdcard/"+filename;
		File file = null;
		
		file = new File(filePath);
		// Creates the file under /mnt/sdcard only when it is absent; an existing file is left as
		// it is, and a creation failure is only printed.
		if(!file.exists())
		{
			try 
			{
				file.createNewFile();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}		
		}
    }
    //获取时间以"yyyyMMddHHmmss"返回
    public static String getDate()
    {
    	 Date now = new Date(); 

    	 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	 String str = dateFormat.format(now);
    	 // Removes the separators at positions 4, 7, 10, 13 and 16 of the formatted time, leaving
    	 // 14 digits in yyyyMMddHHmmss order.
    	 str = str.substring(0,4)+str.substring(5,7)+str.substring(8,10)+str.substring(11,13)+str.substring(14,16)+str.substring(17);
    	 return str;
    }

	public static void delayms(int n)
	{
		try 
		{
			// Blocks the calling thread for n milliseconds; bleSendData uses this to pace GATT
			// writes. An interrupt is printed and the call returns early.
			Thread.sleep(n);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
    //整形转成长度为四的字节数组 按大端存放 数组第一个元素为变量最高有效字节
	public static byte [] bigIntToBytes(int in_int)
	{
		byte []byte_buffer = new byte[4];
		// Puts the most significant byte first: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}, which
		// bigBytesToInt with len 4 reads back.
		byte_buffer[3] = (byte)(in_int&0x000000ff);//最低有效字节
		byte_buffer[2] = (byte)((in_int&0x0000ff00)>>8);
		byte_buffer[1] = (byte)((in_int&0x00ff0000)>>16);
		byte_buffer[0] = (byte)((in_int&0xff000000)>>24);
		
		return byte_buffer;
	}
	//整形转成长度为四的字节数组 按小端存放 数组第一个元素为变量最低有效字节
	public static byte [] intToBytes(int in_int)
	{
		byte []byte_buffer = new byte[4];
		
		// Puts the least significant byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}, the
		// order bytesToInt with len 4 reads back.
		byte_buffer[0] = (byte)(in_int&0x000000ff);
		byte_buffer[1] = (byte)((in_int&0x0000ff00)>>8);
		byte_buffer[2] = (byte)((in_int&0x00ff0000)>>16);
		byte_buffer[3] = (byte)((in_int&0xff000000)>>24);
		
		return byte_buffer;
	}
}
