// Stand-in for the OBU vendor SDK's etc.obu.data.ConnectStatus: the link states ServiceControl tracks.
package etc.obu.data;

public enum ConnectStatus {
	CONNECT_IDLE, ADAPTER_NULL, BT_DISABLE, SERVICE_INVALID, CONNECT_ALREADY, DISCONNECTED,
	SERVICES_DISCOVERED, NO_FIND_DEVICE, FOUND_DEVICE, SCANNING, SCAN_TIMEOUT
}
