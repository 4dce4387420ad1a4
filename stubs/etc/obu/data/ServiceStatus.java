// Stand-in for the OBU vendor SDK's etc.obu.data.ServiceStatus: a call's result code (0 = success) and texts.
package etc.obu.data;

public class ServiceStatus {
	// A status nobody has set yet is a failure, so a call that threw never reads as success.
	private int serviceCode = -1;
	private String serviceInfo;
	private String message;

	public int getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(int serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getServiceInfo() {
		return serviceInfo;
	}

	public void setServiceInfo(String serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
