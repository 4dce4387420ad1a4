/*
 * Plain holder for the parsed fields of a protocol frame header, with no logic of its own.
 */
package com.lannovio.bluetooth.manage;

/**
 * 8字节协议头：魔数、版本、总长度（含头）、命令号、序列号
 */
public class BpFixHead {
	public byte bMagicNumber;
	public byte bVer;
	public int nLength;
	public int nCmdId;
	public int nSeq;
}
