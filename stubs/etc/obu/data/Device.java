// Stand-in for the OBU vendor SDK's etc.obu.data.Device: one BLE device seen in a scan.
package etc.obu.data;

public class Device {
	private String deviceName;
	private String address;
	private int rssi;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
}
