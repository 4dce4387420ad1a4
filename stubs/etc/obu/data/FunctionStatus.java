// Stand-in for the OBU vendor SDK's etc.obu.data.FunctionStatus: results of ServiceControl's connect calls.
package etc.obu.data;

public enum FunctionStatus {
	FAIL, SUCCESS, NO_FIND_DEVICE, BLE_INVALID, PARA_INVALID, TIMEOUT
}
