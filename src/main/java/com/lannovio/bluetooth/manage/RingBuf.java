/*
 * A fixed 1024-byte circular byte queue: ringWrite appends at writePointer and wraps to index 0,
 * ringRead consumes from readPointer, and size counts the unread bytes. When writes exceed
 * capacity, the oldest bytes are overwritten and the read position jumps to the newest write
 * position. keepReadPoint saves the read position and size, and restoreReadPoint rewinds to them
 * so the same bytes can be read again. Writes also grow the saved size, so data added after the
 * save stays readable after a restore.
 */
package com.lannovio.bluetooth.manage;

public class RingBuf
{
	private int max = 1024;
	private byte [] buffer = new byte[max];						//缓冲区
	private int size=0;							//深度
	private int writePointer = 0;				//写指针
	private int readPointer = 0;				//读指针
	private int keepReadPointer = 0;			//用于记录读指针，用于固定长度
	private int keepSize=0;
	
	public void initRing()
	{
		size=0;
		writePointer = 0;
		readPointer = 0;
		keepReadPointer = 0;
		keepSize=0;
	}
	public void ringWrite(byte [] buf,int begin,int length)
	{
		if(buf == null || 0==length)
		{
			return;
		}
		// Wraps when the write reaches the end: with writePointer 1000 and length 50, 24 bytes go
		// at the end and 26 at the start, leaving writePointer at 26.
		if(writePointer+length >= max)//写入长度超出剩余的空间,0-end,begin-size
		{
			System.arraycopy(buf, begin, buffer, writePointer, max-writePointer);//拷贝尾部
			System.arraycopy(buf, begin+max-writePointer, buffer, 0, length-(max-writePointer));//拷贝头部
			writePointer = length-(max-writePointer);
		}
		else
		{
			System.arraycopy(buf, begin, buffer, writePointer, length);
			writePointer += length;
		}
		size += length;
		if(size > max)
		{
			size = max;
			readPointer = writePointer;
		}
		keepSize+=length;
		if(keepSize>max)
		{
			keepSize=max;
			keepReadPointer = writePointer;
		}
	}
	public int ringSize()
	{
		return size;
	}
	/*
 	参数：buf为数据写进的串，begin为读的起始位置，length为长度
	*/
	public int ringRead(byte [] buf,int begin,int length)
	{
		if(buf == null || 0==length)
		{
			return 0;
		}
		if(length > size)//要读的长度超出当前缓冲区大小
		{
			length = size;
		}
		// A read that ends exactly at the end of the buffer takes the wrap branch with an empty
		// second copy, so readPointer returns to 0.
		if(readPointer+length < max)//当前读指针到尾部的数据够读
		{
			System.arraycopy(buffer, readPointer, buf, begin, length);
			readPointer += length;
			
		}
		else//当前读指针到尾部的数据不够读，要从头开始读
		{
			System.arraycopy(buffer, readPointer, buf, begin, max-readPointer);
			
			System.arraycopy(buffer, 0, buf, begin+max-readPointer, length-(max-readPointer));//读length-(max-beginpoint)长度
			readPointer = length-(max-readPointer);	
		}
		size -= length;
		return length;
	}
	public void keepReadPoint()
	{
		keepReadPointer = readPointer;
		keepSize=size;
	}
	
	public void restoreReadPoint()
	{
		readPointer = keepReadPointer;
		size=keepSize;
	}
}
