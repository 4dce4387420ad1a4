/*
 * Collects Bluetooth devices seen during a scan, keyed by address, and hands back those whose
 * names start with a selected prefix, strongest signal first. addDevice adds or refreshes entries.
 * findScanDevice applies the prefix filter chosen by the bits of scanDeviceFlag. getJYJLDeviceList
 * copies the matching entries into a caller's list in descending RSSI order.
 */
package com.lannovio.bluetooth.manage;

import android.bluetooth.BluetoothDevice;

import etc.obu.data.Device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BleScanResult {
	

	String scanDeviceName[] = null ;  //预存符合的蓝牙设备名称，用于判断扫描到的蓝牙设备是否符合
	int scanDeviceFlag = 0;

	List<Device> deviceList;
    //初始化
    public BleScanResult(){
        deviceList = new ArrayList<Device>();
    	
    	scanDeviceName = new String[5];

		//注意是否为对应设备！！
		
		scanDeviceName[0] = "LANNOVIO";   //GV
		scanDeviceName[1] = "JY";
		scanDeviceName[2] = "JL";
		scanDeviceName[3] = "GANX-100/01";
		scanDeviceName[4] = "GV__BT_WX";
		
		// This is a bit mask over scanDeviceName indexes; 9 = bits 0 and 3 selects "LANNOVIO" and
		// "GANX-100/01".
		scanDeviceFlag = 9;  //设置搜索的设备类型（按位），0为不限
    }

	private boolean findScanDevice(String inName){
		
        if(inName == null || inName == "")
        	return false;
        
        if(scanDeviceFlag == 0)   //0为不限
           return true;
        else
        {
			for(int i=0; i<5; i++)
			{            
			    int Flag = 1<<i;
				// A selected entry matches when it is a prefix of inName, e.g. "JY123" matches
				// index 1 if bit 1 (value 2) is set.
				if((scanDeviceFlag&Flag)==Flag)     //有需要搜索的设备						                
				{ 
					if(inName.length()<scanDeviceName[i].length()) return false;
	            	String strTemp = inName.substring(0 , scanDeviceName[i].length());
	            	if (scanDeviceName[i].equals(strTemp)) return true;	                			  
				}			 			    		   	
			}   
        }
    	return false;
    }
    /**
     * 移除所有蓝牙设备
     */
    public void clear(){
        deviceList.clear();
    }
    /**
     * 获取设备数量
     */
    private int getCount() {
        return deviceList.size();
    }
    /**
     * 获取第i个蓝牙设备
     */
    private Device getItem(int i) {
    	// Returns null instead of throwing for an index past the end.
    	if(i >= deviceList.size())
    		return null;
        return deviceList.get(i);
    }
    
    public List<Device> getAllDeviceList(){
        return deviceList;
    }
    
    public boolean isJYJLDevice(BluetoothDevice inBtDev){
    	if(inBtDev == null)
    		return false;
        
    	if(findScanDevice(inBtDev.getName()) == true)
    		return true;
        
        return false;
    }

    // 按信号强度从强到弱，将符合的设备复制到outList
    public boolean getJYJLDeviceList(List<Device> outList) {
    	if(outList == null)
    		return false;
    	int deviceCount = getCount();
    	if(deviceCount == 0)
    		return false;

        // Unnamed or non-matching devices get -128, which the selection loop below treats as
        // already taken.
        byte rssiSource[] = new byte[deviceCount];
        
        byte max = -128;
        int matchCount = 0;
        int idx = 0;
        for (Iterator iterator = deviceList.iterator(); iterator.hasNext(); ) {
            Device tempDev = (Device) iterator.next();
            if(tempDev.getDeviceName() == null){
            	rssiSource[idx] = -128; 
            }else if(findScanDevice(tempDev.getDeviceName()) == false){
            	rssiSource[idx] = -128; 
            }else{ 
            	rssiSource[idx] = (byte)tempDev.getRssi(); 
            	matchCount++;
            }
            idx++;
        }
        
        if(matchCount == 0)
        	return false;
        
        int find = 0;
    	// Repeated selection: each pass finds the largest remaining RSSI, with the first index
    	// winning a tie because the test is strict. It marks that slot -128, copies the device
    	// out, and stops once only -128 is left. E.g. RSSIs -60, excluded, -40 yield indexes 2
    	// then 0.
    	for(int t = 0; t < deviceCount; t++)
    	{
        	max = rssiSource[t];
        	find = t;
    		for(int i = 0 ; i < deviceCount; i++)
    			if(rssiSource[i] > max)
    			{
    				max = rssiSource[i];
    				find = i;
    			}
    		
        	rssiSource[find] = -128;
        	
        	if(max == -128)
        		return true;
        	
        	Device dev = getItem(find);
            
            // New Device objects are added, so later setRssi calls on deviceList entries do not
            // change what outList holds.
            Device iDev = new Device();
            iDev.setDeviceName(dev.getDeviceName());
            iDev.setAddress(dev.getAddress());
            iDev.setRssi(dev.getRssi());
            
            outList.add(iDev);
    	}
    	
        return true;
    }    
    
    /**
     * Devices are deduplicated by address: a repeat sighting only refreshes its RSSI, and a new
     * device without a name is never stored.
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        boolean deviceFound = false;
        for (Iterator iterator = deviceList.iterator(); iterator.hasNext(); ) {
            Device tempDev = (Device) iterator.next();
            if (tempDev.getAddress().equals(device.getAddress())) {
                tempDev.setRssi(rssi);
                deviceFound = true;
                break;
            }
        }
        if (!deviceFound) {
            Device dev = new Device();
            if (device.getName() == null)
            	return;
            dev.setDeviceName(device.getName());
            dev.setAddress(device.getAddress());
            dev.setRssi(rssi);
            deviceList.add(dev);
        }
    }


}
