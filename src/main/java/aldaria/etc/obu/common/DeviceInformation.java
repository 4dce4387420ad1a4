/*
 * Plain holder for one Bluetooth device's details: name, MAC address, vendor id, version, battery
 * and serial, all as strings, plus an integer error code. Fields are public and also exposed
 * through getters and setters, with no validation.
 */
package aldaria.etc.obu.common;

public class DeviceInformation {

    /**
     * The only numeric field; it stays 0 until something sets it.
     */
    public int ErrorCode;
    /*设备名称*/
    public String DevName;
    /*设备MAC地址*/
    public String DevAddress;
    /*供应商标识*/
    public String VerId;
    /*设备版本号*/
    public String Version;
    /*电量*/
    public String Battery;
    /*Sn*/
    public String Sn;


    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public String getDevName() {
        return DevName;
    }

    public void setDevName(String devName) {
        DevName = devName;
    }

    public String getDevAddress() {
        return DevAddress;
    }

    public void setDevAddress(String devAddress) {
        DevAddress = devAddress;
    }

    public String getVerId() {
        return VerId;
    }

    public void setVerId(String verId) {
        VerId = verId;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getBattery() {
        return Battery;
    }

    public void setBattery(String battery) {
        Battery = battery;
    }

    public String getSn() {
        return Sn;
    }

    public void setSn(String sn) {
        Sn = sn;
    }

}
