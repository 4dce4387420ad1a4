// Replacement of ksoap2's SoapFault: a SOAP Fault read from a reply.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}

	@Override
	public String getMessage() {
		return faultstring;
	}
}
