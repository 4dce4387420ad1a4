/*
 * Runs a four-step authentication exchange through BleApi.doAuthenticate and keeps each step's
 * parsed reply as hex strings in static fields that the getters return. Each authN method checks
 * its arguments, clears the fields it fills, and sends a command that starts with a code from 0xC0
 * to 0xC3. It accepts the reply only when byte 4 echoes that code and the reply length matches.
 * auth2 and auth4 both write signature and encryptedKey, so getS1 and getE1 reflect whichever of
 * those two ran last.
 */
package com.lannovio.bluetooth.manage;

public class AuthApi {

	private static String random1;
	private static String authFlag;
	private static String signature;
	private static String encryptedKey;
	private static String DevCert;
	private static String sessionHash;
	private static String SN;
	
	public static boolean auth1()
	{
		byte resultData[];
		byte cmd[] = new byte[1];
		random1 = null;
		authFlag = null;
		cmd[0]=(byte)0xc0;		
		resultData = BleApi.doAuthenticate(1, cmd);

		if (resultData==null)
		{			
			return false;
		}		
		
		if(resultData[4]!=(byte)0xc0)
		{			
			return false;
		}
		
		int dataLen;		
		// Length is little-endian in bytes 2 and 3 and counts the echoed code plus the payload:
		// bytes 0x22, 0x00 give 34 = 1 + 32 random bytes + 1 flag byte.
		dataLen = (resultData[2] & 0xFF)|((resultData[3] << 8)& 0xFF00);
		if (dataLen != 34)
		{			
			return false;
		}			
		
		random1 = MyUtil.binToHex(resultData, 5, 32);
		// Payload starts at offset 5, just after the echoed code, so the flag sits at 5 + 32 = 37.
		authFlag = MyUtil.binToHex(resultData, 37, 1);
		MyUtil.writeLog("认证指令1成功！");	
		return true;
	}
	
	public static String getRnd1(){
		return random1;
	}
	
	public static String getA1()
	{
		return authFlag;
	}
	
	public static boolean auth2(byte bDeviceFlag, String random2, String keyHash)
	{
		byte resultData[];
		int cmdLen;
		byte cmd[];
		
		if (bDeviceFlag!=1 && bDeviceFlag!=2 && bDeviceFlag!=3) 
			return false;
		if (random2==null || keyHash==null) 
			return false;
		if (keyHash.length() != 64) 
			return false;
		if (random2.length()<128)
			return false;
		
		signature = null;
		encryptedKey = null;
		DevCert = null;
		
		int i = 0;
		byte bData[]; 

		bData = MyUtil.hexToBin(random2);
		// The 34 covers the code byte, the flag byte and the 32 hash bytes copied after the random
		// bytes.
		cmdLen = 34 + bData.length;
		cmd = new byte[cmdLen];
		cmd[i++] = (byte)0xc1;
		cmd[i++] = bDeviceFlag;
		System.arraycopy(bData, 0, cmd, i, bData.length);
		i+=bData.length;
		bData = MyUtil.hexToBin(keyHash);
		System.arraycopy(bData, 0, cmd, i, 32);
		
		resultData = BleApi.doAuthenticate(cmdLen, cmd);

		if (resultData==null)
		{			
			return false;
		}
		
		if(resultData[4]!=(byte)0xc1)
		{			
			return false;
		}
		
		int dataLen;		
		dataLen = (resultData[2] & 0xFF)|((resultData[3] << 8)& 0xFF00);
		// Reply is the echoed code, a 128-byte signature and a 128-byte encrypted key, then a
		// certificate of dataLen - 257 bytes; the 385 minimum keeps the certificate at least 128
		// bytes long.
		if (dataLen < 385)
		{			
			return false;
		}				
		
		int len = 0;
		signature = MyUtil.binToHex(resultData, 5+len, 128);
		len += 128;
		encryptedKey = MyUtil.binToHex(resultData, 5+len, 128);
		len += 128;
		DevCert = MyUtil.binToHex(resultData, 5+len, dataLen-257);
				
		MyUtil.writeLog("认证指令2成功！");	
		return true;
	}
	
	public static String getDevCert()
	{
		return DevCert;
	}
	
	public static boolean auth3(String SessionHash)
	{
		byte resultData[];
		int cmdLen=21;
		byte cmd[] = new byte[cmdLen];
		
		if (SessionHash==null) return false;
		if (SessionHash.length() != 40)
			return false;
		// Cleared only after the argument checks pass, so a rejected argument keeps the previous
		// value.
		sessionHash = null;
		
		int i = 0;
		byte bData[]; 

		cmd[i++] = (byte)0xc2;
		bData = MyUtil.hexToBin(SessionHash);
		System.arraycopy(bData, 0, cmd, i, 20);
		
		resultData = BleApi.doAuthenticate(cmdLen, cmd);

		if (resultData==null)
		{			
			return false;
		}
		if(resultData[4]!=(byte)0xc2)
		{			
			return false;
		}
		
		int dataLen;		
		dataLen = (resultData[2] & 0xFF)|((resultData[3] << 8)& 0xFF00);
		if (dataLen != 21)
		{			
			return false;
		}				
		
		sessionHash = MyUtil.binToHex(resultData, 5, 20);
		MyUtil.writeLog("认证指令3成功！");
		return true;
	}
	
	public static String getF2()
	{
		return sessionHash;
	}
	
	public static boolean auth4(byte bDeviceFlag, String dataHash)
	{
		byte resultData[];
		int cmdLen=34;
		byte cmd[] = new byte[cmdLen];
		
		if (bDeviceFlag!=1 && bDeviceFlag!=2 && bDeviceFlag!=3) 
			return false;
		if (dataHash==null) 
			return false;
		if (dataHash.length() != 64) 
			return false;
		
		signature = null;
		encryptedKey = null;
		SN = null;
		
		int i = 0;
		byte bData[]; 

		cmd[i++] = (byte)0xc3;
		cmd[i++] = bDeviceFlag;
		bData = MyUtil.hexToBin(dataHash);
		System.arraycopy(bData, 0, cmd, i, 32);
		
		resultData = BleApi.doAuthenticate(cmdLen, cmd);

		if (resultData==null)
		{			
			return false;
		}
				
		if(resultData[4]!=(byte)0xc3)
		{			
			return false;
		}
		
		int dataLen;		
		dataLen = (resultData[2] & 0xFF)|((resultData[3] << 8)& 0xFF00);
		// 265 = 1 echoed byte + 128 signature bytes + 128 encrypted key bytes + an 8-byte serial
		// number read at offset 5 + 256.
		if (dataLen != 265)
		{					
			return false;
		}				
		
		int len = 0;
		signature = MyUtil.binToHex(resultData, 5+len, 128);
		len += 128;
		encryptedKey = MyUtil.binToHex(resultData, 5+len, 128);
		len += 128;
		SN = MyUtil.binToHex(resultData, 5+len, 8);
				
		MyUtil.writeLog("认证指令4成功！");
		return true;
	}
		
	public static String getS1()
	{
		return signature;
	}
	
	public static String getE1()
	{
		return encryptedKey;
	}
	
	public static String getSN()
	{
		return SN;
	}
	
}
